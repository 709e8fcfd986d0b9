/*
 * Maps each annotation kind to the lowercase name stored in an annotation's type property.
 */
package core.app.shared.lib.scripture.annotations;

/**
 * The kinds of annotation a reader makes.
 */
public enum AnnotationType {
    BOOKMARK("bookmark"),
    HIGHLIGHT("highlight"),
    NOTE("note");

    private final String name;

    AnnotationType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null for an unknown name.
     */
    public static AnnotationType fromString(String name) {
        for (AnnotationType type : values()) {
            // Exact, case-sensitive match, so "Note" and null both give null.
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
