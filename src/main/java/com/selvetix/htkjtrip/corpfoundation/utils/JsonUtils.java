/*
 * Wraps Gson to parse JSON into typed objects, test whether text parses as JSON, serialize objects
 * and pretty-print JSON text. Most serialization overloads fill defaults and call the six-argument
 * toJson. That overload builds a GsonBuilder with null, @Since version, date-format and @Expose
 * settings and hands it to the builder-taking toJson, which serializes and falls back to [] or {}
 * on failure. Parsing returns null for empty input or on errors, logging failures through CorpLog.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class JsonUtils {
    /**
     * Applied by the six-argument toJson whenever no serialization date format is given; dates are
     * written down to milliseconds.
     */
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";
    public static final String EMPTY_JSON_ARRAY = "[]";
    public static final String EMPTY_JSON = "{}";
    /**
     * 默认不需要 @Expose注解的字段不被加入gson
     */
    public static final boolean DEFAULT_EXCLUDES_FIELDS_WITHOUT_EXPOSE = false;
    /**
     * 版本 1.0
     */
    public static final double SINCE_VERSION_10 = 1.0D;
    /**
     * 版本 1.1 版本号不一定要连续
     */
    public static final double SINCE_VERSION_11 = 1.1D;
    /**
     * 版本 1.2
     */
    public static final double SINCE_VERSION_12 = 1.2D;
    /**
     * Log tag for every CorpLog error written here.
     */
    private static final String TAG = JsonUtils.class.getName();

    /**
     * A TypeToken keeps generic arguments, so a new TypeToken<List<Foo>>(){} gives a list of Foo
     * objects.
     */
    public static <T> T fromJson(final String json, final TypeToken<T> typeToken) {
        return fromJson(json, typeToken, null);
    }

    /**
     * Returns null for null or empty json, for the JSON literal null, and when Gson throws; the
     * error is logged and not rethrown.
     */
    public static <T> T fromJson(final String json, final TypeToken<T> typeToken, final String dateFormat) {
        T result = null;

        if (!TextUtils.isEmpty(json)) {
            final GsonBuilder builder = new GsonBuilder();
            if (!TextUtils.isEmpty(dateFormat)) {
            }

            final Gson gson = builder.create();
            try {
                result = gson.fromJson(json, typeToken.getType());
            } catch (final Exception e) {
                CorpLog.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * With a plain Class, generic element types are lost, so use the TypeToken overload for
     * collections.
     */
    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        return fromJson(json, classOfT, null);
    }

    /**
     * Same null-on-empty and log-on-failure rules as the TypeToken form.
     */
    public static <T> T fromJson(final String json, final Class<T> classOfT, final String dateFormat) {
        T result = null;
        if (!TextUtils.isEmpty(json)) {
            final GsonBuilder builder = new GsonBuilder();
            if (!TextUtils.isEmpty(dateFormat)) {
            }

            final Gson gson = builder.create();
            try {
                result = gson.fromJson(json, classOfT);
            } catch (final Exception e) {
                CorpLog.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * textContent 示例:
     * <p/>
     * <pre>
     * &quot;abcdefg&quot;
     * null
     * {}
     * {
     *     
     * }
     * []
     * [
     *     
     * ]
     * </pre>
     */
    public static boolean isJson(final String textContent) {
        // JsonParser reads leniently, so loose input such as an unquoted word can count as JSON
        // too. Only a JsonParseException gives false, after the text is printed to standard
        // output.
        boolean result;

        try {
            @SuppressWarnings("unused")
            final JsonElement jsonElement = new JsonParser().parse(textContent);
            result = true;
        } catch (final JsonParseException e) {
            System.out.println("bad json: " + textContent);
            result = false;
        }

        return result;
    }

    /**
     * @param builder
     *            为null时，使用默认的Gson
     * @return null - {}<br>
     *         序列化失败 - []或{}
     */
    public static String toJson(final Object object, final Type type, final GsonBuilder builder) {
        // A null object gives {}; a null type serializes by the object's runtime class, and a null
        // builder uses a default Gson.
        String result;

        if (null == object) {
            result = EMPTY_JSON;
        } else {
            final Gson gson;
            if (null == builder) {
                gson = new Gson();
            } else {
                gson = builder.create();
            }

            try {
                if (null == type) {
                    result = gson.toJson(object);
                } else {
                    result = gson.toJson(object, type);
                }
            } catch (final Exception e) {
                CorpLog.e(TAG, e.toString());

                // The empty fallback follows the object's shape: a Collection, Iterator,
                // Enumeration or any array gives [], everything else {}. For example, a failing
                // int[] yields [].
                if (object instanceof Collection<?>//
                    || object instanceof Iterator<?>//
                    || object instanceof Enumeration<?>//
                    || object.getClass().isArray()) {
                    result = EMPTY_JSON_ARRAY;
                } else {
                    result = EMPTY_JSON;
                }
            }
        }

        return result;
    }

    /**
     * 此方法生成的JSON中没有null值
     * 
     * @param object
     *            null - {}
     */
    public static String toJson(final Object object) {
        final String result;

        // For example, a string holding {"a":1} is returned untouched, while a b fails to parse
        // and is serialized as the quoted JSON string "a b".
        if ((object instanceof String) && isJson((String) object)) {
            // 如果传入的已经是JSON字符串，不要再进一步转换，此时不需要特别的Json解析器，所以用最快的形式返回
            result = (String) object;
        } else {
            result = toJson(object, null, false, null, null, DEFAULT_EXCLUDES_FIELDS_WITHOUT_EXPOSE);
        }

        return result;
    }

    /**
     * 此方法生成的JSON中没有null值
     * 
     * @param type
     *            为null时，使用object.getClass()的type
     * @return null - {}<br>
     *         序列化失败 - []或{}
     */
    public static String toJson(final Object object, final Type type) {
        return toJson(object, type, false, null, null, false);
    }

    public static String toJson(final Object object, final Type type, final boolean excludesFieldsWithoutExpose) {
        return toJson(object, type, false, null, null, excludesFieldsWithoutExpose);
    }

    /**
     * @param type
     *            为null时，使用object.getClass()的type
     * @param sinceVersion
     *            为null时，不过滤版本号
     * @return null - {}<br>
     *         序列化失败 - []或{}
     */
    public static String toJson(final Object object, final Type type, final Double sinceVersion) {
        // Enables Gson's @Since filtering: with 1.1, a field marked @Since(1.2) is left out, while
        // one marked @Since(1.0) stays.
        return toJson(object, type, false, sinceVersion, null, DEFAULT_EXCLUDES_FIELDS_WITHOUT_EXPOSE);
    }

    /**
     * @return null - {}<br>
     *         序列化失败 - []或{}
     */
    public static String toJson(final Object object, final Type type, final Double sinceVersion, final boolean excludesFieldsWithoutExpose) {
        return toJson(object, type, false, sinceVersion, null, excludesFieldsWithoutExpose);
    }

    public static String toJson(final Object object, final Type type, final boolean builderSetSerializeNulls, final Double sinceVersion,
        final String serializationDateFormat, final boolean excludesFieldsWithoutExpose) {

        final String result;

        if (null == object) {
            result = EMPTY_JSON;
        } else {
            // A new builder is made on every call; options stay at Gson's defaults except the date
            // format, which is always set.
            final GsonBuilder builder = new GsonBuilder();

            // 包含值为null的字段
            if (builderSetSerializeNulls) {
                builder.serializeNulls();
            }

            // 过滤指定版本号
            if (null != sinceVersion) {
                builder.setVersion(sinceVersion);
            }

            // set json serializationDateFormat
            builder.setDateFormat(TextUtils.isEmpty(serializationDateFormat) ? DEFAULT_DATE_PATTERN : serializationDateFormat);

            // 需要 @Expose注解的字段才被加入gson
            if (excludesFieldsWithoutExpose) {
                builder.excludeFieldsWithoutExposeAnnotation();
            }

            // Delegating keeps the shared null and failure rules, so a failed conversion returns
            // [] or {} rather than throwing.
            result = toJson(object, type, builder);
        }

        return result;
    }

    /**
     * 此方法生成的JSON中没有null值
     * 
     * @param object
     *            null - {}
     */
    public static String toJson(final Object object, final boolean excludesFieldsWithoutExpose) {
        // Same as toJson(Object) except that it never passes strings through unchanged and lets
        // the caller require @Expose.
        return toJson(object, null, false, null, null, excludesFieldsWithoutExpose);
    }

    /**
     * 格式化json.
     */
    public static String toJson(final String json) {
        String result;

        try {
            final Gson gson = new GsonBuilder().setPrettyPrinting().create();
            final JsonParser jp = new JsonParser();
            final JsonElement je = jp.parse(json);
            result = gson.toJson(je);
        } catch (final JsonParseException e) {
            CorpLog.e(TAG, e.toString());
            result = null;
        }
        return result;
    }

}
