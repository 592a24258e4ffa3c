/*
 * Builds the JSON strings the chat sends for each request kind. Every public method fills an
 * optional inner value object and passes it to build, which sets the path and turns the whole
 * object into text. Text messages share one inner shape from message and uploads another from
 * upload, so only the path separates normal from queued messages. Errors from put are only
 * printed, and build still returns whatever object was filled.
 */
package com.zaldarix.internet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payloads the chat emits on the socket's "message" event: a JSON text {"path": …, "value": {…}}.
 * A sent message carries its text under "message" and its client tag under "value".
 */
public class SocketRequestParams {

    private static String build(String path, JSONObject value) {
        JSONObject object = new JSONObject();
        try {
            object.put("path", path);
            // A null value becomes {}, so "value" is always present. For example,
            // getSettingParams() gives {"path":"sdk.setting","value":{}}.
            object.put("value", value == null ? new JSONObject() : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private static JSONObject message(String message, String tag) {
        JSONObject value = new JSONObject();
        try {
            value.put("message", message);
            // The inner "value" key carries the client tag. getSendMessagesParams("hi","t1")
            // yields {"path":"chat.msg","value":{"message":"hi","value":"t1"}}.
            value.put("value", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static JSONObject upload(String token, String tag) {
        JSONObject value = new JSONObject();
        try {
            value.put("token", token);
            value.put("value", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getSettingParams() {
        return build("sdk.setting", null);
    }

    public static String getAIMessageParams(String json) {
        JSONObject value = new JSONObject();
        try {
            // The json argument is stored as a string, so it arrives as escaped text and not as a
            // nested object.
            value.put("message", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("sdk.ai_message", value);
    }

    public static String getSendMessagesParams(String message, String tag) {
        return build("chat.msg", message(message, tag));
    }

    public static String getSendMsgParamsWhenInQueue(String message, String tag) {
        return build("chat.queue_msg", message(message, tag));
    }

    public static String getSendImageUploadParams(String token, String tag) {
        return build("chat.upload", upload(token, tag));
    }

    public static String getSendVoiceUploadParams(String token, String tag) {
        // This gives the same payload as the image version; image and voice uploads differ only by
        // which method is called.
        return build("chat.upload", upload(token, tag));
    }

    public static String getRatingParams(int rating) {
        JSONObject value = new JSONObject();
        try {
            value.put("rating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("chat.rating", value);
    }

    public static String getAgentsAssignParams(JSONArray agentIds, boolean force) {
        JSONObject value = new JSONObject();
        try {
            // A null id list is sent as an empty array, so "agent_ids" is always present.
            value.put("agent_ids", agentIds == null ? new JSONArray() : agentIds);
            value.put("force", force);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("chat.agent_assign", value);
    }

    public static String getCancelQueueParams() {
        return build("chat.queue_cancel", null);
    }

    public static String getHistoryMessagesParams(int offset, String token, int limit) {
        JSONObject value = new JSONObject();
        try {
            value.put("offset", offset);
            value.put("token", token);
            value.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("chat.history", value);
    }

    public static String getOffLineMessageParams() {
        return build("sdk.offline", null);
    }
}
