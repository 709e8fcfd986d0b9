/*
 * Joins path pieces through java.io.File, so join("books", "library.json") gives
 * books/library.json with the platform separator.
 */
package core.app.shared.android.common.io;

import java.io.File;

public class PathHelper {
    /**
     * Joins a folder and a name; an empty folder gives the name alone.
     */
    public static String join(String a, String b) {
        return a.isEmpty() ? b : new File(a, b).getPath();
    }
}
