/*
 * Lists work messages fetched page by page from WorkMessageController, either all types together
 * or one type taken from the intent. With no type, the screen is a summary: it loads up to 100
 * rows and always shows a row for each of the types 0, 1 and 2. Tapping a row there opens another
 * instance of this activity filtered to that type. With a type, it loads 10 rows per page, allows
 * swipe-to-delete, and tapping a row opens the bill detail. refresh loads page 1 and replaces the
 * list, loadMore appends the next page, and results return through onSuccess2 or onError2. From
 * onResume until onDestroy it listens for WORKS command messages from the chat SDK and reloads
 * when one arrives.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.adapter.WorkMessageAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.MessageApi;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.ConversationController;
import net.quanotec.app.yodoosaas.controller.WorkMessageController;
import net.quanotec.app.yodoosaas.entity.WorkMessage;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class WorkMessageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, EMEventListener,
		SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.ResultCallback,
		SwipRefreshListView.RefreshListener, SwipRefreshListView.LoadMoreListener {

	@ViewInject(R.id.lv_message)
	private SwipRefreshListView listView;
	@ViewInject(R.id.view_none_cost)
	private View emptyView;
	@ViewInject(R.id.refresh_message)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.btn_record)
	private Button recordButton;
	@ViewInject(R.id.tv_prompt)
	private TextView promptText;
	private View searchHeader;
	private TextView searchButton;

	/**
	 * Only new command messages are delivered to onEvent.
	 */
	static final public EMNotifierEvent.Event NEW_CMD_EVENTS[] = {
			EMNotifierEvent.Event.EventNewCMDMessage };
	private WorkMessageAdapter adapter;
	/**
	 * Null means all types; it is boxed so that it can hold null.
	 */
	private Integer workMessageType;
	/**
	 * This is the 1-based page of the last request. showMessages and onError2 compare it to 1 to
	 * choose between replacing and appending.
	 */
	private int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_message);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		searchHeader = View.inflate(this, R.layout.view_search_button, null);
		searchButton = (TextView) searchHeader.findViewById(R.id.btn_search);
		adapter = new WorkMessageAdapter(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		// Pull-to-refresh on the outer layout is off, and the list view's own refresh is used
		// instead.
		refreshLayout.setEnabled(false);
		workMessageType = getIntentBundle().getInt(
				"workMessageType", -1);
		// -1 is the default for a missing key and is mapped to null, meaning all types.
		workMessageType = workMessageType == -1 ? null : workMessageType;
		adapter.setWorkMessageType(workMessageType);
		WorkMessageController messageController = WorkMessageController.getInstance(this);
		setTitle(workMessageType == null ? R.string.title_work_message
				: messageController.getTypeTitle(workMessageType));
		if (workMessageType == null) {
			messageController.clearAllUnread();
			listView.setPageSize(100);
		} else {
			messageController.clearUnreadByType(workMessageType);
			listView.setPageSize(10);
		}
		listView.setRefreshable(true);
		listView.setEnabled(true);
		recordButton.setVisibility(View.GONE);
		promptText.setText(R.string.lable_none_work_message);
		// The header cannot be selected as a list item, but its click listener is set in
		// initListener. Because of the header, onItemClick reads rows through the parent so that
		// positions line up.
		listView.addHeaderView(searchHeader, null, false);
		listView.setAdapter(adapter);
		listView.setRefreshViewBackground(getResources().getColor(
				R.color.def_background));
		// Before the first load this adds the summary placeholders, or shows the empty view in
		// single-type mode.
		updateEmptyView(0);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// The delete menu is only created when a type is chosen, so summary rows cannot be swiped
		// away.
		if (workMessageType != null) {
			listView.setMenuCreator(this);
		}
		listView.setOnMenuItemClickListener(this);
		searchHeader.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
	}

	/**
	 * 处理透传消息
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// These casts rely on the event being a command message, which is the only event
		// registered in NEW_CMD_EVENTS.
		EMMessage message = (EMMessage) event.getData();
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		String action = cmdMsgBody.action;
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals("WORKS")) {
			WorkMessageController workMessageController = WorkMessageController
					.getInstance(this);
			// After the message is processed, the unread counts matching this screen's filter are
			// cleared.
			ConversationController.handleCmdMessage(currentActivity, message);
			if (workMessageType == null) {
				workMessageController.clearAllUnread();
			} else {
				workMessageController.clearUnreadByType(workMessageType);
			}

			// refresh is posted to the UI thread so that the reload starts there, whatever thread
			// delivered the event.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this,
				NEW_CMD_EVENTS);
		// Page 1 is reloaded on every resume, so coming back from a detail screen shows the
		// current read state.
		refresh();
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the search header has this listener, so any click opens the work-message search.
		Bundle bundle = new Bundle();
		bundle.putSerializable("content_type", SearchActivity.ContentType.Work);
		openActivity(SearchActivity.class, bundle);
	}

	@Override
	public void createMenu(SwipeMenu menu) {
		Resources resources = getResources();
		SwipeMenuItem openItem = new SwipeMenuItem(this);
		// There is a single delete button, so onMenuItemClick does not check index.
		openItem.setBackground(ColorResources.DELETE_BACKGROUND);
		openItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
		openItem.setTitleColor(Color.WHITE);
		openItem.setTitle(R.string.btn_delete);
		openItem.setTitleSize(16);
		menu.addMenuItem(openItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu,
			int index) {
		// Deletes the swiped message through the controller and reloads page 1 from the callback;
		// the response text is not examined.
		final WorkMessage messageSummary = adapter.getItem(position);
		String id = messageSummary.getId();
		WorkMessageController.getInstance(currentActivity).clearMessage(id,
				new MessageApi.ResponseCallback() {

					@Override
					public void onResult(Object response) {
						String r = (String) response;
						handleResult(r);
					}

					public void handleResult(String r) {
						refresh();
					}

				});
		return false;
	}

	@Override
	public void onSuccess2(Object result) {
		// This cast relies on loadMessages delivering a List<WorkMessage>.
		showMessages((List<WorkMessage>) result);
	}

	public void showMessages(List<WorkMessage> messages) {
		// Page 1 replaces the list and later pages append to it.
		if (pageIndex == 1) {
			adapter.clear();
		}
		adapter.addAll(messages);
		listView.onLoadFinished(messages.size());
		// In summary mode, an empty result makes updateEmptyView clear the list and add the three
		// placeholder rows.
		updateEmptyView(adapter.getCount());
		if (workMessageType == null) {
			List<Integer> types = new ArrayList<Integer>();
			for (WorkMessage workMessage : messages) {
				types.add(workMessage.getType());
			}
			// In summary mode, each of the types 0, 1 and 2 keeps a row. For example, if this page
			// returns only types 0 and 2, a placeholder WorkMessage(1) is appended after them.
			// Types are gathered from this page only.
			if (types.size() > 0) {
				if (!types.contains(0)) {
					adapter.add(new WorkMessage(0));
				}
				if (!types.contains(1)) {
					adapter.add(new WorkMessage(1));
				}
				if (!types.contains(2)) {
					adapter.add(new WorkMessage(2));
				}
			}
		}
	}

	@Override
	public void onError2(int statusCode, String result) {
		// On failure, page 1 empties the list, while a later page keeps what is already shown.
		if (pageIndex == 1) {
			adapter.clear();
		}
		listView.onLoadFinished(0);
		updateEmptyView(adapter.getCount());
	}

	@Override
	public void loadMore() {
		// The page number advances before the request, and onError2 leaves it advanced.
		pageIndex++;
		WorkMessageController.getInstance(this).loadMessages(workMessageType, pageIndex,
				listView.getPageSize(), this);
	}

	@Override
	public void refresh() {
		pageIndex = 1;
		WorkMessageController.getInstance(this).loadMessages(workMessageType, pageIndex,
				listView.getPageSize(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WorkMessage item = (WorkMessage) parent.getItemAtPosition(position);
		logDebug("item createBy==" + item.getCreatedBy());
		String messageId = item.getId();
		int telegramType = item.getType();
		int category = item.getCategory();
		// Placeholder rows have no id and summary rows stand for a whole type, so unread is
		// cleared by type. Otherwise only this message is cleared.
		if (TextUtils.isEmpty(messageId) || workMessageType == null) {
			WorkMessageController.getInstance(this).clearUnreadByType(
					telegramType);
		} else {
			WorkMessageController.getInstance(this).clearUnreadById(messageId);
		}
		adapter.notifyDataSetChanged();
		// The summary screen opens this same activity filtered to the tapped type; msgId may be
		// null or empty for a placeholder.
		if (workMessageType == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("workMessageType", telegramType);
			bundle.putString("msgId", messageId);
			openActivity(WorkMessageActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("msgId", messageId);
			/** 跳转到审批界面 **/
			BaseBillDetailActivity.LookType lookType = BaseBillDetailActivity.LookType.COMMON;
			bundle.putInt("workMessageType", telegramType);
			// Type 0 opens in APPROVAL mode with a fresh bundle, which drops msgId and
			// workMessageType. That bundle carries an informed status when subType is 2 and a
			// waiting-approval status otherwise. Other types are marked read and open in COMMON
			// mode with the original bundle.
			if (workMessageType == 0) {
				bundle = new Bundle();
				if (item.getSubType() == 2) {
					bundle.putSerializable("status", BillStatus.STATUS_INFORM);
				} else {
					bundle.putSerializable("status",
							BillStatus.STATUS_WAIT_APPROVAL);
				}
				lookType = BaseBillDetailActivity.LookType.APPROVAL;
			} else {
				markAsRead(item);
			}
			BillCateController.getInstance(this).openBillDetail(this, category,
					item.getIndex(), item.getUpdatedOn(), item.getCreatedBy(),
					item.getApprovalStatus(), lookType, bundle);
		}
	}

	/**
	 * Marks one message read through the controller and reloads page 1 when the reply arrives; the
	 * reply text is ignored.
	 */
	private void markAsRead(final WorkMessage item) {
		String messageId = item.getId();
		WorkMessageController.getInstance(currentActivity).markAsRead(messageId,
				new MessageApi.ResponseCallback() {

					@Override
					public void onResult(Object response) {
						String r = (String) response;
						handleResult(r);
					}

					public void handleResult(String r) {
						refresh();
					}

				});
	}

	/**
	 * Adds one placeholder row per type, used when the summary list has nothing.
	 */
	private void addDefaultItems() {
		adapter.clear();
		adapter.add(new WorkMessage(0));
		adapter.add(new WorkMessage(1));
		adapter.add(new WorkMessage(2));
	}

	/**
	 * In summary mode the empty view is never shown, because an empty list is filled with
	 * placeholders instead. In single-type mode the empty view is shown only when the count is
	 * zero.
	 */
	private void updateEmptyView(int count) {
		if (workMessageType == null) {
			emptyView.setVisibility(View.GONE);
			if (count == 0) {
				addDefaultItems();
			}
		} else {
			if (count == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

}
