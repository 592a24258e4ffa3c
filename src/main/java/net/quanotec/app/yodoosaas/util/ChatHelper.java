/*
 * Builds the intent for ChatActivity from a chat id and the chat type mapped to 1 or 2, then
 * starts it from any context. startChat always stacks a new screen. openChat reuses one already in
 * the task.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMMessage;

import net.quanotec.app.yodoosaas.activity.ChatActivity;

/**
 * Opens the chat screen with a colleague or a group, by chat id. The screen reads "userId" and
 * "chatType" (1 single, 2 group) plus any extras passed.
 */
public class ChatHelper {

    private static final int CHAT_TYPE_SINGLE = 1;
    private static final int CHAT_TYPE_GROUP = 2;

    public static void startChat(Context context, String chatId, EMMessage.ChatType chatType) {
        startChat(context, null, chatId, chatType);
    }

    /**
     * Caller extras are copied first, so the "userId" and "chatType" set afterwards override any
     * keys of the same name in them. Every chat type other than GroupChat is sent as single (1).
     */
    public static void startChat(Context context, Bundle extras, String chatId, EMMessage.ChatType chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("userId", chatId);
        intent.putExtra("chatType", chatType == EMMessage.ChatType.GroupChat ? CHAT_TYPE_GROUP : CHAT_TYPE_SINGLE);
        // Starting an activity from a non-Activity context such as an application or service needs
        // NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Like startChat, but brings an existing chat screen to the top instead of stacking another.
     */
    public static void openChat(Context context, String chatId, EMMessage.ChatType chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", chatId);
        intent.putExtra("chatType", chatType == EMMessage.ChatType.GroupChat ? CHAT_TYPE_GROUP : CHAT_TYPE_SINGLE);
        // With CLEAR_TOP and SINGLE_TOP, screens above an existing ChatActivity are closed and
        // that instance receives the intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
