/*
 * Keeps the ReaderApplication it is constructed with for its whole lifetime.
 */
package org.renvaren.app.android.scripture.config;

import org.renvaren.app.android.scripture.ReaderApplication;

/**
 * The reader's bookmarks; no member of it is called yet.
 */
public class BookmarkManager {
    private final ReaderApplication app;

    public BookmarkManager(ReaderApplication app) {
        this.app = app;
    }
}
