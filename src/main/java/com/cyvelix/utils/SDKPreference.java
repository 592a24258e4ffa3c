/*
 * Keeps the SDK's state in one private SharedPreferences file. User objects are stored as Gson
 * JSON strings, alongside a login flag with its failure text and the queued chat message with its
 * tag. Every method opens the file through the application context, so any Context may be passed.
 * Writes use apply(), which returns before the data reaches disk. updateUserInfoPhone edits the
 * same JSON that saveUserInfo writes, so both use one key.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.UserInfo;
import com.cyvelix.model.IMUser;
import com.google.gson.Gson;

import org.json.JSONObject;

/** The SDK's stored state: the help-desk user, the chat user, login result and the queued chat text. */
public class SDKPreference {

    private static final String NAME = "kf5_sdk_preference";
    private static final String USER_INFO = "user_info";
    private static final String IM_USER_INFO = "im_user_info";
    private static final String LOGIN_SUCCESS = "login_success";
    private static final String FAILURE_INFO = "failure_info";
    private static final String QUEUE_MESSAGE = "queue_message";
    private static final String QUEUE_TAG = "queue_tag";

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context means the caller's context is not what gets used,
        // and all callers share one file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(UserInfo userInfo, Context context) {
        getPreferences(context).edit().putString(USER_INFO, new Gson().toJson(userInfo)).apply();
    }

    public static UserInfo getUserInfo(Context context) {
        // Before any save, the default "{}" gives an empty UserInfo, not null.
        String json = getPreferences(context).getString(USER_INFO, "{}");
        return new Gson().fromJson(json, UserInfo.class);
    }

    public static void updateUserInfoPhone(String phone, Context context) {
        try {
            // Reads, patches and rewrites the stored JSON, so other fields are kept. Before any
            // save it starts from an empty object, so only phone gets stored. On failure the error
            // is printed and nothing is written.
            JSONObject object = new JSONObject(getPreferences(context).getString(USER_INFO, "{}"));
            object.put("phone", phone);
            getPreferences(context).edit().putString(USER_INFO, object.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveIMUserInfo(Context context, IMUser imUser) {
        getPreferences(context).edit().putString(IM_USER_INFO, new Gson().toJson(imUser)).apply();
    }

    /** The stored chat user, or null before the chat user was created. */
    public static IMUser getIMUserInfo(Context context) {
        String json = getPreferences(context).getString(IM_USER_INFO, null);
        return json == null ? null : new Gson().fromJson(json, IMUser.class);
    }

    public static void setLoginSuccess(boolean success, Context context) {
        getPreferences(context).edit().putBoolean(LOGIN_SUCCESS, success).apply();
    }

    public static void saveFailureInfo(String info, Context context) {
        // A failure also clears the login flag, in the same edit.
        getPreferences(context).edit().putBoolean(LOGIN_SUCCESS, false).putString(FAILURE_INFO, info).apply();
    }

    /** Keeps the text sent while queued and its tag; empty strings clear them. */
    public static void insertQueueMessage(Context context, String message, String tag) {
        // Both values go in one edit, so the message and its tag are stored together.
        getPreferences(context).edit().putString(QUEUE_MESSAGE, message).putString(QUEUE_TAG, tag).apply();
    }

    public static String getQueueTag(Context context) {
        // Gives an empty string when no tag was stored.
        return getPreferences(context).getString(QUEUE_TAG, "");
    }
}
