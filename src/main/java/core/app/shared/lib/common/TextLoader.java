/*
 * Loads a whole file into memory in one read and decodes it as UTF-8; callers can't tell a missing
 * file from an empty one.
 */
package core.app.shared.lib.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads whole text files.
 */
public class TextLoader {
    /**
     * Returns the file's UTF-8 text, or an empty builder when the file can't be read.
     */
    public static StringBuilder loadText(String path) {
        StringBuilder text = new StringBuilder();
        try {
            text.append(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An unreadable file gives empty text.
        }
        return text;
    }
}
