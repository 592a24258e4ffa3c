/*
 * Lets the user pick colleagues from a list loaded from the server, then either returns the chosen
 * IDs to the caller or forwards one chat message to them. initData reads intent extras that build
 * an exclusion list, set the check mode and preselect entries. onRefresh asks BillApi for
 * colleagues, and onSuccess2 passes the result through filterUsers into the adapter. save and the
 * search screen's result either finish with a "newmembers" array or, in forward mode, confirm in a
 * dialog and call forwardMessage for each target. forwardMessage stores the target in the shared
 * conversation field, which each send method then appends to, so it must be set before any send.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.yodoo.crec.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CheckableAdapter;
import net.quanotec.app.yodoosaas.adapter.ContactAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ActivityUtils2;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.ImagePathUtils;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Sidebar;

/**
 * 选人
 */
public class ChooseColleaguesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		TextWatcher, View.OnClickListener, HttpRequest.ResultCallback {
	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * IDs that never count as checked. initData fills it from the group's members, the
	 * "newmembers" extra, the current user (unless self-selection is allowed) and the
	 * "signOutSide" extra.
	 */
	private List<String> existingMembers;
	/**
	 * Set true only when no "groupId" extra is given.
	 */
	protected boolean isCreatingGroup; // 是否创建群组
	private View emptyView;
	private LinearLayout userContainer;
	private Button saveButton;
	private ChooseHeaderView filterPanel;
	/**
	 * When non-null, save returns the selected IDs directly, even if a forward message ID is also
	 * present.
	 */
	private String[] signOutsideUsers;// 签到外勤人员
	/**
	 * A non-empty value switches the screen into forward mode: save sends the message instead of
	 * returning IDs.
	 */
	private String forwardMsgId;// 要转发的消息ID
	private boolean canSelectSelf;// 是否可以选择当前用户
	private View searchButton;
	private boolean showClean;
	private boolean showCurrent;
	private boolean checkSelect;
	private Button cleanButton;
	private String orgCode;
	/**
	 * Preselected IDs from the "chose_check" extra. While set, the save button is enabled only
	 * when more than one ID is checked.
	 */
	private String[] checkedMembers;

	@Override
	public void onSuccess2(Object result) {
		// The raw list is handed to showUsers, which reads each element as a User, filters and
		// sorts it, then replaces the adapter contents.
		showUsers((List) result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_colleagues);
	}

	@Override
	public void initView(Bundle savedInstance) {
		// Inflated without a parent. initData attaches it as a list header except in the search
		// subclass.
		searchButton = View.inflate(this, R.layout.view_search_button, null);
		listView = (ListView) findViewById(R.id.lv_contact);
		userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		saveButton = (Button) findViewById(R.id.btn_save);
		// initData adds to this list, so it relies on this assignment having run first.
		existingMembers = new ArrayList<String>();
		cleanButton = (Button) findViewById(R.id.btn_clean_user);
	}

