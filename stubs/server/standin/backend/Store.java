// Stand-in for the backend's database: in-memory JSON objects by kind and id (used by Backend).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects of each kind keyed by id; keys starting with "$" are internal and never sent. */
class Store {
    private final Map<String, Map<String, JsonObject>> kinds = new LinkedHashMap<String, Map<String, JsonObject>>();
    private int nextId = 1000;

    synchronized int newId() {
        return ++nextId;
    }

    synchronized Map<String, JsonObject> kind(String kind) {
        Map<String, JsonObject> map = kinds.get(kind);
        if (map == null) {
            map = new LinkedHashMap<String, JsonObject>();
            kinds.put(kind, map);
        }
        return map;
    }

    synchronized JsonObject get(String kind, Object id) {
        return id == null ? null : kind(kind).get(String.valueOf(id));
    }

    synchronized JsonObject put(String kind, Object id, JsonObject value) {
        kind(kind).put(String.valueOf(id), value);
        return value;
    }

    synchronized JsonObject remove(String kind, Object id) {
        return kind(kind).remove(String.valueOf(id));
    }

    /** Objects of a kind whose field equals value (any value when field is null). */
    synchronized List<JsonObject> find(String kind, String field, Object value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject o : kind(kind).values()) {
            if (field == null || eq(o.get(field), value)) {
                result.add(o);
            }
        }
        return result;
    }

    synchronized JsonObject first(String kind, String field, Object value) {
        List<JsonObject> found = find(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean eq(JsonElement e, Object value) {
        if (e == null || e.isJsonNull()) {
            return value == null;
        }
        return value != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long fallback) {
        try {
            String s = str(o, key);
            return s == null || s.isEmpty() ? fallback : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equals(s) || "1".equals(s);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A copy without the internal "$" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("$")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    static JsonArray pubAll(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(pub(o));
        }
        return a;
    }

    /** Copies every non-null member of from into to. */
    static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().startsWith("$")) {
                to.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return to;
    }

    /** Sorted by a numeric field, newest first. */
    static List<JsonObject> newestFirst(List<JsonObject> list, final String field) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, field, 0), num(a, field, 0));
            }
        });
        return sorted;
    }

    /** page is 1-based; a missing page or size means all. */
    static List<JsonObject> page(List<JsonObject> list, long page, long pageSize) {
        if (pageSize <= 0) {
            return list;
        }
        int from = (int) Math.min(list.size(), Math.max(page - 1, 0) * pageSize);
        return list.subList(from, (int) Math.min(list.size(), from + pageSize));
    }

    /** Keyset paging: the items older than cursor (cursor 0 = from the newest), at most pageSize. */
    static List<JsonObject> keyset(List<JsonObject> list, String field, long cursor, long pageSize) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject o : newestFirst(list, field)) {
            if (cursor > 0 && num(o, field, 0) >= cursor) {
                continue;
            }
            if (pageSize > 0 && result.size() >= pageSize) {
                break;
            }
            result.add(o);
        }
        return result;
    }
}
