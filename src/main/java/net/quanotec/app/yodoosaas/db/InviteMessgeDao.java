/*
 * Handles invite messages by forwarding each call to the shared ChatDatabase instance after the
 * constructor initializes it with the context.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import net.quanotec.app.yodoosaas.domain.InviteMessage;

public class InviteMessgeDao {
    public InviteMessgeDao(Context context) {
        ChatDatabase.getInstance().init(context);
    }

    /**
     * Passes the message id and column values straight through, with no check on either of them
     * here.
     */
    public void updateInviteMessage(int messageId, ContentValues values) {
        ChatDatabase.getInstance().updateInviteMessage(messageId, values);
    }

    public List<InviteMessage> getInviteMessages() {
        return ChatDatabase.getInstance().getInviteMessages();
    }

    public void deleteInviteMessage(String userName) {
        ChatDatabase.getInstance().deleteInviteMessage(userName);
    }
}
