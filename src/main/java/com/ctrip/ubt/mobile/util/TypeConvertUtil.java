/*
 * Every helper turns values into text through objectToString, so a value gets the same string in a
 * string map or a MapFieldEntry list. Null maps and lists give empty results instead of errors.
 */
package com.ctrip.ubt.mobile.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between caller values, string maps and protobuf MapFieldEntry lists.
 */
public class TypeConvertUtil {
    private static final String LOG_TAG = "UBTMobileAgent-TypeConvertUtil";

    /**
     * null gives "", strings, numbers, booleans and characters their plain text, anything else its
     * JSON text.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        // Boxed primitives use String.valueOf, so 3.0 gives "3.0" and true gives "true".
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            return String.valueOf(obj);
        }
        try {
            return JSON.toJSONString(obj);
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            // If JSON serialization throws, the value falls back to its toString text.
            return String.valueOf(obj);
        }
    }

    public static Map<String, String> hashMapConvert(Map<String, Object> map) {
        Map<String, String> ret = new HashMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Keys are kept as given, and a null value becomes "" through objectToString.
                ret.put(entry.getKey(), objectToString(entry.getValue()));
            }
        }
        return ret;
    }

    /**
     * A map, a JSON object text or a bean becomes its string map; null an empty map; any other
     * value is kept under the key "data".
     */
    public static Map<String, String> objectConvertToJson(Object obj) {
        Map<String, String> ret = new HashMap<String, String>();
        if (obj == null) {
            return ret;
        }
        Object json = null;
        try {
            if (obj instanceof Map) {
                json = obj;
            } else if (obj instanceof String) {
                // A string is parsed as JSON: the text {"a":1} gives a="1", while "[1,2]" parses
                // to an array, not a map, and lands under "data".
                json = JSON.parse((String) obj);
            } else {
                // A bean becomes a JSON object and so a map of its properties, while a number such
                // as 42 stays a number and gives data="42".
                json = JSON.toJSON(obj);
            }
        } catch (Throwable e) {
            // A parse failure is handled like any result that is not a map.
            json = null;
        }
        if (json instanceof Map) {
            for (Object entry : ((Map<?, ?>) json).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                // Nested maps and lists become their JSON text one level down.
                ret.put(String.valueOf(e.getKey()), objectToString(e.getValue()));
            }
        } else {
            // Uses the original obj, so a string that did not parse to an object is kept as it was
            // written.
            ret.put("data", objectToString(obj));
        }
        return ret;
    }

    public static String getValueFromTraceObjectMap(Map<String, String> map, String key) {
        if (map == null || key == null) {
            return "";
        }
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public static Map<String, String> mapFieldEntryToMap(List<MapFieldEntry> entries) {
        // LinkedHashMap keeps entry order, and for a repeated key the later entry wins.
        Map<String, String> ret = new LinkedHashMap<String, String>();
        if (entries != null) {
            for (MapFieldEntry entry : entries) {
                if (entry != null) {
                    ret.put(entry.key, entry.value);
                }
            }
        }
        return ret;
    }

    public static List<MapFieldEntry> mapToMapFieldEntry(Map map) {
        List<MapFieldEntry> ret = new ArrayList<MapFieldEntry>();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                // A null key becomes the text "null", and values go through objectToString.
                ret.add(new MapFieldEntry(String.valueOf(e.getKey()), objectToString(e.getValue())));
            }
        }
        return ret;
    }
}
