/*
 * Gives the app's internal files folder and writes whole text files, reporting failures only to
 * the log.
 */
package core.app.shared.android.common;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's files folder and text files in it.
 */
public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public String getDataFolder() {
        return this.context.getFilesDir().getPath();
    }

    /**
     * Writes the text as UTF-8. A failure is logged.
     */
    public void writeTextFile(String path, String text) {
        // FileOutputStream without append truncates, so an existing file is replaced;
        // try-with-resources closes it even when writing fails, and callers get no sign of
        // failure.
        try (FileOutputStream stream = new FileOutputStream(path)) {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("StorageHelper", "Failed to write " + path + ": " + e.getMessage());
        }
    }
}
