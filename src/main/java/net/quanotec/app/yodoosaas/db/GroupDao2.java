/*
 * Manages the signed-in user's chat groups. The list lives in a map held by YodooApplication,
 * filled from GroupDao on first use and replaced by every server load; each create, rename, member
 * or owner change posts to the server, then updates that map and GroupDao. One screen can register
 * through setCallback, and after any change notifyChanged hands it the whole list unless it
 * already got the result or is finishing. Changes are announced to the group chat as command
 * messages, and per-group pin and do-not-disturb flags live in the "group_settings" preferences.
 */
package net.quanotec.app.yodoosaas.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The chat groups of the signed-in user: kept locally, changed through the server, events sent to the group chat. */
public class GroupDao2 {

    private static GroupDao2 instance;

    /**
     * The application context, so the singleton never holds a screen.
     */
    private final Context context;
    private final SharedPreferences settings;
    /**
     * The one registered list listener, replaced by each setCallback call and null until the first
     * one.
     */
    private HttpRequest.ResultCallback<List<Group>> callback;

    private GroupDao2(Context context) {
        this.context = context.getApplicationContext();
        settings = this.context.getSharedPreferences("group_settings", Context.MODE_PRIVATE);
    }

    public static synchronized GroupDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDao2(context);
        }
        return instance;
    }

    /**
     * Fills the shared cache from the stored groups only while the application has none; send and
     * dissolveGroup edit the map this returns directly.
     */
    private Map<String, Group> groups() {
        Map<String, Group> groups = YodooApplication.getInstance().getGroups();
        if (groups == null) {
            groups = new LinkedHashMap<String, Group>();
            Map<String, Group> stored = new GroupDao(context).getGroups();
            if (stored != null) {
                groups.putAll(stored);
            }
            YodooApplication.getInstance().setGroups(groups);
        }
        return groups;
    }

    /** A group by its chat id. */
    public Group getGroup(String groupId) {
        // A null id gives null without reading the cache.
        return groupId == null ? null : groups().get(groupId);
    }

    public List<Group> getGroups() {
        // A new list each call, so callers can change it without touching the cache; its order is
        // the map's insertion order.
        return new ArrayList<Group>(groups().values());
    }

    public List<Group> getAllGroups() {
        return getGroups();
    }

    /** Registers the screen told about every new group list, and reloads the list for it. */
    public void setCallback(HttpRequest.ResultCallback<List<Group>> callback) {
        this.callback = callback;
        // Forces a reload; the listener hears the result once, because loadGroups then passes it
        // to notifyChanged as already told.
        loadGroups(true, callback);
    }

    public void loadGroups(HttpRequest.ResultCallback<List<Group>> callback) {
        loadGroups(true, callback);
    }

    /** Loads the groups from the server (or hands back the local ones unless refresh) and keeps them. */
    public void loadGroups(boolean refresh, final HttpRequest.ResultCallback<List<Group>> callback) {
        // With refresh false and a filled cache, the callback is answered at once on the calling
        // thread and no request is made; an empty cache always goes to the server.
        if (!refresh && !groups().isEmpty()) {
            callback.onSuccess2(getGroups());
            return;
        }
        HttpRequest<List<Group>> request = new HttpRequest<List<Group>>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<List<Group>>() {
            @Override
            public void onSuccess2(List<Group> result) {
                // A new map replaces the cache whole, so groups missing from the reply drop out of
                // memory; entries are keyed by chat id.
                Map<String, Group> groups = new LinkedHashMap<String, Group>();
                GroupDao dao = new GroupDao(context);
                for (Group group : result) {
                    groups.put(group.getEasemobId(), group);
                    dao.saveGroup(group);
                }
                YodooApplication.getInstance().setGroups(groups);
                callback.onSuccess2(result);
                // Passing the caller's callback keeps the listener from hearing twice when it is
                // the same object.
                notifyChanged(callback);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        // The TypeToken keeps the List<Group> type so the reply is parsed into groups.
        request.get("groups", null, new TypeToken<List<Group>>() {
        }.getType());
    }

    /** Creates a group with these members, named after them. */
    public void createGroup(String[] userIms, HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        // Arrays.asList needs a non-null array, so a null userIms throws before any request is
        // sent; the other member methods behave the same.
        body.put("userIms", Arrays.asList(userIms));
        send("groups", body, callback);
    }

    public void createGroup(int ownerId, String name, String description, String[] userIms,
            HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("ownerId", ownerId);
        body.put("groupName", name);
        body.put("description", description);
        body.put("userIms", Arrays.asList(userIms));
        send("groups", body, callback);
    }

    public void renameGroup(String groupId, String name, String description, HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("groupName", name);
        body.put("description", description);
        send("groups/" + groupId + "/name", body, callback);
    }

    public void addMembers(String groupId, String[] userIms, HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userIms", Arrays.asList(userIms));
        send("groups/" + groupId + "/members", body, callback);
    }

    public void removeMembers(String groupId, String[] userIms, HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userIms", Arrays.asList(userIms));
        send("groups/" + groupId + "/members/remove", body, callback);
    }

    public void changeOwner(int newOwnerId, String groupId, HttpRequest.ResultCallback<Group> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("ownerId", newOwnerId);
        send("groups/" + groupId + "/owner", body, callback);
    }

    /** Dissolves the group; it is dropped locally with its chat. */
    public void dissolveGroup(final String groupId, final HttpRequest.ResultCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<String>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                // The stored row is deleted by the numeric id of the cached entry, so a group
                // missing from the cache keeps its stored row.
                Group group = groups().remove(groupId);
                if (group != null) {
                    new GroupDao(context).deleteGroup(group.getId());
                }
                // The local chat history goes only after the server confirms the dissolve.
                EMChatManager.getInstance().deleteConversation(groupId, true, true);
                callback.onSuccess2(result);
                // The caller's callback has another type from the listener, so the listener always
                // gets the new list.
                notifyChanged(null);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        request.delete("groups/" + groupId);
    }

    private void send(String url, Object body, final HttpRequest.ResultCallback<Group> callback) {
        HttpRequest<Group> request = new HttpRequest<Group>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<Group>() {
            @Override
            public void onSuccess2(Group group) {
                // The server's copy replaces the cache entry under its chat id, so a rename or a
                // member change shows in the next getGroups.
                groups().put(group.getEasemobId(), group);
                new GroupDao(context).saveGroup(group);
                // the screen that listens to group lists (the group settings pass themselves) is told the list
                if ((Object) callback != GroupDao2.this.callback) callback.onSuccess2(group);
                notifyChanged(null);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        // Group.class makes the reply parse into one Group for the success handler.
        request.postObject(url, body, Group.class);
    }

    /**
     * alreadyTold is the callback that just got the result; loadGroups called from setCallback
     * passes the listener itself, so it gets the list only once.
     */
    private void notifyChanged(HttpRequest.ResultCallback<List<Group>> alreadyTold) {
        // A screen that was closed is told no more.
        if (callback != null && callback != alreadyTold
                && !(callback instanceof Activity && ((Activity) callback).isFinishing())) {
            // A fresh copy of the cache, taken after the change has been applied.
            callback.onSuccess2(getGroups());
        }
    }

    /** Tells the group chat about a change (name, owner, members) with a command message. */
    public void recordAction(String action, String groupId, String text, String extra) {
        EMMessage message = actionMessage(action, groupId);
        if (text != null) {
            // A null text or extra is simply left out of the message.
            message.setAttribute("text", text);
        }
        if (extra != null) {
            message.setAttribute("extra", extra);
        }
        sendAction(message);
    }

    public void recordAction(String action, String groupId, String[] members) {
        recordAction(action, null, groupId, members);
    }

    public void recordAction(String action, String owner, String groupId, String[] members) {
        EMMessage message = actionMessage(action, groupId);
        if (owner != null) {
            message.setAttribute("owner", owner);
        }
        if (members != null) {
            // Members travel as one comma-joined string, so {"u1", "u2"} becomes "u1,u2".
            message.setAttribute("members", TextUtils.join(",", members));
        }
        sendAction(message);
    }

    private EMMessage actionMessage(String action, String groupId) {
        // A CMD message carrying the action; the group chat type and the group id as receipt make
        // the group chat its recipient.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(groupId);
        message.addBody(new CmdMessageBody(action));
        // The group id is put into an attribute as well as the receipt.
        message.setAttribute("groupId", groupId);
        return message;
    }

    private void sendAction(EMMessage message) {
        // Saved before sending, so the message stays in local history even when sending throws;
        // the exception is only printed and the caller is never told.
        EMChatManager.getInstance().saveMessage(message);
        try {
            EMChatManager.getInstance().sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the chat history of the group on this phone. */
    public void clearRecords(String groupId) {
        EMChatManager.getInstance().deleteConversation(groupId, true, true);
    }

    public boolean isTop(String groupId) {
        // Flags are stored under "top_" plus the id; a group never toggled reads false.
        return settings.getBoolean("top_" + groupId, false);
    }

    public boolean isTopConversation(String username) {
        // Same key scheme, so pinning a one-to-one chat stores "top_" plus the username in the
        // same preferences.
        return isTop(username);
    }

    public void toggleTop(String groupId) {
        // Reads and then flips the flag; apply changes the in-memory value at once, so the next
        // isTop already sees it while the file is written in the background.
        settings.edit().putBoolean("top_" + groupId, !isTop(groupId)).apply();
    }

    public boolean isDisturb(String groupId) {
        return settings.getBoolean("disturb_" + groupId, false);
    }

    public void toggleDisturb(String groupId) {
        // Flips the do-not-disturb flag the same way, under "disturb_" plus the id.
        settings.edit().putBoolean("disturb_" + groupId, !isDisturb(groupId)).apply();
    }
}
