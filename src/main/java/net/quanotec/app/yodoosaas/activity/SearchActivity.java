/*
 * Runs a keyword search over local chat conversations, contacts and work records from the server,
 * either as a combined search or limited to one content type. A background thread first loads
 * messages and contacts into the searchResults cache, and the ready flag blocks searching until it
 * finishes. Each text change then asks the server for work results, or posts null when offline or
 * when the search is limited to messages or contacts. The callback passes the result to a
 * HandlerThread, which merges it into the cache, matches every cached type against the current
 * keyword and builds header and "more" rows. The finished list goes to a main-thread handler that
 * refills the adapter and switches the empty views, while the page counter drives appending of
 * server pages in detail mode.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.SearchResultAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.TravelIconController;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.SearchData.DataType;
import net.quanotec.app.yodoosaas.entity.SearchReport;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.TravelBook;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.Work;
import net.quanotec.app.yodoosaas.util.KeywordHighlighter;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * The activity is its own text watcher, its own touch listener (only to hide the keyboard), click
 * handler for the type tabs, and load-more listener for the pull list.
 */
public class SearchActivity extends BaseActivity implements TextWatcher,
		 View.OnClickListener, View.OnTouchListener, RTPullListView.OnGetMoreListener {

	/**
	 * Assigned in onCreate, so it points at the most recently created instance.
	 */
	public static SearchActivity instance;

	/** 启动搜索的入口类型 */
	private ContentType contentType;
	/** 结果源Tab的布局 */
	private View messageLayout, contactLayout, workLayout;
	/** 搜索框 */
	private EditText searchInput;
	/**
	 * Set to the content prompt only when a specific content type is chosen.
	 */
	private TextView promptText;
	/** 是否已经可以进行搜索 */
	private boolean ready;
	/**
	 * Bound to the looper of searchThread; created in initData only after the thread is started,
	 * so getLooper has a looper to return.
	 */
	private Handler workHandler;
	/** 保存搜索结果的集合，包括异步搜索到的工作内容，建立缓存 */
	private Map<ContentType, List<SearchData>> searchResults = new LinkedHashMap<ContentType, List<SearchData>>();
	/**
	 * Also registered as the list's item click listener in initListener.
	 */
	private SearchResultAdapter resultAdapter;
	private RTPullListView resultList;
	/**
	 * emptyDataView is shown when there are no rows and the box is empty; emptyResultView when
	 * there are no rows for a non-empty keyword.
	 */
	private View emptyResultView, emptyDataView;
	/** 更多搜索结果模式 */
	private boolean detailMode;

	/**
	 * One-based page of server work results: reset to 1 on every text change, raised by onGetMore,
	 * lowered again in loadWorkData when a later page comes back null.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		instance=this;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setCustomView(R.layout.view_search_title_bar);
		View cv = actionBar.getCustomView();
		searchInput = (EditText) cv.findViewById(R.id.et_search);

		resultList = (RTPullListView) findViewById(R.id.lv_search_data);
		emptyDataView = findViewById(R.id.data_none);
		emptyResultView = findViewById(R.id.view_none);
		resultAdapter = new SearchResultAdapter(this);

		promptText = (TextView) findViewById(R.id.tv_prompt);
		messageLayout = findViewById(R.id.ll_message);
		contactLayout = findViewById(R.id.ll_contact);
		workLayout = findViewById(R.id.ll_work);
	}

	/**
	 * 数据初始化、事件监点初始化
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		emptyResultView.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);

		Bundle bundle = getIntentBundle();
		// A missing content_type extra gives null, which means a combined search over all sources.
		detailMode = bundle.getBoolean("is_detail", false);
		contentType = (ContentType) bundle.getSerializable("content_type");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The back button appears only in detail mode.
			actionBar.getCustomView().findViewById(R.id.ib_back)
					.setVisibility(detailMode ? View.VISIBLE : View.GONE);
		}

		resultList.setMoreViewBackgroundResource(R.color.def_background);
		// The detail page size of 20 matches the page size passed to searchWorks in performSearch.
		resultList.setPageSize(detailMode ? 20 : 50);
		resultList.setRefreshable(false);
		resultList.setAdapter(resultAdapter);

		// HandlerThread.getLooper blocks until the started thread has prepared its looper, so
		// start must come first.
		searchThread.start();
		workHandler = new Handler(searchThread.getLooper(), workResultCallback);

		initListener(savedInstanceState);

		// Also starts the background load of local data and applies any search_text extra.
		switchContentType(contentType);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		searchInput.addTextChangedListener(this);

		resultList.setOnTouchListener(this);

		resultList.setOnItemClickListener(resultAdapter);

		emptyDataView.setOnTouchListener(this);

		resultList.setOnGetMoreListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		searchInput.requestFocus();
		String input = getTrimedText(searchInput);
		searchInput.setSelection(input.length());
		// Usually returns early on first show because ready is still false; the background load
		// runs the search again when it completes.
		performSearch(searchInput.getText());
	}

	@Override
	public void onBackClick(View v) {
		finish();
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 设置搜索数据源类型
	 * 
	 * @param type
	 *            null为默认搜索所有内容
	 */
	public void switchContentType(ContentType type) {
		contentType = type;
		// The contact tab is hidden for every type, including null.
		contactLayout.setVisibility(View.GONE);
		int imgResId = R.drawable.draw_search;
		// With a null type the prompt and tab layouts keep their layout defaults and only the
		// generic search icon is set.
		if (contentType != null) {
			promptText.setText(R.string.lable_search_content);
			switch (contentType) {
			case Message:
				messageLayout.setVisibility(View.VISIBLE);
				workLayout.setVisibility(View.GONE);
				imgResId = R.drawable.draw_search_message_small;
				break;
			case Contact:
				messageLayout.setVisibility(View.GONE);
				workLayout.setVisibility(View.GONE);
				imgResId = R.drawable.draw_search_contact_small;
				break;
			default:
				messageLayout.setVisibility(View.GONE);
				workLayout.setVisibility(View.VISIBLE);
				imgResId = R.drawable.draw_search_work_small;
				break;
			}
		}
		Drawable drawable = DrawableUtil.getDrawable(currentActivity, imgResId);
		searchInput.setCompoundDrawables(drawable, null, null, null);
		loadDataInBackground(contentType);
		// The extra is read again on every call; setting text fires afterTextChanged, which runs a
		// search.
		setSearchText(getIntentBundle().getString("search_text"));
	}

	/**
	 * 重新设置搜索文本框内容
	 * 
	 * @param text
	 *            若为空则不变更
	 */
	public void setSearchText(String text) {
		// Null or empty text leaves the box untouched, so no text change event is fired.
		if (!TextUtils.isEmpty(text)) {
			searchInput.setText(text);
		}
	}

	/** ---------- 以下几个TextWatcher、TouchLister的重载方法 ---------- */

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only hides the hint; showing it again is left to resultHandler once the result list is
		// known.
		if (!TextUtils.isEmpty(s)) {
			emptyDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Resetting to page 1 makes putResults replace the cached work lists instead of appending
		// to them.
		page = 1;// 再次搜索恢复页码
		performSearch(s);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		// Returning false lets the list and the empty view still handle the touch for scrolling
		// and item clicks.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning result code 1 closes this screen too; RESULT_OK for request 159
		// repeats the current search.
		if (resultCode == 1) {
			finish();
		} else if (resultCode == RESULT_OK && requestCode == 159) {
			performSearch(searchInput.getText());
		}
	}

	/** 结束搜索线程 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting stops the search looper, and removeMessages drops any work result still queued
		// on it.
		searchThread.quit();
		workHandler.removeMessages(0);
	}

	@Override
	public void onClick(View v) {
		// The keyword is trimmed before it is handed to the detail search.
		String keyword = getTrimedText(searchInput);
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.ib_message:
			bundle = new Bundle();
			bundle.putSerializable("content_type", ContentType.Message);
			break;
		case R.id.ib_contact:
			bundle = new Bundle();
			bundle.putSerializable("content_type", ContentType.Contact);
			break;
		case R.id.ib_work:
			bundle = new Bundle();
			bundle.putSerializable("content_type", ContentType.Work);
			break;
		default:
			break;
		}
		// Only the combined search (null contentType) opens a detail search; inside a typed search
		// the tab clicks do nothing. Request code 0 is used, so onActivityResult reacts here only
		// to result code 1.
		if (bundle != null && contentType == null) {
			if (!TextUtils.isEmpty(keyword)) {
				bundle.putString("search_text", keyword);
			}
			bundle.putBoolean("is_detail", true);
			openActivityForResult(SearchDetailActivity.class, bundle, 0);
		}
	}

	@Override
	public void onGetMore() {
		// If the next page comes back empty, loadWorkData steps page back so the same page is
		// asked for again next time.
		page++;
		performSearch(searchInput.getText());
	}

	/**
	 * 进行搜索
	 * 
	 * @param s
	 *            搜索框内容
	 */
	private void performSearch(Editable s) {
		if (!TextUtils.isEmpty(s)) {
			// Keeps the cursor at the end of the text.
			Selection.setSelection(s, s.length());
		}
		// Nothing is searched while the background load runs; loadDataInBackground searches again
		// once ready is set.
		if (!ready) {
			return;
		}
		// True for null and for Work, Schedule, Report and the other work types; false only for
		// Message and Contact.
		boolean isFullSearch = contentType != ContentType.Message
				&& contentType != ContentType.Contact;
		// A server request is made only when the network is up and the search is combined or
		// work-typed. Message and contact searches, and every offline search, go straight to
		// onSuccess2(null), so only the local cache is matched.
		if (AppUtils2.isNetworkAvailable((Context) currentActivity)
				&& (contentType == null || isFullSearch)) {
			/** 为避免重复搜索联系人或消息，发起网络请求的条件如上 */
			String input = s.toString();
			ApiClient apiClient = ApiClient.getInstance(currentActivity);
			// Detail mode with a type uses the paged request (page, size 20, the type's int
			// value); the combined or summary search makes one unpaged request.
			if (detailMode && contentType != null) {
				apiClient.searchWorks(page, 20, contentType.getValue(),
						input, workRequestCallback);
			} else {
				apiClient.search(input, workRequestCallback);
			}
		} else {
			// A null work result makes loadWorkData store empty work lists on page 1, or append
			// nothing and roll the page back on later pages.
			workRequestCallback.onSuccess2(null);
		}
	}

	/** ----------以下几个搜索最核心的搜索逻辑----------- */

	private HttpRequest.ResultCallback<Work> workRequestCallback = new HttpRequest.ResultCallback<Work>() {

		@Override
		public void onSuccess2(Work result) {
			postWorkResult(result);
		}

		@Override
		public void onError2(int code, String errorMsg) {
			// Errors are handled like an empty result, so the local matches are still shown.
			postWorkResult(null);
		}

	};

	/**
	 * Started in initData and quit in onDestroy; runs workResultCallback for every posted work
	 * result.
	 */
	private HandlerThread searchThread = new HandlerThread("SearchThread");

	/**
	 * Built without an explicit looper during activity construction, so it handles messages on the
	 * main thread and may touch views.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Skips the UI update once the activity is finishing.
			if (isFinishing()) {
				return false;
			}
			// obj is null when the keyword was empty, which clears the list.
			List<SearchData> results = (List<SearchData>) msg.obj;
			// pos is the number of rows added since the last refresh; for example 20 rows before
			// and 35 after gives 15. It is taken before the adapter is cleared and passed to
			// setPosition after a load-more in detail mode, clamped at 0.
			int pos = (results == null ? 0 : results.size())
					- resultAdapter.getCount();
			resultAdapter.clear();
			if (results != null) {
				resultAdapter.addAll(results);
			}
			boolean isFullSearch = contentType != ContentType.Message
					&& contentType != ContentType.Contact;
			if (detailMode && isFullSearch) {
				resultList.setPosition((pos < 0) ? 0 : pos);
			} else if (detailMode && contentType == ContentType.Contact) {
				resultList.setPosition((pos > 0) ? pos : 0);
			}
			// The two empty views are set only when the list is empty, choosing by whether the
			// trimmed keyword is empty.
			if (resultAdapter.getCount() > 0) {
				if (emptyDataView != null && emptyResultView != null) {
					emptyDataView.setVisibility(View.GONE);
					emptyResultView.setVisibility(View.GONE);
				}
			} else {
				if (emptyDataView != null && emptyResultView != null) {
					if (TextUtils.isEmpty(getTrimedText(searchInput))) {
						emptyDataView.setVisibility(View.VISIBLE);
					} else {
						emptyResultView.setVisibility(View.VISIBLE);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Runs on searchThread, so loading work data and matching keywords do not block the UI thread.
	 */
	private Handler.Callback workResultCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Work work = (Work) msg.obj;
			boolean isFullSearch = contentType != ContentType.Message
					&& contentType != ContentType.Contact;
			// Work data is merged only for combined or work-typed searches; message and contact
			// searches keep the cache as loaded locally.
			if (contentType == null || isFullSearch) {// 综合搜索或工作类搜索时加载工作数据
				loadWorkData(work);
			}

			// The keyword is read when the message is handled, not when the request was sent, so
			// the newest text is the one matched.
			String keyword = getTrimedText(searchInput);// 当前未变更的关键字
			// 搜索或筛选结果
			resultAdapter.setKeyword(keyword);
			List<SearchData> results = collectResults(keyword, contentType);
			// 由handler在主线程刷新数据
			resultHandler.removeMessages(0);
			Message resultMsg = new Message();
			// With an empty keyword obj stays null and the main handler clears the list.
			if (!TextUtils.isEmpty(keyword)) {
				// 有关键字时才传递结果数据，否则清空列表
				resultMsg.obj = results;
			}
			resultHandler.sendMessage(resultMsg);
			return false;
		}
	};

	/**
	 * 把工作搜索结果发送到工作线程中处理，完成后通过Handler统一刷新界面
	 * 
	 * @param work
	 *            工作搜索结果
	 */
	private void postWorkResult(Work work) {
		// Only queued messages are removed; one already being handled on searchThread still
		// finishes.
		workHandler.removeMessages(0);// 仅保持一个查询在线程中执行
		Message message = new Message();
		message.obj = work;
		workHandler.sendMessage(message);// 交由工作线程处理
	}

	/**
	 * 收集已经搜索到的数据
	 */
	private List<SearchData> collectResults(String input, ContentType type) {
		List<SearchData> results = new ArrayList<SearchData>();
		// The keyword is not trimmed here, so input made only of spaces is still matched.
		if (TextUtils.isEmpty(input)) {// 不做trim去空格处理
			return results;
		}
		if (type != null) {// 搜索分类
			// The Work type gathers a section for every cached work type; sections follow the
			// order in which types were first put into the LinkedHashMap.
			if (type == ContentType.Work) {
				for (ContentType t : searchResults.keySet()) {
					if (t != ContentType.Contact && t != ContentType.Message) {
						List<SearchData> list = searchResults.get(t);
						// Matching runs on clones, so header rows and matched rows handed to the
						// adapter are not the cached objects.
						list = copyList(list);
						results.addAll(matchResults(list, input, t));
					}
				}
			} else {// 搜索Tab页
				List<SearchData> list = searchResults.get(type);
				list = copyList(list);
				results.addAll(matchResults(list, input, type));
			}
		} else {// 综合搜索
			// The combined search makes one section per cached type in map order, starting with
			// the Message and Contact lists loaded first.
			for (ContentType t : searchResults.keySet()) {
				if (t == ContentType.Work) {
					continue;
				}
				List<SearchData> list = searchResults.get(t);
				list = copyList(list);
				results.addAll(matchResults(list, input, t));
			}
		}
		return results;
	}

	/**
	 * 复制一个新的集合
	 */
	private List<SearchData> copyList(List<SearchData> list) {
		// A type that was never loaded gives an empty copy instead of null.
		if (list == null) {
			list = new ArrayList<SearchData>();
		}
		int size = list.size();
		List<SearchData> results = new ArrayList<SearchData>(size);
		for (SearchData data : list) {
			results.add(data.clone());
		}
		return results;
	}

	/**
	 * 关键字匹配数据，并生成该类型的分组结果
	 */
	private List<SearchData> matchResults(List<SearchData> list, String input,
			ContentType type) {
		// titleMatchList holds at most 3 rows outside detail mode. msgMatchList can reach 4, which
		// is only used in buildSections to decide whether a More row is needed.
		List<SearchData> titleMatchList = new ArrayList<SearchData>();// 展示的匹配数据
		List<SearchData> msgMatchList = new ArrayList<SearchData>();// 用于判断是否显示更多
		if (TextUtils.isEmpty(input)) {// 包含空格的关键字是可以搜索的
			return titleMatchList;
		}
		// matchData expects the keyword already lowercased.
		String keyword = input.toLowerCase(Locale.getDefault());

		// 非详情模式只保留前3条匹配数据
		for (SearchData searchData : list) {
			int size = titleMatchList.size();
			if (!detailMode && size >= 3) {
				break;
			}
			// Work rows are added without any local keyword check.
			if (searchData.isWork()) {// 工作数据直接加入
				titleMatchList.add(searchData);
			} else if (searchData.getDataType() == DataType.Message) {
				// Messages are scanned from newest to oldest, each wrapped alone in a temporary
				// conversation so the built row carries that one message. The first match is added
				// and the scan stops, so each conversation gives at most one row, for its newest
				// matching message.
				Notice notice = (Notice) searchData.getSource();
				EMConversation emConversation = notice.getConversation();
				String userName = emConversation.getUserName();
				List<EMMessage> messages = emConversation.getAllMessages();
				boolean group = emConversation.isGroup();
				for (int i = messages.size() - 1; i >= 0; i--) {
					EMMessage msg = messages.get(i);
					EMConversation conversation = new EMConversation(userName,
							group);
					conversation.addMessage(msg);
					notice = new Notice(conversation);
					SearchData data2 = buildMessageData(notice);
					SearchData result = matchData(keyword, data2);
					if (result != null) {
						titleMatchList.add(result);
						break;
					}
				}
			} else {
				SearchData result = matchData(keyword, searchData);
				if (result != null) {
					titleMatchList.add(result);
				}
			}
		}

		// Same matching as above with a limit one higher: the check runs before adding, so with 5
		// matching contacts outside detail mode this list ends at 4 and the first at 3.
		for (SearchData searchData : list) {
			int size = msgMatchList.size();
			if (!detailMode && size > 3) {
				break;
			}
			if (searchData.isWork()) {// 工作数据直接加入
				msgMatchList.add(searchData);
			} else if (searchData.getDataType() == DataType.Message) {
				Notice notice = (Notice) searchData.getSource();
				EMConversation emConversation = notice.getConversation();
				String userName = emConversation.getUserName();
				List<EMMessage> messages = emConversation.getAllMessages();
				boolean group = emConversation.isGroup();
				for (int i = messages.size() - 1; i >= 0; i--) {
					EMMessage msg = messages.get(i);
					EMConversation conversation = new EMConversation(userName,
							group);
					conversation.addMessage(msg);
					notice = new Notice(conversation);
					SearchData data2 = buildMessageData(notice);
					SearchData result = matchData(keyword, data2);
					if (result != null) {
						msgMatchList.add(result);
						break;
					}
				}
			} else {
				SearchData result = matchData(keyword, searchData);
				if (result != null) {
					msgMatchList.add(result);
				}
			}
		}
		// Both lists get department grouping, which only acts in contact detail mode, before the
		// header and More rows are added.
		return buildSections(type, filterByDepartment(titleMatchList),
				filterByDepartment(msgMatchList));
	}

	/**
	 * 匹配数据
	 * 
	 * @param input
	 *            小写关键字
	 * @param searchData
	 *            待匹配数据
	 * @return 匹配成功返回该数据，否则返回null
	 */
	private SearchData matchData(String input, SearchData searchData) {
		// A match is any non-empty highlighted text of the nickname or the content; the same
		// object is returned, not a copy.
		String nickname = searchData.getNickname();
		String content = searchData.getContent();
		boolean nameMatched = !TextUtils.isEmpty(KeywordHighlighter
				.highlight(this, input, nickname));
		SearchData result = nameMatched ? searchData : null;
		boolean contentMatched = !TextUtils.isEmpty(KeywordHighlighter
				.highlight(this, input, content));
		if (contentMatched && !nameMatched) {
			result = searchData;
		}
		return result;
	}

	/**
	 * 为匹配结果添加分组Header和更多条目
	 */
	private List<SearchData> buildSections(ContentType type,
			List<SearchData> list, List<SearchData> moreList) {
		// Every type uses the same "look more" text; only the header changes, and Work and the
		// default case share one header.
		String headerText = "", moreText = "";
		switch (type) {
		case Message:
			headerText = getString(R.string.header_message);
			moreText = getString(R.string.btn_look_more);
			break;
		case Contact:
			headerText = getString(R.string.header_contact);
			moreText = getString(R.string.btn_look_more);
			break;
		case Work:
			headerText = getString(R.string.btn_work);
			moreText = getString(R.string.btn_look_more);
			break;
		case Schedule:
			headerText = getString(R.string.header_schedule);
			moreText = getString(R.string.btn_look_more);

			break;
		case Report:
			headerText = getString(R.string.header_work_report);
			moreText = getString(R.string.btn_look_more);

			break;
		case Bill:
			headerText = getString(R.string.header_bill);
			moreText = getString(R.string.btn_look_more);
			break;
		case Expenses:
			headerText = getString(R.string.header_expenses);
			moreText = getString(R.string.btn_look_more);
			break;
		case Travel:
			headerText = getString(R.string.header_travel);
			moreText = getString(R.string.btn_look_more);
			break;
		case Notice:
			headerText = getString(R.string.header_notice);
			moreText = getString(R.string.btn_look_more);
			break;
		default:
			headerText = getString(R.string.btn_work);
			moreText = getString(R.string.btn_look_more);
			break;
		}
		int size = list.size();
		logDebug("head size=" + size+ "maxsize="+moreList.size());
		if (size > 0) {
			// The check uses the contentType field, not the type argument; contact detail lists
			// get department headers from filterByDepartment instead of a section header.
			if (contentType != ContentType.Contact || !detailMode) {// 通讯录详情内不显示分组标题
				list.add(0, buildHeader(headerText));
			}
			// The More row comes only outside detail mode and only when the second pass found 4
			// matches, meaning more than the 3 shown.
			if (!detailMode && (moreList.size()) > 3) {
				SearchData moreData = new SearchData();
				moreData.setSource(moreText);
				moreData.setDataType(DataType.More);
				list.add(moreData);
			}
		}
		return list;
	}

	/** ---------- 以下是各类型数据获取 ---------- */

	/** ----------对话列表中的聊天记录条目获取---------- */

	private List<Notice> loadConversationNotices() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, Notice>> sortList = new ArrayList<Pair<Long, Notice>>();
		// The conversation table is locked while its values are read; empty conversations are
		// skipped because they have no last message to sort by.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getMsgCount() != 0) {
					Notice notice = new Notice();
					notice.setConversation(conversation);
					// 获取了conversation的最后一条消息的时间
					sortList.add(new Pair<Long, Notice>(conversation
							.getLastMessage().getMsgTime(), notice));
				}
			}
		}
		// A failed sort is only logged, and the list is used as it is.
		try {
			sortConversations(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<Notice> notices = new ArrayList<Notice>();
		for (Pair<Long, Notice> pair : sortList) {
			notices.add(pair.second);
		}
		return notices;
	}

	private void sortConversations(List<Pair<Long, Notice>> list) {
		Collections.sort(list, new Comparator<Pair<Long, Notice>>() {
			@Override
			public int compare(Pair<Long, Notice> left, Pair<Long, Notice> right) {
				Notice leftNotice = left.second;
				Notice rightNotice = right.second;
				// Pin times are stored in preferences under "top" plus the user name, with 0
				// meaning not pinned.
				long lTime = preferences.getLong("top" + leftNotice.getUsername(), 0); // 获取置顶时间，然后进行比较
				long rTime = preferences.getLong("top" + rightNotice.getUsername(), 0); // 获取置顶时间，然后进行比较
				// Both unpinned: the newest last message comes first. Otherwise the later pin time
				// comes first, so a pinned entry (time above 0) sorts ahead of an unpinned one;
				// left 0 and right 500 returns 1, placing right first.
				if (lTime == 0 && lTime == rTime) {
					long leftMs = left.first;// 通过最后一条消息的时间比较
					long rightMs = right.first;
					return leftMs == rightMs ? 0 : ((rightMs > leftMs) ? 1 : -1);
				} else {
					// 比较置顶
					return lTime == rTime ? 0 : ((rTime > lTime) ? 1 : -1);
				}
			}
		});
	}

	/**
	 * 在子线程加载数据，以免阻塞UI线程
	 * 
	 * @param type
	 *            搜索数据源类型
	 */
	private void loadDataInBackground(final ContentType type) {
		// A new thread is started on each call; messages and contacts are loaded for null,
		// messages only for Message, and filtered contacts only for Contact, while work types load
		// nothing locally.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 数据加载完前不允许搜索
				ready = false;
				if (type == null) {
					loadMessages();
					loadContacts();
				} else if (type == ContentType.Message) {
					loadMessages();
				} else if (type == ContentType.Contact) {
					loadFilteredContacts();
				}
				// 结束后允许搜索
				ready = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 加载完成，重新搜索一次
						afterTextChanged(searchInput.getEditableText());
					}
				});
			}
		}).start();
	}

	/**
	 * 如果当前是SearchDetail且contentType为通讯录，按部门进行分组过滤
	 */
	private List<SearchData> filterByDepartment(List<SearchData> list) {
		// Adds a department header before the first row and before each row whose non-empty
		// department differs from the one before. Departments A, A, B give header A, row, row,
		// header B, row. The first header is added even if its department is empty.
		if (contentType == ContentType.Contact && detailMode) {// 通讯录分组排序
			List<SearchData> filterList = new ArrayList<SearchData>();
			for (int i = 0; i < list.size(); i++) {
				SearchData data = list.get(i);
				String department = ((User) data.getSource()).getDepartment();
				String prevDepartment = i == 0 ? null : ((User) list.get(i - 1)
						.getSource()).getDepartment();
				if (i == 0
						|| (!TextUtils.isEmpty(department) && !department
								.equals(prevDepartment))) {
					filterList.add(buildHeader(department));
				}
				filterList.add(data);
			}
			// The list passed in is changed in place and returned.
			list.clear();
			list.addAll(filterList);
		}
		return list;
	}

	/** 保存对话列表中的聊天记录条目，同会话列表中的搜索逻辑 */
	private void loadMessages() {
		List<Notice> notices = loadConversationNotices();
		List<SearchData> results = new ArrayList<SearchData>();
		for (Notice notice : notices) {
			results.add(buildMessageData(notice));
		}
		// Replaces any earlier message list under the Message key.
		searchResults.put(ContentType.Message, results);
	}

	/**
	 * 把会话封装成搜索数据
	 * 
	 * @param notice
	 *            会话
	 * @return 消息类型的搜索数据
	 */
	private SearchData buildMessageData(Notice notice) {
		// Content comes from the notice's message text and the nickname from its display name;
		// buildMessageData is also used for the single-message notices in matchResults.
		SearchData data = new SearchData();
		data.setContent(notice.getMessage(currentActivity));
		data.setNickname(notice.getNickname(currentActivity));
		data.setDataType(DataType.Message);
		data.setSource(notice);
		return data;
	}

	/**
	 * 加载好友列表数据，属于直接搜索
	 */
	private void loadContacts() {
		Map<String, User> userMap = YodooApplication.getInstance()
				.getContactUsers();
		List<SearchData> datas = new ArrayList<SearchData>();
		for (User user : userMap.values()) {
			// Skips the entry with this id; only the remark is set, so contacts are matched by
			// remark alone.
			if (user.getEasemobId().equals("item_groups")) {// 剔除列表顶端[群聊]
				continue;
			}
			SearchData data = new SearchData();
			data.setNickname(user.getRemark());
			/** 搜索出来的好友，统一为显示姓名 */
			data.setDataType(DataType.Contact);
			data.setSource(user);
			datas.add(data);
		}

		searchResults.put(ContentType.Contact, datas);

	}

	/**
	 * 加载好友列表数据，属于过滤
	 */
	private void loadFilteredContacts() {

		Map<String, User> contacts = YodooApplication.getInstance()
				.getContactUsers();
		List<User> users = UserDao2.filterUsers(this,
				new ArrayList<User>(contacts.values()), true);
		// 剔除[群聊]条目
		users.remove(contacts.get("item_groups"));
		List<SearchData> datas = new ArrayList<SearchData>();
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			SearchData data = new SearchData();
			data.setNickname(user.getRemark());
			data.setDataType(DataType.Contact);
			data.setSource(user);
			datas.add(data);
		}
		searchResults.put(ContentType.Contact, datas);
	}

	/** ---------- 以下是分组Header及各类型工作数据的构建 ---------- */

	private SearchData buildHeader(String name) {
		// A header row carries its title text as its source.
		SearchData header = new SearchData();
		header.setSource(name);
		header.setDataType(DataType.Header);
		return header;
	}

	private void loadWorkData(Work work) {
		// Each of the four report lists is built with its own fixed filter type number, which
		// buildReportData stores on every SearchReport.
		List<SearchReport> copyReportList = work == null ? null : work
				.getCopyToMeReports();// 抄送我的
		List<SearchReport> sendReportList = work == null ? null : work
				.getMyWorkReports();// 我的工作
		List<SearchReport> reportList = work == null ? null : work
				.getSendToMeReports();// 发给我的
		List<SearchReport> saveReportList = work == null ? null : work
				.getSaveWorkReports();// 我保存的

		List<SearchData> results = new ArrayList<SearchData>();
		if (copyReportList != null) {
			results.addAll(buildReportData(copyReportList, 287));
		}
		if (sendReportList != null) {
			results.addAll(buildReportData(sendReportList, 255));
		}
		if (reportList != null) {
			results.addAll(buildReportData(reportList, 239));

		}
		if (saveReportList != null) {
			results.addAll(buildReportData(saveReportList, 303));
		}

		// Every work type is stored, as an empty list when work is null, so results from an
		// earlier request do not linger on page 1.
		putResults(ContentType.Report, results);
		List<Schedule> schedules = work == null ? null : work.getSchedules();
		putResults(ContentType.Schedule, buildScheduleData(schedules));

		List<SystemNotice> notices = work == null ? null : work.getNotices();
		putResults(ContentType.Notice, buildNoticeData(notices));

		List<TravelBook> travels = work == null ? null : work
				.getTravelBookBeans();
		putResults(ContentType.Travel, buildTravelData(travels));

		List<ExpensesDetail> expenses = work == null ? null : work
				.getBillboks();
		putResults(ContentType.Expenses, buildExpensesData(expenses));

		List<BusinessBillList> bills = work == null ? null : work
				.getBillinfo();
		putResults(ContentType.Bill, buildBillData(bills));

		// 没有结果时回退页码
		if (work == null && page > 1) {
			page--;
		}

	}

	/**
	 * Page 1 replaces the cached list; later pages append to it, so a second page of 20 reports
	 * after 20 cached gives 40.
	 */
	private void putResults(ContentType type, List<SearchData> results) {
		if (results == null) {
			results = new ArrayList<SearchData>();
		}
		if (page <= 1) {
			searchResults.put(type, results);
		} else {
			List<SearchData> list = searchResults.get(type);
			if (list == null) {
				list = new ArrayList<SearchData>();
			}
			list.addAll(results);
			searchResults.put(type, list);
		}
	}

	private List<SearchData> buildReportData(List<SearchReport> reports,
			int filterType) {
		if (reports == null) {
			reports = new ArrayList<SearchReport>();
		}
		List<SearchData> results = new ArrayList<SearchData>();
		UserDao2 udb = UserDao2.getInstance(currentActivity);
		for (SearchReport searchReport : reports) {
			Report report = searchReport.getReport();
			String copyToStr = report.getCopyTo();
			StringBuilder copyToBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(copyToStr)) {
				// copyTo holds comma-separated user ids; each is looked up and its remark added,
				// then the recipient's remark. For "3,7" the nickname is
				// "remark3,remark7,recipientRemark".
				for (String userIdStr : copyToStr.split(",")) {
					User user = udb.getUserById(Integer.valueOf(userIdStr));
					copyToBuilder.append(user.getRemark()).append(",");
				}
			}
			copyToBuilder.append(udb.getUserById(report.getRecientId())
					.getRemark());
			// The filter type is written onto the source object that becomes the row's source.
			searchReport.setFilterType(filterType);
			SearchData data = new SearchData();
			// Content is the summary and the next plan joined by a dash.
			data.setContent(report.getTodaySummary() + "-"+ report.getNextPlan());
			data.setNickname(copyToBuilder.toString());
			data.setDataType(DataType.Report);
			data.setSource(searchReport);
			results.add(data);
		}
		return results;
	}

	private List<SearchData> buildScheduleData(List<Schedule> schedules) {
		if (schedules == null) {
			schedules = new ArrayList<Schedule>();
		}
		List<SearchData> results = new ArrayList<SearchData>();
		for (Schedule s : schedules) {
			List<ScheduleUser> scheduleUsers = s.getScheduleUsers();
			StringBuilder userHead = new StringBuilder();
			// Content is built as "-content-address" plus "-U1,U2" with the users' remarks when
			// the schedule has users, so it always starts with a dash.
			userHead.append("-");
			userHead.append(s.getContent());
			userHead.append("-");
			userHead.append(s.getAddress());
			if (scheduleUsers != null) {
				userHead.append("-");
				UserDao2 uDB = UserDao2.getInstance(currentActivity);
				for (int i = 0; i < scheduleUsers.size(); i++) {
					ScheduleUser su = scheduleUsers.get(i);
					if (i != 0) {
						userHead.append(",");
					}
					userHead.append(uDB.getUserById(su.getUserId()).getRemark());
				}
			}
			SearchData data = new SearchData();
			data.setContent(userHead.toString());
			// The schedule name is the nickname, so it is matched as the title.
			data.setNickname(s.getName());
			data.setDataType(DataType.Schedule);
			data.setSource(s);
			results.add(data);
		}
		return results;
	}

	public List<SearchData> buildNoticeData(List<SystemNotice> notices) {
		if (notices == null) {
			notices = new ArrayList<SystemNotice>();
		}
		List<SearchData> results = new ArrayList<SearchData>();
		for (SystemNotice n : notices) {
			SearchData data = new SearchData();
			data.setContent(n.getContent());
			data.setNickname(n.getTitle());
			data.setDataType(DataType.Notice);
			data.setSource(n);
			results.add(data);
		}
		return results;
	}

	public List<SearchData> buildTravelData(List<TravelBook> travelBooks) {
		if (travelBooks == null) {
			travelBooks = new ArrayList<TravelBook>();
		}
		TravelIconController iconController = TravelIconController.getInstance();
		List<SearchData> results = new ArrayList<SearchData>();
		for (TravelBook b : travelBooks) {
			SearchData data = new SearchData();
			data.setContent(b.getRemark());
			// The nickname is the localized name that the icon controller gives for the travel
			// type.
			data.setNickname(getString(iconController.getNameRes(b.getTbType())));
			data.setDataType(DataType.Travel);
			data.setSource(b);
			results.add(data);
		}
		return results;
	}

	public List<SearchData> buildExpensesData(
			List<ExpensesDetail> tempExpensesDetailBeans) {
		if (tempExpensesDetailBeans == null) {
			tempExpensesDetailBeans = new ArrayList<ExpensesDetail>();
		}
		List<SearchData> results = new ArrayList<SearchData>();
		for (ExpensesDetail detail : tempExpensesDetailBeans) {
			SearchData data = new SearchData();
			data.setContent(detail.getRemark());
			// Expense rows are matched on the template name and on the remark.
			data.setNickname(detail.getTempName());
			data.setDataType(DataType.Expenses);
			data.setSource(detail);
			results.add(data);
		}
		return results;
	}

	private List<SearchData> buildBillData(List<BusinessBillList> bills) {
		if (bills == null) {
			bills = new ArrayList<BusinessBillList>();
		}
		List<SearchData> results = new ArrayList<SearchData>();
		for (BusinessBillList b : bills) {
			SearchData data = new SearchData();
			data.setContent(b.getRemark());
			// Bill rows are matched on the type name and on the remark.
			data.setNickname(b.getTypeName());
			data.setDataType(DataType.Bill);
			data.setSource(b);
			results.add(data);
		}
		return results;
	}

	/**
	 * Each constant carries the int passed to searchWorks as the type of a paged request; the
	 * private getValue is still reachable from the enclosing activity.
	 */
	public enum ContentType {
		Message(-1),
		Contact(0),
		Work(-2),
		Schedule(4), 
		Report(1),
		Bill(7),
		Expenses(6),
		Travel(8),
		Notice(5);

		private int value;

		ContentType(int value) {
			this.value = value;
		}

		/**
		 * 返回此类型的int值
		 */
		private int getValue() {
			return this.value;
		}
	}

}
