/*
 * Wraps a chat conversation as one entry in a notice list. It supplies the time, unread state,
 * sender name, display nickname and message text. Values set by hand take priority over what the
 * conversation holds. When one is empty, the getters fall back to the conversation's data, such as
 * its last message or its user name.
 */
package net.quanotec.app.yodoosaas.entity;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.util.SmileUtils;
import net.quanotec.app.yodoosaas.util.ActivityUtils2;
import net.quanotec.app.yodoosaas.util.TimeFormatUtils;

public class WorkNotice {
    private EMConversation conversation;// 会话对象

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    // 会话时间
    public String getTimestampString() {
        return TimeFormatUtils.getTimestampString(new Date(getMsgTime()));
    }

    // 会话时间
    public long getMsgTime() {
        // With no conversation, or if reading the last message throws (for example when there is
        // no last message), the current time is returned instead.
        try {
            if (conversation == null) {
                return new Date().getTime();
            }
            return conversation.getLastMessage().getMsgTime();
        } catch (Exception ex) {
        }
        return System.currentTimeMillis();
    }

    // 是否有未读消息
    public boolean hasNewMessage() {
        // False when no conversation is set; otherwise true only when its unread count is above 0.
        return conversation == null ? false : conversation.getUnreadMsgCount() > 0;
    }

    // 获取用户名作为id
    private String username;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        // A non-empty username set by hand wins. Otherwise the conversation's user name is used,
        // and null is returned when neither is available.
        return TextUtils.isEmpty(username) ? conversation == null ? null : conversation.getUserName() : username;
    }

    // 获取表情信息
    public Spanned getFaceMessage(Context context, int textSize) {
        String message = getMessage(context);
        // Returns null rather than an empty Spanned when there is no message, so callers must
        // handle null.
        return TextUtils.isEmpty(message) ? null : SmileUtils.getSmiledText(context, message, textSize);
    }

    // 消息内容
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage(Context context) {
        // An empty or null manual message falls back to the digest of the conversation's last
        // message.
        return TextUtils.isEmpty(message) ? getLocationMessage(context) : message;
    }

    // 获取消息内容
    private String getLocationMessage(Context context) {
        return conversation == null ? null : getMessageDigest(conversation.getLastMessage(), context);
    }

    private String getString(Context context, int resId) {
        return context.getString(resId);
    }

    private String getMessageDigest(EMMessage message, Context context) {
        return ActivityUtils2.getMessageDigest(message, context, false);
    }

    // 获取消息用户昵称
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname(Context context) {
        return TextUtils.isEmpty(nickname) ? getMsgNickname(context) : nickname;
    }

    private String getMsgNickname(Context context) {

        String username = getUsername();
        // Two fixed usernames map to string resources; any other is looked up in the user store
        // and its remark is shown.
        switch (username) {
            case "item_new_friends":
                return getString(context, R.string.Application_and_notify);
            case "item_groups":
                return getString(context, R.string.group_chat);
            default:
                return UserDao2.getInstance(context).getUser(username).getRemark();
        }
    }
}
