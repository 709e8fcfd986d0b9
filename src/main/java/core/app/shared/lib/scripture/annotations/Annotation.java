/*
 * Models one reader annotation as an id kept apart from a string property map. AnnotationXmlReader
 * and AnnotationXmlWriter move that map to and from XML attributes, and the typed getters read
 * fixed keys such as type, date, target and deleted out of it.
 */
package core.app.shared.lib.scripture.annotations;

import core.app.shared.lib.scripture.books.Reference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An id and a map of string properties: type, date, the page (collection, book, chapter), the
 * target verse, the deleted flag and any others, such as a note's text.
 */
public class Annotation {
    private String id;
    private final Map<String, String> properties = new HashMap<String, String>();

    /**
     * A null type leaves the type key unset, so getType later returns null.
     */
    public Annotation(AnnotationType type) {
        if (type != null) {
            this.properties.put("type", type.getName());
        }
    }

    /**
     * Parsed from the stored text on each call; an unknown or missing name gives null.
     */
    public AnnotationType getType() {
        return AnnotationType.fromString(this.properties.get("type"));
    }

    public boolean hasId() {
        return this.id != null;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    /**
     * Adds the given properties to those already set.
     */
    public void setProperties(Map<String, String> properties) {
        // Keys already present are overwritten, type included.
        this.properties.putAll(properties);
    }

    public String getDateText() {
        return this.properties.get("date");
    }

    public void setDateText(String date) {
        this.properties.put("date", date);
    }

    public void setDate(Date date) {
        // The fixed pattern and Locale.US keep the text in ASCII digits as year-month-day then
        // 24-hour time, whatever the device locale.
        setDateText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
    }

    public boolean hasReference() {
        return this.properties.containsKey("collection") && this.properties.containsKey("book")
                && this.properties.containsKey("chapter");
    }

    /**
     * Does not check hasReference; a missing key gives a null id in the Reference.
     */
    public Reference getReference() {
        return new Reference(this.properties.get("collection"), this.properties.get("book"),
                this.properties.get("chapter"));
    }

    public String getTarget() {
        return this.properties.get("target");
    }

    public boolean isDeleted() {
        // Only "true", in any letter case, counts; a missing flag reads as not deleted.
        return Boolean.parseBoolean(this.properties.get("deleted"));
    }
}