	@Override
	public void initData(Bundle savedInstance) {
		String title = getString(R.string.title_choose_colleagues);
		// The "title" extra overrides the default title when present.
		setTitle(getIntentBundle().getString("title", title));
		getTitleView().setCompoundDrawables(null, null, null, null);
		setBackTitleRes(R.string.btn_cancel);
		Bundle bundle = getIntentBundle();
		String groupId = bundle.getString("groupId");
		// The key is spelled "signleChecked" as it stands, and callers must use that exact key.
		final boolean singleChecked = bundle.getBoolean("signleChecked", false);
		canSelectSelf = bundle.getBoolean("canSelectedSelf", false);
		forwardMsgId = bundle.getString("forward_msg_id");
		showClean = bundle.getBoolean("showClean", false);
		showCurrent = bundle.getBoolean("showCurrent", false);
		checkSelect = bundle.getBoolean("checkselect", false);
		orgCode = bundle.getString("orgCode");
		if (!(this instanceof SearchColleaguesActivity)) {
			listView.addHeaderView(searchButton, null, false);
		}
		// Without a group ID the screen creates a group. Otherwise the group's current members go
		// into the exclusion list so they cannot be picked again.
		if (groupId == null) { // 新建群组
			isCreatingGroup = true;
		} else { // 增加group成员
			Group group = GroupDao2.getInstance(currentActivity).getGroup(groupId);
			existingMembers.addAll(group.getUserIms());
		}

		String[] arrays = getIntentBundle().getStringArray("newmembers");
		if (arrays != null) {
			existingMembers.addAll(Arrays.asList(arrays));
		}
		// Unless self-selection is allowed, the current user is excluded from the checked IDs.
		if (!canSelectSelf) {
			existingMembers.add(UserDao2.getInstance(this).getCurrentUserId());
		}
		signOutsideUsers = getIntentBundle().getStringArray("signOutSide");
		if (signOutsideUsers != null) {
			existingMembers.addAll(Arrays.asList(signOutsideUsers));
		}
		
		// After each check change, the button label shows the count. Three enable rules then run
		// in order, and a later rule overrides an earlier one: single mode needs at least 1,
		// preselected members need at least 2, showClean needs at least 1. Example: single mode
		// with "chose_check" and one item checked is first enabled, then disabled.
		adapter = new ContactAdapter(this, R.layout.row_contact_with_checkbox, existingMembers) {
			@Override
			public void onCheckedChanged() {
				List<String> checkedIds = getCheckedIds();
				int checkCount = checkedIds.size();
				saveButton.setText(checkCount == 0 ? getString(R.string.btn_sure) : getString(
						R.string.btn_sure_, String.valueOf(checkCount)));
				if (singleChecked) {
					saveButton.setEnabled(checkCount > 0);
				}
				// 已选中人员大于1
				if (checkedMembers != null) {
					saveButton.setEnabled(checkCount > 1);
				}
				ActivityUtils.showSelectedUsers(ChooseColleaguesActivity.this, userContainer, checkedIds);
				// The clear button is visible only when showClean is set and something is checked.
				cleanButton.setVisibility(checkCount > 0 && showClean ? View.VISIBLE : View.GONE);
				if (showClean) {
					saveButton.setEnabled(checkCount > 0 ? true : false);
				}
			}
		};
		adapter.setSingleChecked(singleChecked);
		// Forward mode is on exactly when a forward message ID was supplied.
		adapter.setForwardMode(!TextUtils.isEmpty(forwardMsgId));
		adapter.setCheckSelect(checkSelect);
		listView.setAdapter(adapter);
		String[] oldMembers = getIntentBundle().getStringArray("oldmembers");
		if (oldMembers != null) {
			adapter.setOldMembers(oldMembers);
		}
		checkedMembers = getIntentBundle().getStringArray("chose_check");
		if (checkedMembers != null) {
			adapter.setCheckedMembers(checkedMembers);
		}
		Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
		if (sidebar != null) {
			sidebar.setVisibility(View.GONE);
		}
		// In single mode the button starts disabled until something is checked.
		saveButton.setEnabled(!singleChecked);
		// Starts the first colleague load. The list is filled later by onSuccess2.
		onRefresh();

	}

	@Override
	public void initListener(Bundle savedInstance) {
		searchButton.setOnClickListener(this);
	}

