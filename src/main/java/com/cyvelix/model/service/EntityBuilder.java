/*
 * Static helpers that read fields from org.json objects without throwing. Each safe* method
 * returns a fixed fallback when the object is null, the key is absent, or the value cannot be read
 * or parsed. buildEntityByType dispatches an ItemType to its entity builder.
 */
package com.cyvelix.model.service;

import com.cyvelix.model.ItemType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityBuilder {

    /**
     * Only MESSAGESTATUS is handled, and every other type throws IllegalArgumentException, so a
     * new type needs its own case here before callers pass it.
     */
    public static Object buildEntityByType(ItemType type,
                                           JSONObject jsonObject) {
        switch (type) {
            case MESSAGESTATUS:
                return KFSDKEntityBuilder.buildMessageStatus(jsonObject);
            default:
                throw new IllegalArgumentException("Type '" + type + "' is not supported yet");
        }
    }

    /**
     * A null object or a missing key returns null without touching the JSON; a JSONException from
     * getString is printed and also gives null.
     */
    public static String safeGet(JSONObject obj, String name) {
        if (null == obj || !obj.has(name)) {
            return null;
        }
        try {
            return obj.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static JSONObject safeObject(JSONObject json, String name) {
        if (null == json || !json.has(name)) {
            return null;
        }
        try {
            return json.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike safeObject, this needs a non-null json and lets a JSONException escape when the value
     * is not an object. Only a missing key yields null.
     */
    public static JSONObject getJsonObject(JSONObject json, String name) throws JSONException {
        if (!json.has(name)) {
            return null;
        }
        return json.getJSONObject(name);
    }

    public static JSONArray safeArray(JSONObject json, String name) {
        if (null == json || !json.has(name)) {
            return null;
        }
        try {
            return json.getJSONArray(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    // / related to Float

    public static Float safeFloat(JSONObject json, String name) {
        // The value is read as a string and then parsed, so "2.5" gives 2.5f, while a missing key
        // or text such as "abc" gives 0.0f.
        Float obj_double = 0.0f;
        if (null == json || !json.has(name)) {
            return obj_double;
        }
        try {
            obj_double = Float.parseFloat(json.getString(name));
        } catch (NumberFormatException e) {
            obj_double = 0.0f;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_double;
    }

    // / related to Integer

    public static Integer safeInt(JSONObject json, String name) {
        // The fallback is -100 for a null object, a missing key, or unparsable text. For example,
        // "12" gives 12, while "1.5" or "abc" gives -100, the same as a stored "-100".
        Integer obj_int = -100;
        if (null == json || !json.has(name)) {
            return obj_int;
        }
        try {
            obj_int = Integer.parseInt(json.getString(name));
        } catch (NumberFormatException e) {
            obj_int = -100;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_int;
    }

    /**
     * The fallback here is 0L. Text beyond int range, such as "9999999999", still parses.
     */
    public static Long safeLong(JSONObject json, String name) {
        Long obj_long = 0L;
        if (null == json || !json.has(name)) {
            return obj_long;
        }
        try {
            obj_long = Long.parseLong(json.getString(name));
        } catch (NumberFormatException e) {
            obj_long = 0L;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_long;
    }


    // / related to Boolean

    public static Boolean safeBoolean(JSONObject json, String name) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives
        // false, as does a missing key.
        Boolean b = Boolean.FALSE;
        if (null == json || !json.has(name)) {
            return b;
        }
        try {
            b = Boolean.parseBoolean(json.getString(name));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }
}
