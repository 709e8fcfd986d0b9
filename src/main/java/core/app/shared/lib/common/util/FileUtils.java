/*
 * Thin wrappers over java.io.File, each returning File's own result: mkdirs creates missing
 * parents and returns false when the folder already exists, and getParent gives null for a bare
 * name.
 */
package core.app.shared.lib.common.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean createFolder(String path) {
        return new File(path).mkdirs();
    }

    public static String getParentFolder(String path) {
        return new File(path).getParent();
    }

    /**
     * Returns the names of the files in the folder, or null when there is no such folder.
     */
    public static List<String> listFiles(String dir) {
        String[] names = new File(dir).list();
        // Names only, not full paths, in a fixed-size list backed by the array.
        return (names != null) ? Arrays.asList(names) : null;
    }
}
