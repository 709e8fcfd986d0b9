/*
 * Immutable triple of ids that Annotation.getReference builds from its collection, book and
 * chapter properties; any id may be null when that property was missing.
 */
package core.app.shared.lib.scripture.books;

/**
 * A page of the library: collection, book and chapter ids.
 */
public class Reference {
    private final String collectionId;
    private final String bookId;
    private final String chapterId;

    public Reference(String collectionId, String bookId, String chapterId) {
        this.collectionId = collectionId;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getChapterId() {
        return this.chapterId;
    }
}
