/*
 * A plain ArrayList of annotations with a filter that returns a new list of the same Annotation
 * objects, in order, that match a type and target.
 */
package core.app.shared.lib.scripture.annotations;

import java.util.ArrayList;
import java.util.Objects;

public class AnnotationList extends ArrayList<Annotation> {
    /**
     * Returns the annotations of the given type on the given target.
     */
    public AnnotationList findMatching(AnnotationType type, String target) {
        AnnotationList matching = new AnnotationList();
        for (Annotation annotation : this) {
            // Objects.equals lets a null target match annotations that have no target.
            if (annotation.getType() == type && Objects.equals(annotation.getTarget(), target)) {
                matching.add(annotation);
            }
        }
        return matching;
    }
}
