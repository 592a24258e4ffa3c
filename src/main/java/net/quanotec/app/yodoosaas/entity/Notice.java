/*
 * Wraps an EMConversation to supply the text and flags that a conversation list row shows: a
 * display name, a message preview with emoji, a formatted time, the unread count and whether the
 * conversation is pinned. Values set through setNickname and setMessage win over those derived
 * from the conversation and from the local stores GroupDao2 and UserDao2. getUsername, isGroup and
 * getUnreadMsgCount read the conversation with no null check, so an instance built with the
 * no-argument constructor needs setConversation before use.
 */
package net.quanotec.app.yodoosaas.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.util.SmileUtils;
import net.quanotec.app.yodoosaas.util.ActivityUtils2;
import net.quanotec.app.yodoosaas.util.TimeFormatUtils;

public class Notice {

	private String nickname;

	private String message;

	private EMConversation conversation;

	public static final int SMILE_SIZE = 22;

	public Notice() {
	}

	public Notice(EMConversation conversation) {
		super();
		this.conversation = conversation;
	}

	/**
	 * 判断是否置顶
	 */
	public boolean isTop(Context context) {
		return GroupDao2.getInstance(context).isTopConversation(getUsername());
	}

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public String getTimestampString() {
		return TimeFormatUtils.formatTime(new Date(getMsgTime()));
	}

	public long getMsgTime() {
		// Any exception, such as a missing conversation or no last message, falls back to the
		// current time, so an empty conversation displays as just now.
		try {
			return conversation.getLastMessage().getMsgTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	public int getUnreadMsgCount() {
		return conversation.getUnreadMsgCount();
	}

	public String getUsername() {
		return conversation.getUserName();
	}

	public int getChatType() {
		// 2: group chat, 1: single chat
		return isGroup() ? 2 : 1;
	}

	public boolean isGroup() {
		return conversation.isGroup();
	}

	public Spanned getFaceMessage(Context context) {
		return getFaceMessage(context, SMILE_SIZE);
	}

	public Spanned getFaceMessage(Context context, int resize) {
		// A non-empty saved draft wins over the last message: it is formatted into the draft label
		// resource and parsed as HTML, and either text then gets emoji applied at the given size.
		String editText = UserDao2.getInstance(context).getDraft(getUsername());
		// 处理表情
		return SmileUtils.getSmiledText(context,
				!TextUtils.isEmpty(editText) ? Html.fromHtml(context.getString(R.string.lable_chat_draft, editText))
						: getMessage(context), resize);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage(Context context) {
		// A message set by setMessage is used as it is; an empty or null one falls back to a
		// digest of the conversation's last message.
		return TextUtils.isEmpty(message) ? getLocationMessage(context) : message;
	}

	private String getLocationMessage(Context context) {
		EMMessage message = conversation.getLastMessage();
		if (message != null) {
			return getMessageDigest(message, context);
		}
		// With no last message, only the customer_service conversation gets fallback text; any
		// other name returns null, so callers of getMessage may receive null.
		if (getUsername().equals("customer_service")) {
			return getString(context, R.string.lable_cutomer_service);
		}
		return null;
	}

	private String getString(Context context, int resId) {
		return context.getString(resId);
	}

	private String getMessageDigest(EMMessage message, Context context) {
		return ActivityUtils2.getMessageDigest(message, context, isGroup());
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname(Context context) {
		return TextUtils.isEmpty(nickname) ? getMsgNickname(context, getUsername()) : nickname;
	}

	public String getMsgNickname(Context context, String username) {
		// Groups are checked first, so a group whose id matches one of the fixed names below still
		// shows its group name.
		if (isGroup()) {
			return GroupDao2.getInstance(context).getGroup(username).getGroupName();
		}
		if (username.equals("item_groups")) {
			return getString(context, R.string.group_chat);
		}
		if (username.equals("welcome_message")) {
			return context.getString(R.string.lable_feikongbao_team);
		}
		if (username.equals("customer_service")) {
			return getString(context, R.string.btn_cutomer_service);
		}
		if (username.equals("item_new_friends")) {
			return getString(context, R.string.Application_and_notify);
		}
		if (username.equals("message_fkb_id")) {
			return getString(context, R.string.lable_fkb_helper);
		}
		if (username.equals("message_sys_id")) {
			return getString(context, R.string.message_system_txt);
		}
		// Any other user falls back to the remark stored in UserDao2 for that username.
		return UserDao2.getInstance(context).getUser(username).getRemark();
	}

}
