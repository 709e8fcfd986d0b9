/*
 * Holds string properties in a private copy of the given map and renders them as JSON through
 * org.json.
 */
package core.app.shared.lib.common.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A flat JSON object of string values.
 */
public class JsonObject {
    private final Map<String, String> properties;

    public JsonObject(Map<String, String> properties) {
        this.properties = new HashMap<String, String>(properties);
    }

    public void remove(String key) {
        this.properties.remove(key);
    }

    public String toJson() {
        return new JSONObject(this.properties).toString();
    }

    /**
     * Returns the held map itself, so changes made through it show up in later toJson output.
     */
    public Map<String, String> toProperties() {
        return this.properties;
    }
}
