/*
 * Static helpers on top of EntityBuilder's safe getters: ticket fields and agents are mapped
 * wholesale by Gson, while chat messages are read key by key into IMMessage. Every list builder
 * returns a new list, empty when the source array is null. The exception is buildHistoryMessages,
 * which returns null to tell a missing history apart from an empty one.
 */
package com.cyvelix.model.service;

import android.text.TextUtils;

import com.cyvelix.model.TicketField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the help-desk and chat models from the server's JSON. A chat message is
 * {id, message, value (client tag), type, created (seconds), role, upload{name,type,url}}; role
 * "customer" marks the user's own messages, any other role the agent side.
 */
public class KFSDKEntityBuilder extends EntityBuilder {

    /**
     * Returned as Object, so the int from safeInt comes back boxed as an Integer.
     */
    public static Object buildMessageStatus(JSONObject jsonObject) {
        return safeInt(jsonObject, "status");
    }

    public static List<TicketField> buildTicketFields(JSONArray jsonArray) {
        List<TicketField> ticketFields = new ArrayList<>();
        if (jsonArray != null) {
            // The anonymous TypeToken subclass keeps List<TicketField> at run time, so Gson builds
            // TicketField entries rather than generic maps.
            List<TicketField> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<TicketField>>() {
            }.getType());
            ticketFields.addAll(list);
        }
        return ticketFields;
    }

    public static List<Agent> buildAgents(JSONObject jsonObject) {
        List<Agent> agents = new ArrayList<>();
        JSONArray jsonArray = safeArray(jsonObject, "agents");
        if (jsonArray != null) {
            List<Agent> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Agent>>() {
            }.getType());
            agents.addAll(list);
        }
        return agents;
    }

    public static List<IMMessage> buildMessages(JSONObject jsonObject) {
        return buildMessageList(safeArray(jsonObject, "messages"));
    }

    /** The messages of a history sync, or null when the answer holds no "history". */
    public static List<IMMessage> buildHistoryMessages(JSONObject jsonObject) {
        JSONArray jsonArray = safeArray(jsonObject, "history");
        if (jsonArray == null) {
            return null;
        }
        return buildMessageList(jsonArray);
    }

    private static List<IMMessage> buildMessageList(JSONArray jsonArray) {
        List<IMMessage> messages = new ArrayList<>();
        if (jsonArray == null) {
            return messages;
        }
        // Entries that are not JSON objects give null from optJSONObject, which buildMessage
        // returns as null, so they are skipped; for example, [{"id":1}, 5] yields one message.
        for (int i = 0; i < jsonArray.length(); i++) {
            IMMessage message = buildMessage(jsonArray.optJSONObject(i));
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    public static IMMessage buildMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        IMMessage message = new IMMessage();
        message.setId(safeInt(jsonObject, "id"));
        message.setMessage(safeGet(jsonObject, "message"));
        message.setValue(safeGet(jsonObject, "value"));
        message.setType(safeGet(jsonObject, "type"));
        message.setCreated(safeLong(jsonObject, "created"));
        // A missing role does not equal "customer" either, so it also sets com to true.
        message.setCom(!TextUtils.equals("customer", safeGet(jsonObject, "role")));
        // Every message built here starts with status 0, whatever the JSON holds.
        message.setStatus(0);
        JSONObject uploadObject = safeObject(jsonObject, "upload");
        // With an upload, the message type is not set here and stays at IMMessage's own default;
        // without one it is marked TEXT.
        if (uploadObject != null) {
            Upload upload = new Upload();
            upload.setName(safeGet(uploadObject, "name"));
            upload.setType(safeGet(uploadObject, "type"));
            upload.setUrl(safeGet(uploadObject, "url"));
            message.setUpload(upload);
        } else {
            message.setMessageType(MessageType.TEXT);
        }
        return message;
    }
}
