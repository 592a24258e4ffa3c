/*
 * Wraps one shared Gson instance for whole-object conversion. Field reads are separate: every call
 * goes through get, which parses the JSON text afresh. Field reads never throw. Malformed text, a
 * root that is not an object, a missing key and JSON null all come back as null or 0.
 */
package net.quanotec.app.yodoosaas.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/** Gson conversion, and reading single fields out of a JSON object text. */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The value under key as text: a string as it is, anything else as its JSON; null if absent. */
    public static String getValue(String json, String key) {
        JsonElement value = get(json, key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // For {"a":5,"b":{"c":1}}, key a yields "5" and key b yields {"c":1}.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static String getField(String json, String key) {
        return getValue(json, key);
    }

    public static String getString(String json, String key) {
        return getValue(json, key);
    }

    /** The number under key, or 0 when the text is no JSON object or the key is absent. */
    public static int getInt(String json, String key) {
        JsonElement value = get(json, key);
        try {
            // A value that cannot be read as an int, such as the string "abc" or a nested object,
            // throws inside getAsInt and is caught below, also giving 0.
            return value == null || value.isJsonNull() ? 0 : value.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonElement get(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            // Gson reports parse errors as RuntimeExceptions; the catch below makes bad text
            // behave like a missing key.
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            return object.get(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