	public void save(View view) {
		List<String> checkedIds = getCheckedIds();
		final String[] ids = checkedIds.toArray(new String[checkedIds.size()]);
		// This path needs at least one selection. With none, control falls through to the branches
		// below. Without a forward ID, that returns an empty "newmembers" array.
		if (signOutsideUsers != null && ids.length > 0) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", ids);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		if (TextUtils.isEmpty(forwardMsgId)) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", ids);
			setResult(RESULT_OK, intent);
			finish();
		} else if (ids.length > 0) {
			IOSDialog dialog = new IOSDialog(currentActivity);
			dialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Each selected ID is forwarded as a one-to-one chat, type 1.
					for (String s : ids) {
						logDebug((Object) ("tousername====" + s));
						forwardMessage(forwardMsgId, s, 1);
					}
					finish();
				}
			});
			dialog.setNegativeButton(R.string.btn_false, null);
			dialog.setTitle(R.string.lable_confirm_forword_to);
			// The dialog names only the first selected user, by remark.
			dialog.setMessage(UserDao2.getInstance(currentActivity).getUser(ids[0]).getRemark());
			dialog.show();
		}
	}

	public void cleanuser(View view) {
		adapter.clearChecked();
	}

	@Override
	public void onRefresh() {
		// Results arrive through onSuccess2 on success or onError2 on failure.
		BillApi.getInstance(currentActivity).getColleagues(orgCode, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Filters the adapter by the typed text. The panel is flagged only if a subclass supplied
		// one through setFilterPanel.
		adapter.getFilter().filter(editable);
		if (filterPanel != null) {
			filterPanel.setFiltering(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 63 is the request code onClick uses to open SearchColleaguesActivity. Without forward
		// mode, the picked IDs are returned to this screen's caller unchanged.
		if (data != null && resultCode == RESULT_OK && requestCode == 63) {
			final String[] ids = ContactPicker.getSelectedIds(data);
			if (TextUtils.isEmpty(forwardMsgId)) {
				adapter.setOldMembers(ids);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("newmembers", ids);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				IOSDialog dialog = new IOSDialog(currentActivity);
				dialog.setPositiveButton(R.string.btn_true, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Here every returned ID is forwarded with type 2, a group chat, and the
						// dialog shows the group name of the first ID.
						for (String s : ids) {
							logDebug((Object) ("group id====" + s));
							forwardMessage(forwardMsgId, s, 2);
						}
						finish();
					}
				});
				dialog.setNegativeButton(R.string.btn_false, null);
				dialog.setTitle(R.string.lable_confirm_forword_to);
				dialog.setMessage(GroupDao2.getInstance(currentActivity).getGroup(ids[0]).getGroupName());
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The current checks are written into the intent bundle as "oldmembers". That bundle is
		// passed on, so the search screen's initData preselects them.
		if (id == R.id.fl_search) {
			Bundle bundle = getIntentBundle();
			List<String> list = getCheckedIds();
			if (list != null) {
				String[] array = list.toArray(new String[list.size()]);
				bundle.putStringArray("oldmembers", array);
			}
			openActivityForResult(SearchColleaguesActivity.class, getIntentBundle(), 63);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public CheckableAdapter getAdapter() {
		return adapter;
	}

	public void showUsers(List<User> users) {
		setUsers(filterUsers(users));
	}

	@Override
	public void onError2(int code, String error) {
		// On failure the list keeps its previous contents, and only the empty view is updated.
		updateEmptyView();
	}

	public void setUsers(Collection<User> users) {
		// Replaces the adapter's contents instead of appending to them.
		adapter.clear();
		adapter.addAll(users);
		updateEmptyView();
	}

	/**
	 * Drops the entry whose ID is "item_groups" and, unless self-selection is allowed, the
	 * logged-in user. showCurrent keeps both anyway. Example: canSelectSelf false and showCurrent
	 * false removes the current user, while showCurrent true keeps them.
	 */
	public List<User> filterUsers(List<User> users) {
		List<User> filterUsers = new ArrayList<User>();
		User user = YodooApplication.getInstance().getLoginUser();
		for (User u : users) {
			String easemobId = u.getEasemobId();
			if (easemobId.equals("item_groups")
					|| (!canSelectSelf && easemobId.equals(user.getEasemobId()))) {
				if (showCurrent) {
					filterUsers.add(u);
				}
			} else {
				filterUsers.add(u);
			}
		}
		// Collections.sort is stable, so users within one department keep the order in which the
		// server returned them.
		Collections.sort(filterUsers, new Comparator<User>() {
			@Override
			public int compare(User u1, User u2) {
				String d1 = u1.getDepartment();
				String d2 = u2.getDepartment();
				String label = getString(R.string.lable_lately);
				d1 = TextUtils.isEmpty(d1) || d1.equals(label) ? "" : d1;
				d2 = TextUtils.isEmpty(d2) || d2.equals(label) ? "" : d2;
				// Users are ordered by normalized department name, so each department's users sit
				// together. Empty departments and the "lately" label both normalize to "", so they
				// count as equal here and come first.
				return d1.compareTo(d2);
			}
		});
		return filterUsers;
	}

	/**
	 * 获取选中的ID
	 */
	private List<String> getCheckedIds() {
		// The search subclass asks the adapter for its selected IDs, and a null result becomes an
		// empty list.
		if (this instanceof SearchColleaguesActivity) {
			List<String> checkedUsers = adapter.getSelectedIds();
			return checkedUsers == null ? new ArrayList<String>() : checkedUsers;
		} else {
			List<String> checkedUsers = new ArrayList<String>();
			// Walks the checked flags by index, skipping excluded IDs and duplicates. Example:
			// items A, B, A with flags true, false, true give [A], or [] if A is in
			// existingMembers.
			for (int i = 0, count = adapter.checkedStates.length; i < count; i++) {
				User user = adapter.getItem(i);
				String easemobId = user.getEasemobId();
				if (existingMembers.contains(easemobId)) {
					continue;
				}
				if (adapter.checkedStates[i] && !checkedUsers.contains(easemobId)) {
					checkedUsers.add(easemobId);
				}
			}
			return checkedUsers;
		}
	}

	private void updateEmptyView() {
		// Does nothing while emptyView is null. Otherwise it shows the view only when the adapter
		// is empty.
		if (emptyView != null) {
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The target conversation shared with every send method. forwardMessage sets it before
	 * sending, and the download callbacks restore it.
	 */
	private EMConversation conversation;

	/**
	 * Type 1 selects a one-to-one chat, 2 a group chat and 3 a chat room. Any other value leaves
	 * the previous conversation in place. The message is looked up by ID, and its contents are
	 * sent again as a new message.
	 */
	protected void forwardMessage(String forward_msg_id, final String toUserName, int type) {
		if (type == 1) {
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.Chat);
		} else if (type == 2) {
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.GroupChat);
		} else if (type == 3) {
			conversation = EMChatManager.getInstance().getConversationByType(toUserName,
					EMConversation.EMConversationType.ChatRoom);
		}
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		switch (forward_msg.getType()) {
		case TXT:
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			// The isIndiana flag of the original message is copied into the new text message's
			// attribute.
			boolean isIndiana = ActivityUtils2.isIndiana(forward_msg);
			sendTextMessage(content, isIndiana, toUserName, type);
			break;
		case IMAGE:
			ImageMessageBody imgBody = (ImageMessageBody) forward_msg.getBody();
			final int chatType = type;
			// 要转发图片为本地图片
			if (!TextUtils.isEmpty(imgBody.getLocalUrl())
					&& new File(imgBody.getLocalUrl()).exists()) {
				sendImageMessage(imgBody.getLocalUrl(), false, toUserName, chatType);
				// 要转发图片为yodoo file共享文件中图片
			} else if (!TextUtils.isEmpty(imgBody.getLocalUrl())
					&& new File(ImagePreviewActivity.imageDir + "/"
							+ getImageFileName(imgBody.getLocalUrl())).exists()) {
				sendImageMessage(ImagePreviewActivity.imageDir + "/"
						+ getImageFileName(imgBody.getLocalUrl()), false, toUserName, chatType);
			} else {
				// 要转发图片为服务器图片
				String remoteUrl = imgBody.getRemoteUrl();
				if (TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(imgBody.getLocalUrl())) {
					sendImageMessage(ImagePathUtils.getLocalPath(imgBody.getLocalUrl()), false,
							toUserName, chatType);
				} else {
					final String localPath = getImageDownloadPath(remoteUrl);
					final String localUrl = imgBody.getLocalUrl();
					String secret = imgBody.getSecret();
					Map<String, String> maps = new HashMap<String, String>();
					// The share-secret header is sent only when the body has a secret.
					if (!TextUtils.isEmpty(secret)) {
						maps.put("share-secret", secret);
					}
					// The target is captured now because later forwardMessage calls in the
					// caller's loop overwrite the field before the download finishes. The
					// callbacks restore it before sending.
					final EMConversation targetConversation = conversation;
					EMCallBack emCallBack = new EMCallBack() {

						@Override
						public void onSuccess() {
							// The download callback runs off the UI thread, so sending and toasts
							// are posted back to it.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									conversation = targetConversation;
									sendImageMessage(localPath, false, toUserName, chatType);
								}
							});
						}

						@Override
						public void onError(int code, String message) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// If the download fails and there is no local URL, the user is
									// told the picture cannot be found. Otherwise the local path
									// is used as a fallback.
									if (TextUtils.isEmpty(localUrl)) {
										showToast(R.string.cant_find_pictures);
									} else {
										conversation = targetConversation;
										sendImageMessage(ImagePathUtils.getLocalPath(localUrl),
												false, toUserName, chatType);
									}
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}
					};
					EMChatManager.getInstance().downloadFile(remoteUrl, localPath, maps, emCallBack);
				}
			}
			break;
		case LOCATION:
			LocationMessageBody locBody = (LocationMessageBody) forward_msg.getBody();
			String address = locBody.getAddress();
			sendLocationMessage(locBody.getLatitude(), locBody.getLongitude(), "", address,
					toUserName, type);
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) forward_msg.getBody();
			// Messages this user sent are forwarded from their local file. Received ones are
			// forwarded only when their status is SUCCESS and the file exists.
			if (forward_msg.direct == EMMessage.Direct.SEND) {
				// 直接发送本地语音
				sendVoiceMessage(voiceBody.getLocalUrl(), voiceBody.getFileName(),
						String.valueOf(voiceBody.getLength()), false, toUserName, type);
			} else {
				// received messages
				if (forward_msg.status == EMMessage.Status.SUCCESS) {
					File isnExitsFile = new File(voiceBody.getLocalUrl());
					if (isnExitsFile.exists() && isnExitsFile.isFile()) {
						sendVoiceMessage(voiceBody.getLocalUrl(), voiceBody.getFileName(),
								String.valueOf(voiceBody.getLength()), false, toUserName, type);
					} else {
						// 消息加载失败
						showToast(R.string.File_does_not_exist);
					}
				} else {
					// 消息加载失败
					showToast(R.string.File_does_not_exist);
				}
			}

			break;
		case FILE: // 普通文件消息
			FileMessageBody fileMessageBody = (FileMessageBody) forward_msg.getBody();
			final String filePath = fileMessageBody.getLocalUrl();
			// First tries the message's local path, then the file name under
			// EnclosurePreviewActivity.downloadDir. If neither exists, a toast is shown.
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				sendFileMessage(Uri.fromFile(new File(filePath)), toUserName, type);
			} else {
				String filePath2 = EnclosurePreviewActivity.downloadDir + "/"
						+ fileMessageBody.getFileName();
				File file2 = new File(filePath2);
				if (file2.exists()) {
					sendFileMessage(Uri.fromFile(file2), toUserName, type);
				} else {
					showToast(R.string.File_does_not_exist);
				}
			}
			break;
		default:
			break;
		}
		// If the original message belonged to a chat room, that room, from the message's getTo, is
		// left after forwarding.
		if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
			EMChatManager.getInstance().leaveChatRoom(forward_msg.getTo());
		}
	}

	/**
	 * 获取图片名称
	 */
	private String getImageFileName(String imageUrl) {
		String fileName;
		String[] str;
		// A path containing a space yields its second token. Otherwise the text after the last
		// slash is used, and ".jpg" is added when there is no dot. Example: "/a/b/pic" gives
		// "pic.jpg".
		if (!TextUtils.isEmpty(imageUrl) && (str = imageUrl.split(" ")).length > 1) {
			fileName = str[1];
		} else {
			fileName = imageUrl.subSequence(imageUrl.lastIndexOf("/") + 1, imageUrl.length())
					.toString();
		}
		if (!fileName.contains("."))
			fileName += ".jpg";
		return fileName;
	}

	public String getImageDownloadPath(String remoteUrl) {
		// Both branches give the same result, because lastIndexOf returns -1 without a slash and
		// substring(0) keeps the whole string. Example: ".../chatfiles/abc" maps to the SDK image
		// directory plus "/abc".
		if (remoteUrl.contains("/")) {
			String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
			return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + imageName;
		} else {
			return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	@SuppressLint("NewApi")
	public void sendTextMessage(String content, boolean isIndiana, String toUserName,
			int chatType) {
		// Empty content is skipped silently. Type 1 keeps the SDK's default chat type, and the
		// same mapping is repeated in each send method.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Each outgoing message gets a fresh random "msgId" attribute.
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		if (isIndiana) {
			message.setAttribute("indiana", true);
		}
		message.addBody(new TextMessageBody(content));
		// Sets the recipient: a user ID or a group ID, depending on the chat type.
		message.setReceipt(toUserName);
		logDebug((Object) ("toUserName==" + toUserName));
		// The message is added to the shared conversation before sending. A send failure is only
		// printed, so the message stays in the conversation.
		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片
	 */
	public void sendImageMessage(String imagePath, boolean isOriginalImg, String toUserName,
			int chatType) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		message.setReceipt(toUserName);
		// Every caller in this class passes false, so the original image is never requested.
		ImageMessageBody body = new ImageMessageBody(new File(imagePath));
		body.setSendOriginalImage(isOriginalImg);
		message.addBody(body);
		conversation.addMessage(message);

		try {
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送位置信息
	 */
	private void sendLocationMessage(double latitude, double longitude, String imagePath,
			String locationAddress, String toUserName, int chatType) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		message.setAttribute("msgId", UUID.randomUUID().toString());
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(toUserName);
		conversation.addMessage(message);
		// send message
		try {
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件
	 */
	private void sendFileMessage(Uri uri, String toUserName, int chatType) {
		// Resolves the URI to a file path. An unresolved path or a missing file shows the "does
		// not exist" toast at the end.
		String filePath = FileUtils2.PathResolver.getPath(currentActivity, uri);
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// 创建一个文件消息
				if (file.length() > 10 * 1024 * 1024) {
					showToast((CharSequence) getResources().getString(R.string.The_file_is_not_greater_than_10_m));
					return;
				}
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
				message.setAttribute("msgId", UUID.randomUUID().toString());
				if (chatType == 2) {
					message.setChatType(EMMessage.ChatType.GroupChat);
				} else if (chatType == 3) {
					message.setChatType(EMMessage.ChatType.ChatRoom);
				}
				// 设置接收人
				message.setReceipt(toUserName);
				// add message body
				NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
				message.addBody(body);
				conversation.addMessage(message);
				// send message
				try {
					EMChatManager.getInstance().sendMessage(message);
					EMChatManager.getInstance().saveMessage(message);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}

				// Returns here so the "does not exist" toast below runs only on failure.
				return;
			}
		}
		showToast(R.string.File_does_not_exist);
	}

	/**
	 * 发送语音
	 */
	private void sendVoiceMessage(String filePath, String fileName, String length,
			boolean isResend, String toUserName, int chatType) {
		// A missing voice file returns without any toast.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			message.setAttribute("msgId", UUID.randomUUID().toString());
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			} else if (chatType == 3) {
				message.setChatType(EMMessage.ChatType.ChatRoom);
			}
			message.setReceipt(toUserName);
			// The length arrives as text and is parsed back to an int. A parse failure is caught
			// by the broad catch below, and the message is not sent.
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message);
			EMChatManager.getInstance().saveMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses supply the panel that afterTextChanged flags while filtering.
	 */
	protected void setFilterPanel(ChooseHeaderView filterPanel) {
		this.filterPanel = filterPanel;
	}

}
