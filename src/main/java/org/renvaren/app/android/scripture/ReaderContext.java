/*
 * App controller for the reader: loads library.json from the app's assets into the application's
 * library, keeps a failure message, opens the SQLite database lazily, makes random ids and records
 * the current collection and book. Storage and settings are built once, at construction.
 */
package org.renvaren.app.android.scripture;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import core.app.shared.android.common.AppController;
import core.app.shared.android.common.StorageHelper;
import core.app.shared.android.common.io.PathHelper;
import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.BookCollection;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import org.renvaren.app.android.scripture.config.AppSettings;

import java.util.Scanner;
import java.util.UUID;

/**
 * Loads the app's library and holds the reader's storage, settings, database and current book.
 */
public class ReaderContext implements AppController {
    private final ReaderApplication app;
    private final StorageHelper storage;
    private final AppSettings appSettings = new AppSettings();
    private SQLiteDatabase database;
    private String errorMessage = "";
    private BookCollection currentCollection;
    private Book currentBook;

    public ReaderContext(ReaderApplication app) {
        this.app = app;
        this.storage = new StorageHelper(app);
    }

    public StorageHelper getStorage() {
        return this.storage;
    }

    public AppSettings getAppSettings() {
        return this.appSettings;
    }

    /**
     * Fills the app's library from library.json in its assets folder. Returns false, with the
     * error message set, when the file is missing or broken.
     */
    public boolean load() {
        ScriptureLibrary library = this.app.getLibrary();
        // An empty library folder gives plain library.json at the assets root.
        String path = PathHelper.join(library.getFolder(), "library.json");
        try (Scanner scanner = new Scanner(this.app.getAssets().open(path), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token; an empty file throws and lands in the catch.
            library.load(scanner.useDelimiter("\\A").next());
            return true;
        } catch (Exception e) {
            this.errorMessage = "Failed to load " + path + ": " + e;
            return false;
        }
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String generateId() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    /**
     * The app's SQLite database, opened on first use.
     */
    public SQLiteDatabase getDatabase() {
        // Opened on the first call and reused afterwards; reader.db lives in the app's private
        // database folder.
        if (this.database == null) {
            this.database = this.app.openOrCreateDatabase("reader.db", Context.MODE_PRIVATE, null);
        }
        return this.database;
    }

    public void setCurrentBook(BookCollection bookCollection, Book book) {
        this.currentCollection = bookCollection;
        this.currentBook = book;
    }
}
