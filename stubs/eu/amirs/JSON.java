// Stand-in for the eu.amirs JSON library: builds and reads JSON objects through Android's org.json.
package eu.amirs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSON {
    private final Object value;

    public JSON(String text) {
        this(parse(text));
    }

    private JSON(Object value) {
        this.value = value;
    }

    // Text that is not a JSON object reads as an object with no keys.
    private static Object parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    // Keys and values alternate: key, value, key, value ...
    public static Map<String, String> dic(String... keysAndValues) {
        Map<String, String> dic = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dic.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return dic;
    }

    public static JSON create(Map<String, String> dic) {
        return new JSON(new JSONObject(dic));
    }

    public JSON key(String key) {
        return new JSON(value instanceof JSONObject ? ((JSONObject) value).opt(key) : null);
    }

    // A missing key or a JSON null reads as "".
    public String stringValue() {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
