/*
 * Turns a map of strings into the text of one flat JSON object.
 */
package magic;

import org.json.JSONObject;

import java.util.Map;

public class JsonSerializer {
    public String toJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
