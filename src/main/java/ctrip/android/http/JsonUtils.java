/*
 * Thin static wrappers over fastjson: toJson serialises a params map, and parse maps JSON text
 * onto a given class.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** JSON of request params and response bodies (fastjson). */
public class JsonUtils {

    public static String toJson(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }

    public static <V> V parse(String json, Class<V> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
