/*
 * Builds a book's chapters up front, one per number, keyed by the number's decimal text.
 */
package core.app.shared.lib.scripture.books;

import java.util.HashMap;
import java.util.Map;

/**
 * A book with its chapters, numbered from 1.
 */
public class Book {
    private final String id;
    private final String abbreviation;
    private final Map<String, Chapter> chapters = new HashMap<String, Chapter>();

    public Book(String id, String abbreviation, int chapterCount) {
        this.id = id;
        this.abbreviation = abbreviation;
        // A count of zero or less creates no chapters; 3 gives keys "1", "2" and "3".
        for (int number = 1; number <= chapterCount; number++) {
            this.chapters.put(String.valueOf(number), new Chapter(String.valueOf(number)));
        }
    }

    public String getId() {
        return this.id;
    }

    public String getAbbreviation() {
        return this.abbreviation;
    }

    /**
     * Keys have no leading zeros, so "01" finds nothing and gives null.
     */
    public Chapter getChapter(String id) {
        return this.chapters.get(id);
    }
}
