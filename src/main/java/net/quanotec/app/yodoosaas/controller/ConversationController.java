package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/** Chat conversations on this phone and the command messages the server sends through the chat. */
public class ConversationController {

    /** A "WORKS" command means new work messages: their unread marks are fetched. */
    public static void handleCmdMessage(Context context, EMMessage message) {
        if (message.getBody() instanceof CmdMessageBody
                && "WORKS".equals(((CmdMessageBody) message.getBody()).action)) {
            WorkMessageController.getInstance(context).refreshUnread();
        }
    }

    /** Drops the conversation from the list of conversations. */
    public static void removeConversation(Context context, String username) {
        EMChatManager.getInstance().getAllConversations().remove(username);
    }
}
