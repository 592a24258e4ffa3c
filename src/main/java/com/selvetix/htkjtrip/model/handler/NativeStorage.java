/*
 * Holds message handlers for persistent storage, in-memory sessions and cookies; each static
 * factory returns a new MessageHandler whose execute() reads interactionData and usually answers
 * through finishHandler with a ResponseStatusCode. Persistent values are kept as one JSON object
 * string under the key "NativeStorage" in the "NativeStorage" preference file: storage_set merges
 * keys into it, storage_get reads one key, and storage_delete removes keys or clears the file.
 * Session values live only in the static sessions map for the life of the process.
 * setValueToStorage and getValueFromStorage reach the same store by dispatching a
 * LeomaInteractionBean, addressed by a "NativeStorage.method" name string, to the storage
 * handlers.
 */
package com.selvetix.htkjtrip.model.handler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.JsNativeBaseBean;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.selvetix.htkjtrip.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeStorage {
    /**
     * Shared by session_set, session_get, session_delete and getSwitchTag; values come from
     * JSONObject.get, so they may be String, Boolean, Number, JSONObject or JSONArray.
     */
    public static Map<String, Object> sessions = new HashMap<>();
    /**
     * Session key read by getSwitchTag; its value is expected to be a Boolean.
     */
    private static final String SWITCH_WEBVIEW_LOADING_TAG = "switch_webcontent_loading";

    /**
     * Writes each top-level key of the request data as a cookie through
     * CookieUtils.setCookieToFullSite; optString turns non-string values into their string form,
     * and a JSON parse error is only logged before Success is returned.
     */
    public static MessageHandler cookie_append() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                String data = JsonUtils.toJson(interactionData.getData());
                // An empty serialization is rejected as Illegal before any cookie is touched.
                if (TextUtils.isEmpty(data))
                    return finishHandler(ResponseStatusCode.Illegal, null);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> keys = jsonObject.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.optString(key);
                        CookieUtils.setCookieToFullSite(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Acts only on the "token" key; data without it reaches the final Success with no effect.
     */
    public static MessageHandler cookie_modify() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(interactionData.getData().toString());
                        CorpLog.d("modify", String.valueOf(jsonObject.names()));
                        if (jsonObject.has("token")) {
                            String value = jsonObject.optString("token");
                            // A blank value or the literal text "null" removes the token cookie
                            // with an empty value and persists nothing; any other value is also
                            // stored through setValueToStorage, which goes back through
                            // storage_set, and passed to HttpApis.bindPushToken.
                            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                                CookieUtils.removeCookie("token", value);
                                NativeStorage.setValueToStorage("token", value);
                                HttpApis.bindPushToken(value);
                            } else {
                                CookieUtils.removeCookie("token", "");
                            }

                            return finishHandler(ResponseStatusCode.Success, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }

    /**
     * Data is a list of keys to remove from the stored JSON object; a null or empty list clears
     * the whole "NativeStorage" preference file instead.
     */
    public static MessageHandler storage_delete() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                synchronized (this) {
                    SharedPreferences configSettings = CorpConfig.appContext.getSharedPreferences("NativeStorage", Activity.MODE_PRIVATE);
                    // The data must be an ArrayList or null for this cast to succeed; list entries
                    // are later read as String keys.
                    ArrayList deleteKey = (ArrayList) interactionData.getData();

                    if (deleteKey != null && deleteKey.size() != 0) {
                        String value = configSettings.getString("NativeStorage", "");
                        // With nothing stored there is nothing to delete, so no file write
                        // happens.
                        if (TextUtils.isEmpty(value))
                            return null;

                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            Iterator<String> iterator = deleteKey.iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (jsonObject.has(key)) {
                                    jsonObject.remove(key);
                                }
                            }

                            SharedPreferences.Editor editor = configSettings.edit();
                            editor.putString("NativeStorage", jsonObject.toString());
                            CorpLog.d("native_delete", String.valueOf(jsonObject.names()));
                            // commit() writes to disk before returning, so the removal is
                            // persisted when the handler finishes.
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        SharedPreferences.Editor editor = configSettings.edit();
                        editor.clear();
                        editor.commit();
                    }

                    return null;
                }
            }
        };
    }

    /**
     * Reads one key from the stored JSON object; the request data is the key string.
     */
    public static MessageHandler storage_get() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                synchronized (this) {
                    // The key "language" bypasses the store; data is dereferenced here, so a null
                    // key is not supported. The result is app_language when set, otherwise
                    // sys_language, otherwise null, e.g. app unset and sys set gives the sys
                    // value.
                    if (interactionData.getData().equals("language")) {
                        String appLanguage = SharedPreferenceUtils.getString("app_language", null);
                        String sysLanguage = SharedPreferenceUtils.getString("sys_language", null);
                        String language = appLanguage != null && sysLanguage != null ? appLanguage : (appLanguage != null ? appLanguage : sysLanguage);
                        return finishHandler(ResponseStatusCode.Success, language);
                    }

                    // MODE_MULTI_PROCESS makes this read reload the file if another process
                    // changed it; storage_set opens it the same way.
                    SharedPreferences configSettings = CorpConfig.appContext.getSharedPreferences("NativeStorage", Activity.MODE_MULTI_PROCESS);
                    String value = configSettings.getString("NativeStorage", "");
                    String key = (String) interactionData.getData();
                    // An empty store returns null directly rather than a finishHandler reply.
                    if (TextUtils.isEmpty(value))
                        return null;

                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.has(key)) {
                            // For "travel" the stored value must be a String; a non-numeric value
                            // or one under 4 characters yields Fail, so "123" fails while "12345"
                            // skips this block and is returned by the normal path below.
                            if(key.equals("travel")){
                                String curVal = (String) jsonObject.get(key);
                                if(!Utils.isNumeric(curVal) || (Utils.isNumeric(curVal) && curVal.length()<4)){
                                    String val = (String) jsonObject.get(key);
                                    if(Utils.isNumeric(val) && val.length() >= 4){
                                        return finishHandler(ResponseStatusCode.Success, val);
                                    }else{
                                        return finishHandler(ResponseStatusCode.Fail,null);
                                    }
                                }
                            }
                            CorpLog.e("native storage", "storage get " + key);

                            // jsonObject.get keeps the stored type, so numbers, booleans and
                            // nested objects are passed on unconverted.
                            return finishHandler(ResponseStatusCode.Success, jsonObject.get(key));
                        } else {
                            return finishHandler(ResponseStatusCode.Fail, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return finishHandler(ResponseStatusCode.Error, null);
                }
            }
        };
    }

    /**
     * Merges the request object's keys into the stored JSON object, overwriting same-named keys
     * and keeping the rest: stored {"a":1,"b":2} plus request {"b":3,"c":4} becomes
     * {"a":1,"b":3,"c":4}.
     */
    public static MessageHandler storage_set() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                synchronized (this) {
                    String data = "";
                    // A JSONObject, as built by setValueToStorage, is turned to text with
                    // toString; any other data goes through JsonUtils.toJson.
                    if (interactionData.getData() instanceof JSONObject) {
                        data = interactionData.getData().toString();
                    } else {
                        data = JsonUtils.toJson(interactionData.getData());
                    }

                    if (!TextUtils.isEmpty(data)) {
                        try {
                            CorpLog.e("native storage", "storage set");
                            // Parsing before any write means invalid JSON throws here and leaves
                            // the stored value unchanged.
                            JSONObject jsonObject = new JSONObject(data);

                            SharedPreferences configSettings = CorpConfig.appContext.getSharedPreferences("NativeStorage", Activity.MODE_MULTI_PROCESS);
                            String value = configSettings.getString("NativeStorage", "");

                            // With an empty store the request text is saved as it is, so no merge
                            // is needed.
                            if (TextUtils.isEmpty(value)) {
                                SharedPreferences.Editor editor = configSettings.edit();
                                editor.putString("NativeStorage", data);
                                CorpLog.d("native_set", String.valueOf(jsonObject.names()));
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                editor.apply();
                            } else {
                                JSONObject valueJson = new JSONObject(value);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    valueJson.put(key, jsonObject.get(key));
                                }

                                SharedPreferences.Editor editor = configSettings.edit();
                                editor.putString("NativeStorage", valueJson.toString());
                                CorpLog.d("native_set", String.valueOf(valueJson.names()));
                                editor.apply();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }
        };
    }

    /**
     * Copies each top-level key of the request into sessions, replacing existing entries; a String
     * that JsonUtils.isJson accepts is parsed directly, and anything else is serialized with
     * JsonUtils.toJson first.
     */
    public static MessageHandler session_set() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {

                    Object object = interactionData.getData();
                    if (object == null)
                        return finishHandler(ResponseStatusCode.Illegal, null);

                    String json = "";
                    if (object instanceof String && JsonUtils.isJson((String) object))
                        json = (String) object;
                    else
                        json = JsonUtils.toJson(interactionData.getData());

                    JSONObject jsonObject = new JSONObject(json);

                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        sessions.put(key, jsonObject.get(key));
                    }

                    finishHandler(ResponseStatusCode.Success, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Same contract as storage_delete but on the in-memory map: a null or empty list clears every
     * session value, otherwise listed keys are removed and unknown keys are skipped.
     */
    public static MessageHandler session_delete() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                ArrayList deleteKey = (ArrayList) interactionData.getData();
                if (deleteKey == null || deleteKey.size() == 0) {
                    sessions.clear();
                    return null;
                }
                Iterator<String> iterator = deleteKey.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (sessions.containsKey(key)) {
                        sessions.remove(key);
                    }
                }
                return null;
            }
        };
    }

    /**
     * Keeps only the "corpId" field, in its own "NativeValueSet" preference file; optString yields
     * an empty string when the field is absent, which then replaces any earlier value.
     */
    public static MessageHandler native_value_set() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String data = JsonUtils.toJson(interactionData.getData());
                if (TextUtils.isEmpty(data))
                    return finishHandler(ResponseStatusCode.Illegal, null);
                try {
                    SharedPreferences configSettings = CorpConfig.appContext.getSharedPreferences("NativeValueSet", Activity.MODE_PRIVATE);

                    JSONObject jsonObject = new JSONObject(data);
                    String corpId = jsonObject.optString("corpId");
                    SharedPreferences.Editor editor = configSettings.edit();
                    editor.putString("corpId", corpId);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler session_get() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String key = (String) interactionData.getData();
                Object value = null;
                if (!TextUtils.isEmpty(key) && sessions.containsKey(key)) {
                    value = sessions.get(key);
                }
                // JSONObject and JSONArray values are sent as their JSON text; other values, and
                // null for an empty or unknown key, are passed unchanged.
                return finishHandler(ResponseStatusCode.Success, value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
            }
        };
    }

    /**
     * Unboxing a missing entry or a non-Boolean value throws, which the empty catch turns into
     * false.
     */
    public static boolean getSwitchTag(){
        boolean flag = false;
        try {
            flag = (boolean) sessions.get(SWITCH_WEBVIEW_LOADING_TAG);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Goes through the dispatcher rather than SharedPreferences, so storage_set's merge keeps
     * every other stored key.
     */
    public static void setValueToStorage(String key, String value) {
        try {
            LeomaInteractionBean interactionBean = new LeomaInteractionBean();
            interactionBean.setHandler("NativeStorage.storage_set");
            interactionBean.setInterAction(1);
            JSONObject object = new JSONObject();
            object.put(key, value);
            interactionBean.setData(object);
            Leoma.getInstance().LeomaInterActionDispatcher(interactionBean, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dispatcher result is cast to String and parsed into a JsNativeBaseBean, so this relies
     * on storage_get replying with JSON text; a Fail reply or a missing data field gives null, and
     * non-string values come back through toString.
     */
    public static String getValueFromStorage(String key) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        bean.setHandler("NativeStorage.storage_get");
        bean.setInterAction(1);
        bean.setData(key);
        String data = (String) Leoma.getInstance().LeomaInterActionDispatcher(bean, null);
        JsNativeBaseBean base = JsonUtils.fromJson(data, JsNativeBaseBean.class);
        if (base != null && base.getData() != null) {
            return base.getData().toString();
        } else {
            return null;
        }
    }


}
