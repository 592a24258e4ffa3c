/*
 * Shows a paged list of help-center categories, or keyword search results, and opens a child or
 * detail screen for a tapped row. setUpData wires the adapter and footer to the list and sends the
 * first request. The presenter answers through onLoadTicketForum or onSearchSuccess, which both go
 * through buildContent on the UI thread to replace or append rows in listItem and store the next
 * page number. Scrolling to the bottom either loads that page or briefly shows a no-data footer
 * that a timer task later hides through the handler. nextPage, isSearch and listItem are shared by
 * all of these paths.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.AddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterAddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;
import com.cyvelix.internet.presenter.contact.HelpCenterTypeContact;
import com.cyvelix.internet.presenter.response.HelpCenterTypeResponseAPI;
import com.cyvelix.internet.request.HelpCenterTypePresenter;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.RefreshListView;
import com.cyvelix.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HelpCenterTypeActivity extends BaseActivity implements
		OnClickListener, HelpCenterTypeResponseAPI, OnRefreshListener {

	private HelpCenterActivityUIConfig uiConfig;
	private EditText etSearchContent;// 搜索框
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	private ImageView imgDeleteContent;
	private ImageView imgBack;// 返回按钮
	private TextView tvConnectUs;// 联系我们
	private TextView tvTitle;// 标题
	private RefreshListView listView;
	/**
	 * Shared by reference with the adapter, so rows changed here appear after
	 * notifyDataSetChanged.
	 */
	private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
	private HelpCenterTypePresenter helpCenterTypeRequestAPI;
	/**
	 * True after a search result and false after a category load; it stops paging and picks the
	 * screen a tapped row opens.
	 */
	private boolean isSearch = false;
	private HelpCenterAdapter adapter;
	private RelativeLayout layoutSearchContainer;

	/**
	 * Page to request next. It is reset to 1 before a fresh load or search, then replaced by the
	 * value each response reports. -100 is treated as the last page.
	 */
	private int nextPage = 1;

	/**
	 * Last visible row minus the header row, set in onScroll; it equals listItem.size() once the
	 * footer row is on screen.
	 */
	private int lastItem;
	
	private Timer timer;
	private LinearLayout footer;
	private ProgressBar bar;
	private TextView desc;
	private RelativeLayout topLayout;
	/**
	 * Measured footer height, used as a negative top padding to push the footer out of view.
	 */
	private int footerHeight;

	private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;

	@Override
	protected String getLayoutName() {
		return "kf5_activity_help_center";
	}

	@Override
	protected void initView() {
		// Resolved here so that initWidgets can choose between the caller's search view and the
		// built-in one.
		uiConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
		if (uiConfig != null) {
			helpCenterAddSearchViewCallBack = uiConfig
					.getHelpCenterAddSearchViewCallBack();
		}
		initWidgets();
	}

	@Override
	protected void setUpData() {
		// Runs after initWidgets, because it uses listView and the title views that initWidgets
		// finds.
		super.setUpData();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		uiConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
		helpCenterTypeRequestAPI = new HelpCenterTypeContact(activity, this);

		if (uiConfig != null) {
			helpCenterAddSearchViewCallBack = uiConfig
					.getHelpCenterAddSearchViewCallBack();
		}

		setViewInitialData();
		timer = new Timer();
		adapter = new HelpCenterAdapter(listItem, activity,
				uiConfig);
		// The footer is added before setAdapter, so it is the row after the adapter's items, which
		// ItemClick skips.
		listView.addFooterView(getFooterView());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClick());
		listView.setOnRefreshListener(this);
		// The first load passes true, so the presenter shows its loading hint. Later page loads
		// and refreshes pass false.
		sendRequest(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			// Stops pending footer-hiding tasks. The null check in the scroll listener then skips
			// scheduling new ones.
			timer.cancel();
			timer = null;
		}
	}

	private void setViewInitialData() {
		try {
			if (uiConfig != null) {
				// Each value below is applied only when it differs from its default, so an unset
				// option keeps the layout's own look.
				if (!uiConfig.isTvTitleVisible()) {
					tvTitle.setVisibility(View.INVISIBLE);
				}
				if (uiConfig.isTvConnectUsVisible()) {
					if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
						tvConnectUs.setText(uiConfig.getTvConnectUsText());
					}
				} else {
					tvConnectUs.setVisibility(View.INVISIBLE);
				}
			}
			if (kf5ActivityUiConfig != null) {
				if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
					topLayout.setBackgroundColor(kf5ActivityUiConfig
							.getTopBarBackground());
				}

				int height = kf5ActivityUiConfig.getTopBarHeight();
				if (height > 0) {
					topLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, height));
				}
				if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
					tvTitle.setTextColor(kf5ActivityUiConfig
							.getTvTitleTextColor());
				}

				if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}

				if(kf5ActivityUiConfig.getTvRightViewTextColorId() > 0){
					// getColorStateList throws for an unknown resource ID. The surrounding catch
					// then logs it and skips the rest of the styling.
					if(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null){
						tvConnectUs.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
					}
				}

				if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
					tvConnectUs.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
				}

				if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
					tvConnectUs.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
				}

				if (kf5ActivityUiConfig.getBackImgSource() != 0) {
					imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWidgets() {
		// Emptied first so that only one search view, either the caller's or the built-in one,
		// ends up in the container.
		layoutSearchContainer = (RelativeLayout) getWidgetByID("kf5_search_layout_container");
		layoutSearchContainer.removeAllViews();
		if (helpCenterAddSearchViewCallBack != null) {
			helpCenterAddSearchViewCallBack
					.addUserFieldSearchView(
							activity,
							new AddSearchViewCallBack() {
								@Override
								public void onAddView(View view,
										EditText etSearchView) {
									layoutSearchContainer.addView(view);
									// With a caller-supplied view, reminderLayout,
									// searchContentLayout and imgDeleteContent stay null, and only
									// this EditText is kept for hiding the keyboard.
									etSearchContent = etSearchView;
								}

								@Override
								public void onSearchDocument(
										String searchContent) {
									searchContent(searchContent);
								}
							});
		} else {
			layoutSearchContainer
					.setBackgroundColor(getColorByName("kf5_user_search_bg"));
			int padding = getResources().getDimensionPixelSize(
					getDimensionByName("kf5_dimen_8dp"));
			layoutSearchContainer.setPadding(padding, padding, padding, padding);
			View view = getLayoutInflater().inflate(
					getResLayoutID("kf5_help_center_search_layout"), null,
					false);
			layoutSearchContainer.addView(view);
			reminderLayout = (LinearLayout) getWidgetByID("kf5_serch_reminder_layout");
			reminderLayout.setOnClickListener(this);
			searchContentLayout = (RelativeLayout) getWidgetByID("kf5_search_layout_content");
			etSearchContent = (EditText) getWidgetByID("kf5_search_content_edittext");
			// onKey fires for both key down and key up. Clearing the text after the first search
			// makes the second event fail the empty check, so the search runs once.
			etSearchContent.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// 点击回车触发事件，搜索相应的关键字信息
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& !TextUtils.isEmpty(etSearchContent.getText())
							&& !TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
						// 隐藏软件键盘
						Utils.hideSoftInput(activity,etSearchContent);
						// 根据关键字搜索相应的信息并显示往上
						String searchContent = etSearchContent.getText().toString().trim();
						reminderLayout.setVisibility(View.VISIBLE);
						searchContentLayout.setVisibility(View.GONE);
						searchContent(searchContent);
						etSearchContent.setText("");
					}
					// Returning false leaves the key event unconsumed, so the EditText still
					// handles it normally.
					return false;
				}
			});
			imgDeleteContent = (ImageView) getWidgetByID("kf5_img_delete_content");
			imgDeleteContent.setOnClickListener(this);
		}
		listView = (RefreshListView) getWidgetByID("kf5_help_center_listview");
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the keyboard, so it closes as soon as the user
				// touches the list.
				Utils.hideSoftInput(activity, etSearchContent);
				// 判断是否滚动到底部，并显示底部视图
				if (lastItem == listItem.size()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Both end cases show the no-data text and hide the footer one second later.
					// The timer thread posts message 0 to handler, so the views are changed on the
					// main thread.
					if (nextPage == -100) {
						// 最后一页数据
						bar.setVisibility(View.GONE);
						desc.setText(getString(ResourceIDFinder
								.getResStringID("kf5_no_datas")));
						footer.setVisibility(View.VISIBLE);
						if(timer != null){
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 0;
									handler.sendMessage(message);
								}
							}, 1000);
						}
					} else if(nextPage == 1){
						bar.setVisibility(View.GONE);
						desc.setText(getString(ResourceIDFinder
								.getResStringID("kf5_no_datas")));
						footer.setVisibility(View.VISIBLE);
						if(timer != null){
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 0;
									handler.sendMessage(message);
								}
							}, 1000);
						}
					} else if (!isSearch) {
						// 加载下一页
						bar.setVisibility(View.VISIBLE);
						desc.setText(getString(ResourceIDFinder
								.getResStringID("kf5_loading")));
						footer.setVisibility(View.VISIBLE);
						// Only category lists page. Search results never load a second page.
						sendRequest(false);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Visible rows include the list's header row and the added footer. For example,
				// with 10 items, rows 0 to 11, first 0 and visible 12 give lastItem 10, which
				// equals listItem.size().
				lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		tvConnectUs = (TextView) getWidgetByID("kf5_help_center_connect_us");
		tvConnectUs.setOnClickListener(this);
		imgBack = (ImageView) getWidgetByID("kf5_return_img");
		imgBack.setOnClickListener(this);

		tvTitle = (TextView) getWidgetByID("kf5_title");
		topLayout = (RelativeLayout) getWidgetByID("kf5_help_center_top_layout");
		// An intent "title" extra wins. Otherwise the configured title is used, and if that is
		// empty, the fixed default.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		} else {
			if (uiConfig != null
					&& !TextUtils.isEmpty(uiConfig.getTvTitleText())) {
				tvTitle.setText(uiConfig.getTvTitleText());
			} else {
				tvTitle.setText("文档分类");
			}
		}
	}

	// 根据搜索的内容去查询相应的结果
	private void searchContent(String searchContent) {
		// Ends any pull-to-refresh state before the search request starts.
		listView.setRefresh(false);
		// Reset so that buildContent replaces the list with the results instead of appending to
		// it.
		nextPage = 1;
		helpCenterTypeRequestAPI.searchDocument(true, "", searchContent);
	}

	private void sendRequest(boolean showHintLoading) {
		// With an "id" extra, the categories under that forum are loaded. Otherwise the top-level
		// list is loaded. Both request up to 100 entries per page.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
			helpCenterTypeRequestAPI.getTicketForumByID(showHintLoading, "",
					getIntent().getStringExtra("id"), nextPage, 100);
		} else {
			helpCenterTypeRequestAPI.getTicketForumList(showHintLoading, "",
					nextPage, 100);
		}
	}

	private View getFooterView() {
		footer = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceIDFinder
						.getResLayoutID("kf5_listview_footerview"), null);
		bar = (ProgressBar) footer.findViewById(ResourceIDFinder.getResIdID("kf5_footer_progressBar"));
		desc = (TextView) footer.findViewById(ResourceIDFinder.getResIdID("kf5_footer_tips"));
		// Starts fully visible. buildContent, onError and the handler later collapse it with a
		// negative padding.
		footer.setPadding(0, 0, 0, 0);
		return footer;
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {
			Intent intent = new Intent();
			if(uiConfig != null) {
				// A configured top-right callback replaces the default feedback screen. Without
				// one, or without any config, LookFeedBackActivity opens.
				HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack = uiConfig.getHelpCenterTopRightBtnCallBack();
				if(helpCenterTopRightBtnCallBack != null) {
					helpCenterTopRightBtnCallBack.onTopRightBtnClick(activity);
				}else {
					intent.setClass(activity, LookFeedBackActivity.class);
					startActivity(intent);
				}
			}else{
				intent.setClass(activity, LookFeedBackActivity.class);
				startActivity(intent);
			}
		} else if (v == reminderLayout) {
			// Swaps the reminder bar for the editable field and opens the keyboard on it.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(activity, etSearchContent);
		} else if (v == imgDeleteContent) {
			etSearchContent.setText("");
		}

	}

	private class ItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list's header row and count+1 is the footer. For example, with 5
			// items, positions 1 to 5 map to adapter items 0 to 4.
			if (position == 0 || position == adapter.getCount() + 1) {
				return;
			} else {
				Intent intent = new Intent();
				HelpCenterItem item = (HelpCenterItem) adapter
						.getItem(position - 1);
				intent.putExtra("id", item.getKey());
				intent.putExtra("title", item.getValue());
				// Category rows open a child category list. Search hits open the document's
				// details.
				if (!isSearch) {
					intent.setClass(
							activity,
							HelpCenterTypeChildActivity.class);
				} else {
					intent.setClass(
							activity,
							HelpCenterTypeDetailsActivity.class);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public void onSearchSuccess(int code, String error, int nextPage,
			List<HelpCenterItem> lst) {
		// Set before buildContent, so paging and item taps see the new mode as soon as the rows
		// appear.
		isSearch = true;
		buildContent(code, error, nextPage, lst);
	}

	@Override
	public void onLoadTicketForum(int code, String error, int nextPage,
			List<HelpCenterItem> lst) {
		isSearch = false;
		buildContent(code, error, nextPage, lst);
	}

	@Override
	public void onError() {
		// Presenter callbacks may arrive off the main thread, so all view work is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showInternetErrorToast();// 请检查网络
				listView.onRefreshComplete();
				// Collapses the loading footer even when the request failed.
				footerHeight = footer.getMeasuredHeight();
				footer.setPadding(0, -1 * footerHeight, 0, 0);
			}
		});
	}

	// 请求回来数据之后重新加载视图内容
	private void buildContent(final int code, final String error,
			final int nextPage, final List<HelpCenterItem> lst) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					listView.onRefreshComplete();

					footerHeight = footer.getMeasuredHeight();
					footer.setPadding(0, -1 * footerHeight, 0, 0);

					if (code == HTTP_OK) {
						// Reads the field, not the nextPage parameter. A list that was requested
						// from page 1, or that was at its last page (-100), is replaced, and any
						// other list is appended to.
						if (HelpCenterTypeActivity.this.nextPage == 1 || HelpCenterTypeActivity.this.nextPage == -100) {
							listItem.clear();
						}
						listItem.addAll(lst);
						// The presenter's value becomes the page the next bottom scroll asks for.
						// When it is -100, scrolling shows the no-data footer instead.
						HelpCenterTypeActivity.this.nextPage = nextPage;
						adapter.notifyDataSetChanged();
					} else {
						// A non-OK code leaves the list and page number untouched and shows the
						// server's error text.
						showInternetRequestNotOkDialog(error);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes buildContent replace the list. The footer is shown again
		// while the request runs.
		nextPage = 1;
		footer.setPadding(0, 0, 0, 0);
		sendRequest(false);
	}
	
    /**
     * Created on the main thread, so messages sent from Timer threads are handled there. Message 0
     * hides the footer.
     */
    public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// 隐藏底部视图
			if (msg.what == 0) {
				bar.setVisibility(View.GONE);
				footerHeight = footer.getMeasuredHeight();
				footer.setPadding(0, -1 * footerHeight, 0, 0);
			}
		}
    };
}
