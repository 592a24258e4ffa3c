/*
 * Reads and writes system messages by forwarding to the shared ChatDatabase instance, which the
 * constructor initializes with the context. The single-user lookup, the lookup between two users
 * and the delete check for empty usernames before forwarding. Saves, marks and updates pass their
 * arguments through unchecked.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

public class FkbMessgeDao {
    public FkbMessgeDao(Context context) {
        ChatDatabase.getInstance().init(context);
    }

    /**
     * get messages
     */
    public List<FkbSysMessage> getMessages(String toChatUsername) {
        // A null or empty name returns null rather than an empty list, so callers must check the
        // result for null.
        if (TextUtils.isEmpty(toChatUsername))
            return null;
        return ChatDatabase.getInstance().getMessages(toChatUsername);
    }

    public List<FkbSysMessage> getMessagesBetween(String toChatUsername,
                                                  String fromChatUsername) {
        // Both names must be non-empty. If either is null or empty, the query is skipped and null
        // is returned.
        if (TextUtils.isEmpty(toChatUsername)
                || TextUtils.isEmpty(fromChatUsername))
            return null;
        return ChatDatabase.getInstance().getMessagesBetween(toChatUsername,
                fromChatUsername);
    }

    public void saveMessages(List<FkbSysMessage> messsages, String chatUsername) {
        ChatDatabase.getInstance().saveMessages(messsages, chatUsername);
    }

    public void deleteMessages(String toChatUsername) {
        // A null or empty name makes this call do nothing, so no rows are removed.
        if (TextUtils.isEmpty(toChatUsername))
            return;
        ChatDatabase.getInstance().deleteMessages(toChatUsername);
    }

    public void markMessages(String chatUsername, String moxiaId) {
        ChatDatabase.getInstance().markMessages(chatUsername, moxiaId);
    }

    public void updateMessage(int id, ContentValues values) {
        ChatDatabase.getInstance().updateMessage(id, values);
    }

}
