/*
 * Looks up books by id; the map is package-visible so ScriptureLibrary.load fills it, and its
 * linked order keeps the data file's order.
 */
package core.app.shared.lib.scripture.books;

import java.util.LinkedHashMap;
import java.util.Map;

public class BookCollection {
    private final String id;
    final Map<String, Book> books = new LinkedHashMap<String, Book>();

    public BookCollection(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public Book getBook(String id) {
        return this.books.get(id);
    }
}
