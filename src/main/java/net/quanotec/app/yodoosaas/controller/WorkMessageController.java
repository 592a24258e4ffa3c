package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.MessageApi;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

/**
 * Work messages (type 0 approvals, 1 approval results, 2 payments) from the server, and the unread ones,
 * kept on this phone: messages arriving after the last refresh are unread until opened or cleared.
 */
public class WorkMessageController {

    private static WorkMessageController instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, Integer> unread;
    private long lastRefresh;

    private WorkMessageController(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("work_messages", Context.MODE_PRIVATE);
        Map<String, Integer> stored = new Gson().fromJson(prefs.getString("unread", null),
                new TypeToken<HashMap<String, Integer>>() {
                }.getType());
        unread = stored == null ? new HashMap<String, Integer>() : stored;
        lastRefresh = prefs.getLong("last_refresh", System.currentTimeMillis());
    }

    public static synchronized WorkMessageController getInstance(Context context) {
        if (instance == null) {
            instance = new WorkMessageController(context);
        }
        return instance;
    }

    public int getTypeTitle(Integer type) {
        switch (type) {
        case 0:
            return R.string.work_message_type_approval;
        case 1:
            return R.string.work_message_type_result;
        case 2:
            return R.string.work_message_type_payment;
        default:
            return R.string.title_work_message;
        }
    }

    /** One page of messages of a type, or with no type the latest message of each type. */
    public void loadMessages(Integer type, int page, int pageSize, HttpRequest.ResultCallback<List<WorkMessage>> callback) {
        HttpRequest<List<WorkMessage>> request = new HttpRequest<List<WorkMessage>>(context);
        request.setResultCallback(callback);
        String url = "workMessages?page=" + page + "&pageSize=" + pageSize + (type == null ? "" : "&type=" + type);
        request.get(url, null, new TypeToken<List<WorkMessage>>() {
        }.getType());
    }

    /** Fetches the messages that came since the last refresh; they count as unread. */
    public void refreshUnread() {
        final long since = lastRefresh;
        HttpRequest<List<WorkMessage>> request = new HttpRequest<List<WorkMessage>>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<List<WorkMessage>>() {
            @Override
            public void onSuccess2(List<WorkMessage> messages) {
                for (WorkMessage message : messages) {
                    unread.put(message.getId(), message.getType());
                    lastRefresh = Math.max(lastRefresh, message.getUpdatedOn());
                }
                save();
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
            }
        });
        request.get("workMessages/new?since=" + since, null, new TypeToken<List<WorkMessage>>() {
        }.getType());
    }

    public void refreshUnreadCount() {
        refreshUnread();
    }

    public int getUnreadCount(int type) {
        int count = 0;
        for (Integer messageType : unread.values()) {
            if (messageType == type) {
                count++;
            }
        }
        return count;
    }

    public boolean isUnread(String messageId) {
        return unread.containsKey(messageId);
    }

    public void clearAllUnread() {
        unread.clear();
        save();
    }

    public void clearUnreadByType(int type) {
        Iterator<Integer> types = unread.values().iterator();
        while (types.hasNext()) {
            if (types.next() == type) {
                types.remove();
            }
        }
        save();
    }

    public void removeMessageType(int type) {
        clearUnreadByType(type);
    }

    public void clearMessageType(int type) {
        clearUnreadByType(type);
    }

    public void clearUnreadById(String messageId) {
        unread.remove(messageId);
        save();
    }

    public void removeMessage(String messageId) {
        clearUnreadById(messageId);
    }

    public void clearMessage(String messageId) {
        clearUnreadById(messageId);
    }

    /** Deletes the message on the server; the callback gets the server's answer. */
    public void clearMessage(final String messageId, final MessageApi.ResponseCallback callback) {
        HttpRequest<String> request = new HttpRequest<String>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                clearUnreadById(messageId);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
            }
        });
        request.delete("workMessages/" + messageId, null, String.class);
    }

    /** Tells the server the message was read. */
    public void markAsRead(final String messageId, final MessageApi.ResponseCallback callback) {
        HttpRequest<String> request = new HttpRequest<String>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                clearUnreadById(messageId);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
            }
        });
        request.put("workMessages/" + messageId + "/read", null, String.class);
    }

    public void markRead(String messageId, MessageApi.ResponseCallback callback) {
        markAsRead(messageId, callback);
    }

    private void save() {
        prefs.edit().putString("unread", new Gson().toJson(unread)).putLong("last_refresh", lastRefresh).apply();
    }
}
