/*
 * Converts help-desk JSON into model objects through one shared instance. Help center rows and
 * comments are read field by field with org.json and EntityBuilder. Requesters, agents and
 * attachment lists go through one Gson instance by reflection. getCommentList passes each
 * comment's attachments array back through buildAttachmentList as text, so the two parsers meet
 * there. Nothing but the Gson object is kept between calls.
 */
package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.Requester;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldarix.model.Agent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns help-desk JSON text into models. Help center rows are {id, title}; a ticket comment is
 * {content, created_at, author_name, attachments[{name, content_url, token}]}.
 */
public class ModelManager {
    /**
     * Created lazily in getInstance, which is synchronized so that two threads cannot each create
     * one.
     */
    private static ModelManager instance;

    private final Gson gson = new Gson();

    private ModelManager() {
    }

    public static synchronized ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    /**
     * Throws JSONException when json is not an array or an element is not an object; an empty
     * array gives an empty list. Each row's key is its id and its value its title, both read
     * through EntityBuilder.safeGet.
     */
    public List<HelpCenterItem> getHelpCenterItemList(String json) throws JSONException {
        List<HelpCenterItem> items = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            HelpCenterItem item = new HelpCenterItem();
            item.setKey(EntityBuilder.safeGet(object, "id"));
            item.setValue(EntityBuilder.safeGet(object, "title"));
            items.add(item);
        }
        return items;
    }

    public Requester buildRequester(String json) {
        return gson.fromJson(json, Requester.class);
    }

    public Agent buildAgent(String json) {
        return gson.fromJson(json, Agent.class);
    }

    public List<Attachment> buildAttachmentList(String json) {
        // The anonymous TypeToken subclass keeps the generic List<Attachment> type, which
        // List.class alone would lose, so Gson builds Attachment objects and not maps.
        return gson.fromJson(json, new TypeToken<List<Attachment>>() {
        }.getType());
    }

    /**
     * More lenient than getHelpCenterItemList: a null array gives an empty list, and elements that
     * are not objects are skipped.
     */
    public List<Comment> getCommentList(JSONArray jsonArray) {
        List<Comment> comments = new ArrayList<>();
        if (jsonArray == null) {
            return comments;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            Comment comment = new Comment();
            comment.setContent(EntityBuilder.safeGet(object, "content"));
            comment.setCreated_at(EntityBuilder.safeGet(object, "created_at"));
            comment.setAuthor_name(EntityBuilder.safeGet(object, "author_name"));
            JSONArray attachments = EntityBuilder.safeArray(object, "attachments");
            // A comment without an attachments array keeps whatever list Comment starts with,
            // because setList runs only when the array is present.
            if (attachments != null) {
                comment.setList(buildAttachmentList(attachments.toString()));
            }
            comments.add(comment);
        }
        return comments;
    }
}
