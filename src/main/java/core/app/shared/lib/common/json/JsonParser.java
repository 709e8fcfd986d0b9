/*
 * Turns JSON object text into a JsonObject, reading each top-level key's value with getString;
 * text that isn't a JSON object throws JSONException from the org.json constructor.
 */
package core.app.shared.lib.common.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonParser {
    public JsonObject parse(String text) throws JSONException {
        JSONObject object = new JSONObject(text);
        Map<String, String> properties = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.put(key, object.getString(key));
        }
        return new JsonObject(properties);
    }
}
