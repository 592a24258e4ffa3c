/*
 * Shows one conversation, which the chat manager looks up by chat id and by single or group type.
 * The adapter is emptied and refilled from conversation.getAllMessages after each send, on
 * returning from group settings, on resume and on a new intent for the same chat. A long press
 * opens ContextMenuActivity, and a result of 1 copies that message's text to the clipboard. The
 * right button opens group settings for a group and a voice call otherwise. The static
 * currentInstance lets other code reach the open chat screen and set leftGroup.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.yodoo.crec.android.R;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

/**
 * Chat with a colleague or a group: lists the conversation's messages and sends text and picture
 * messages (a picture picked on the image grid).
 * Reads "userId" (chat id), "chatType" (1 single, 2 group) and an optional "object".
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int CHAT_TYPE_GROUP = 2;
	private static final int REQUEST_GROUP_SET = 21;
	private static final int REQUEST_CONTEXT_MENU = 22;
	private static final int REQUEST_IMAGE = 23;

	/** The chat screen on display, null when none is open. */
	public static ChatActivity currentInstance;

	/** Set while this user is leaving the group of this chat; no more messages go out then. */
	public boolean leftGroup;

	private ListView messageListView;
	private EditText messageInput;
	private Button sendButton;
	private MessageAdapter adapter;

	private String toChatUsername;
	private boolean groupChat;
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on create and cleared in onDestroy only if it still points here, so destroying an
		// older chat screen leaves a newer one registered.
		currentInstance = this;
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		messageListView = (ListView) findViewById(R.id.lv_chat);
		messageInput = (EditText) findViewById(R.id.et_sendmessage);
		sendButton = (Button) findViewById(R.id.btn_send);
		adapter = new MessageAdapter(this);
		messageListView.setAdapter(adapter);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		toChatUsername = getIntent().getStringExtra("userId");
		// Without a "chatType" extra the default of 1 makes this a single chat.
		groupChat = getIntent().getIntExtra("chatType", 1) == CHAT_TYPE_GROUP;
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				groupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		// Opening the screen marks every message in the conversation as read.
		conversation.resetUnreadMsgCount();
		showTitle();
		// The right button is set up only when the base layout provides one.
		if (getRightImageButton() != null) {
			showRightImageButton(groupChat ? R.drawable.icon_chat_group_set : R.drawable.icon_chat_voice_call,
					groupChat ? R.string.title_group_set : R.string.btn_call);
		}
		refreshMessages();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		sendButton.setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		messageListView.setOnItemLongClickListener(this);
	}

	private void showTitle() {
		Serializable object = getIntent().getSerializableExtra("object");
		if (groupChat) {
			Group group = object instanceof Group ? (Group) object
					: GroupDao2.getInstance(this).getGroup(toChatUsername);
			setTitle(group != null ? group.getGroupName() : toChatUsername);
		} else {
			User user = UserDao2.getInstance(this).getUserByEasemobId(toChatUsername);
			setTitle(user != null ? user.getNickname() : toChatUsername);
		}
	}

	private void refreshMessages() {
		adapter.clear();
		adapter.addAll(conversation.getAllMessages());
		// Scrolls to the last message; with no messages the selection is -1.
		messageListView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// Empty input after trimming is ignored in sendText.
			sendText(getTrimedText(messageInput));
		} else if (v.getId() == R.id.btn_picture) {
			startActivityForResult(new Intent(currentActivity, ImageGridActivity.class), REQUEST_IMAGE);
		}
	}

	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (send(EMMessage.Type.TXT, new TextMessageBody(content))) {
			// The input is cleared only when the send went out, so failed text stays for another
			// try.
			messageInput.setText("");
		}
	}

	/** Sends one message to this chat; false when it did not go out. */
	private boolean send(EMMessage.Type type, MessageBody body) {
		// Once leftGroup is set, both text and picture sends stop here and report false.
		if (leftGroup) {
			return false;
		}
		EMMessage message = EMMessage.createSendMessage(type);
		if (groupChat) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(body);
		// The receipt is the chat id, which is a user id or a group id depending on the chat type.
		message.setReceipt(toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
			return true;
		} catch (EaseMobException e) {
			showToast(R.string.send_fail);
			return false;
		} finally {
			// The list is reloaded whether the send returned or threw.
			refreshMessages();
		}
	}

	@Override
	public void onRightIbClick(View v) {
		if (groupChat) {
			Bundle bundle = new Bundle();
			bundle.putString("groupId", toChatUsername);
			openActivityForResult(GroupSetActivity.class, bundle, REQUEST_GROUP_SET);
		} else {
			Intent intent = new Intent(currentActivity, VoiceCallActivity.class);
			intent.putExtra("username", toChatUsername);
			intent.putExtra("isComingCall", false);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		EMMessage message = adapter.getItem(position);
		Intent intent = new Intent(currentActivity, ContextMenuActivity.class);
		// Passes the message type's ordinal, its position and its direction; the context menu
		// returns the same "position" so the copy can find the message.
		intent.putExtra("type", message.getType().ordinal());
		intent.putExtra("position", position);
		intent.putExtra("direct", message.direct);
		startActivityForResult(intent, REQUEST_CONTEXT_MENU);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GROUP_SET) {
			// RESULT_OK: the group was dissolved or left.
			if (resultCode == RESULT_OK) {
				finish();
			} else {
				// Otherwise the settings screen may have renamed the group, so the title and the
				// messages are read again.
				showTitle();
				refreshMessages();
			}
		} else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
			// The image grid returns the picked file under "path".
			send(EMMessage.Type.IMAGE, new ImageMessageBody(new File(data.getStringExtra("path"))));
		} else if (requestCode == REQUEST_CONTEXT_MENU && resultCode == 1 && data != null) {
			// 1 = copy
			int position = data.getIntExtra("position", -1);
			// Checking the range and the body type keeps the copy from failing if the list changed
			// while the menu was open or the message is not text.
			if (position >= 0 && position < adapter.getCount()
					&& adapter.getItem(position).getBody() instanceof TextMessageBody) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null,
						((TextMessageBody) adapter.getItem(position).getBody()).getMessage()));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Another chat brought to the top replaces this one; the same chat just reloads.
		String chatId = intent.getStringExtra("userId");
		// A new intent without a "userId" counts as the same chat and just reloads.
		if (chatId != null && !chatId.equals(toChatUsername)) {
			finish();
			// This screen finishes first and the intent starts a fresh chat screen, which then
			// sets up the other conversation from scratch.
			startActivity(intent);
			return;
		}
		super.onNewIntent(intent);
		refreshMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard keeps refreshMessages from running before the adapter and the conversation
		// exist.
		if (adapter != null && conversation != null) {
			refreshMessages();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentInstance == this) {
			currentInstance = null;
		}
	}

	/** Rows of the conversation: own messages on the right, others on the left. */
	private static class MessageAdapter extends ArrayAdapter<EMMessage> {

		MessageAdapter(Context context) {
			super(context, 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, including the
			// picture's visibility, so no row keeps another message's content.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_chat_message, null);
			}
			EMMessage message = getItem(position);
			LinearLayout rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_message);
			TextView timeText = (TextView) convertView.findViewById(R.id.tv_chat_time);
			TextView contentText = (TextView) convertView.findViewById(R.id.tv_chat_content);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_chat_image);
			imageView.setVisibility(message.getBody() instanceof ImageMessageBody ? View.VISIBLE : View.GONE);
			// Sent messages line up at the end and received ones at the start.
			rowLayout.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
			timeText.setText(DateFormats.DATE_TIME.format(new Date(message.getMsgTime())));
			if (message.getBody() instanceof TextMessageBody) {
				contentText.setText(((TextMessageBody) message.getBody()).getMessage());
			} else if (message.getBody() instanceof ImageMessageBody) {
				contentText.setText(((ImageMessageBody) message.getBody()).getFileName());
				imageView.setImageBitmap(BitmapFactory.decodeFile(((ImageMessageBody) message.getBody()).getLocalUrl()));
			} else {
				contentText.setText(R.string.message_not_supported);
			}
			return convertView;
		}
	}
}
