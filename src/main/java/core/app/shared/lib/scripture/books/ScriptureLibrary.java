/*
 * Parses the library JSON into book collections keyed by id, and derives display settings from the
 * analytics flag and the set of every book id seen. Lookups go through findBookCollection and
 * getBookCollectionForBook, and isLoaded reports whether a load has finished.
 */
package core.app.shared.lib.scripture.books;

import core.app.shared.lib.scripture.config.DisplaySettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The book collections of the app, read from the data file in the given folder.
 */
public class ScriptureLibrary {
    private final String folder;
    private final Map<String, BookCollection> collections = new LinkedHashMap<String, BookCollection>();
    /**
     * Before load, analytics is off and no book is available.
     */
    private DisplaySettings displaySettings = new DisplaySettings(false, new HashSet<String>());
    private boolean loaded = false;

    public ScriptureLibrary(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return this.folder;
    }

    /**
     * Fills the library from the data file's text: the analytics switch and the collections with
     * their books.
     */
    public void load(String text) throws JSONException {
        // For example
        // {"analytics":true,"collections":[{"id":"C01","books":[{"id":"JHN","abbreviation":"Jn","chapters":21}]}]}
        // gives one collection holding one book with 21 chapters.
        JSONObject data = new JSONObject(text);
        // Gathered across all collections, so a book id in two collections counts once.
        Set<String> bookIds = new HashSet<String>();
        JSONArray collectionList = data.getJSONArray("collections");
        for (int i = 0; i < collectionList.length(); i++) {
            JSONObject collectionData = collectionList.getJSONObject(i);
            BookCollection collection = new BookCollection(collectionData.getString("id"));
            JSONArray bookList = collectionData.getJSONArray("books");
            for (int j = 0; j < bookList.length(); j++) {
                JSONObject bookData = bookList.getJSONObject(j);
                Book book = new Book(bookData.getString("id"), bookData.getString("abbreviation"),
                        bookData.getInt("chapters"));
                collection.books.put(book.getId(), book);
                bookIds.add(book.getId());
            }
            // Collections from an earlier load stay; a repeated id replaces the older collection.
            this.collections.put(collection.getId(), collection);
        }
        // Settings and the loaded flag change only after every collection has parsed; a
        // JSONException part way leaves the collections read so far in place and loaded unchanged.
        this.displaySettings = new DisplaySettings(data.getBoolean("analytics"), bookIds);
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public BookCollection findBookCollection(String id) {
        return this.collections.get(id);
    }

    public BookCollection getBookCollectionForBook(Book book) {
        for (BookCollection collection : this.collections.values()) {
            // Compares by identity, so only the exact Book instance held by this library matches;
            // otherwise the result is null.
            if (collection.getBook(book.getId()) == book) {
                return collection;
            }
        }
        return null;
    }

    public DisplaySettings getDisplaySettings() {
        return this.displaySettings;
    }
}
