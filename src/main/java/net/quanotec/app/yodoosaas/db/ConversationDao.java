/*
 * Drops a conversation's saved draft from the "chat_drafts" preferences, keyed by user or group
 * name, through a lazily created singleton.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;

/** The local records kept with a chat conversation (its unsent draft, the one UserDao2.getDraft reads). */
public class ConversationDao {

    private static ConversationDao instance;

    private final SharedPreferences drafts;

    private ConversationDao(Context context) {
        // Only the first caller's context is used, and as its application context, so no screen is
        // kept alive.
        drafts = context.getApplicationContext().getSharedPreferences("chat_drafts", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context);
        }
        return instance;
    }

    /** Drops what this phone keeps about the conversation with this user or group. */
    public void deleteConversation(String username) {
        // apply writes in the background; removing a key that is not there changes nothing.
        drafts.edit().remove(username).apply();
    }
}
