/*
 * Holds a chapter's id, which doubles as its number, and the annotation list a loader attaches;
 * refresh prunes that list in place.
 */
package core.app.shared.lib.scripture.books;

import core.app.shared.lib.scripture.annotations.Annotation;
import core.app.shared.lib.scripture.annotations.AnnotationList;

/**
 * A chapter, whose id is its number, and the annotations loaded for it.
 */
public class Chapter {
    private final String id;
    private AnnotationList annotations = new AnnotationList();

    public Chapter(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getNumber() {
        return this.id;
    }

    public AnnotationList getAnnotations() {
        return this.annotations;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show here.
     */
    public void setAnnotations(AnnotationList annotations) {
        this.annotations = annotations;
    }

    public boolean hasAnnotations() {
        return !this.annotations.isEmpty();
    }

    /**
     * Drops the annotations flagged deleted.
     */
    public void refresh() {
        // Works on the current list in place, so writers and hasAnnotations no longer see the
        // removed ones.
        this.annotations.removeIf(Annotation::isDeleted);
    }
}
