/*
 * Serializes a chapter's annotations into an XML document as text, and names the file that holds
 * it from the collection, book and chapter ids.
 */
package core.app.shared.lib.scripture.annotations;

import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.BookCollection;
import core.app.shared.lib.scripture.books.Chapter;

import java.util.Map;

/**
 * Writes a chapter's annotations as XML: one element per annotation, with its id and properties
 * as attributes.
 */
public class AnnotationXmlWriter {
    /**
     * One file per page, for example C01-JHN-3.xml.
     */
    public static String getFileName(BookCollection bookCollection, Book book, Chapter section) {
        return bookCollection.getId() + "-" + book.getId() + "-" + section.getId() + ".xml";
    }

    /**
     * The id attribute comes first, then the properties in map order, which is unspecified; an
     * empty chapter gives just the opening and closing annotations tags.
     */
    public String buildXml(BookCollection bookCollection, Book book, Chapter section) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<annotations>\n");
        // Reads the chapter's live list, so annotations flagged deleted are written too unless
        // Chapter.refresh ran first.
        for (Annotation annotation : section.getAnnotations()) {
            xml.append("  <annotation");
            if (annotation.hasId()) {
                appendAttribute(xml, "id", annotation.getId());
            }
            for (Map.Entry<String, String> property : annotation.getProperties().entrySet()) {
                appendAttribute(xml, property.getKey(), property.getValue());
            }
            xml.append("/>\n");
        }
        return xml.append("</annotations>\n").toString();
    }

    private void appendAttribute(StringBuilder xml, String name, String value) {
        // Values go inside double quotes, so the apostrophe needs no escape; a value of a"b<c is
        // written as a&quot;b&lt;c.
        xml.append(' ').append(name).append("=\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': xml.append("&amp;"); break;
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '"': xml.append("&quot;"); break;
                // Line breaks and tabs would become spaces when read back.
                case '\n': xml.append("&#10;"); break;
                case '\r': xml.append("&#13;"); break;
                case '\t': xml.append("&#9;"); break;
                default: xml.append(c);
            }
        }
        xml.append('"');
    }
}
