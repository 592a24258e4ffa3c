/*
 * Shows help-center categories in a RefreshListView and swaps them for search results in the same
 * list and adapter, with isSearch telling which is shown. Category pages arrive through onSuccess
 * and searches through onSearchSuccess. Both meet in showResult, which decides whether to replace
 * or append and stores the next page to ask for. The search box is either the built-in layout or a
 * view supplied by the configured callback. getDataIntent must run before initView, and initView
 * before setUpData, since each uses fields the one before set.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.config.api.AddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterAddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;
import com.cyvelix.internet.presenter.contact.HelpCenterContact;
import com.cyvelix.internet.presenter.response.HelpCenterResponseAPI;
import com.cyvelix.internet.request.HelpCenterPresenter;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心入口：文档分类列表与文档搜索。分类打开 HelpCenterTypeActivity，搜索结果打开文档详情，
 * 右上角“联系我们”打开我的反馈（或配置的回调）。
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener,
        HelpCenterResponseAPI, RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * May stay null when no UI config was set; every use checks for that.
     */
    private HelpCenterActivityUIConfig uiConfig;
    private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;
    private HelpCenterPresenter helpCenterPresenter;
    private RelativeLayout layoutSearchContainer;
    private LinearLayout reminderLayout;
    private RelativeLayout searchContentLayout;
    private EditText etSearchContent;
    private ImageView imgDeleteContent;
    private ImageView imgBack;
    private TextView tvConnectUs;
    private TextView tvTitle;
    private RefreshListView listView;
    private HelpCenterAdapter adapter;
    private List<HelpCenterItem> listItem = new ArrayList<>();
    /**
     * True while the list holds search results; it picks the screen opened on click, blocks paging
     * and makes back return to the categories.
     */
    private boolean isSearch = false;
    /**
     * Page to ask for next: 1 means start over, any other value comes from the server, and -100
     * stops paging.
     */
    private int nextPage = 1;
    /**
     * Adapter position of the last visible row, header included, kept by onScroll for the paging
     * check.
     */
    private int lastItem;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_help_center";
    }

    @Override
    protected void getDataIntent() {
        super.getDataIntent();
        uiConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
        if (uiConfig != null) {
            helpCenterAddSearchViewCallBack = uiConfig.getHelpCenterAddSearchViewCallBack();
        }
    }

    @Override
    protected void initView() {
        layoutSearchContainer = (RelativeLayout) getWidgetByID("kf5_search_layout_container");
        // Cleared first so only one search view, built-in or supplied, ends up in the container.
        layoutSearchContainer.removeAllViews();
        if (helpCenterAddSearchViewCallBack != null) {
            // A supplied search view brings its own EditText and starts searches itself;
            // reminderLayout, searchContentLayout and imgDeleteContent then stay null, so their
            // click branches never match.
            helpCenterAddSearchViewCallBack.addUserFieldSearchView(activity, new AddSearchViewCallBack() {
                @Override
                public void onAddView(View view, EditText etSearchView) {
                    layoutSearchContainer.addView(view);
                    etSearchContent = etSearchView;
                }

                @Override
                public void onSearchDocument(String searchContent) {
                    searchContent(searchContent);
                }
            });
        } else {
            View view = getLayoutInflater().inflate(getResLayoutID("kf5_help_center_search_layout"), null, false);
            layoutSearchContainer.addView(view);
            // reminderLayout is the tappable placeholder and searchContentLayout the real input;
            // onClick and the key listener swap which one shows.
            reminderLayout = (LinearLayout) getWidgetByID("kf5_serch_reminder_layout");
            reminderLayout.setOnClickListener(this);
            searchContentLayout = (RelativeLayout) getWidgetByID("kf5_search_layout_content");
            etSearchContent = (EditText) getWidgetByID("kf5_search_content_edittext");
            etSearchContent.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of Enter counts, so one press starts one search, and blank
                    // or whitespace-only text starts none.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
                            && !TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                        Utils.hideSoftInput(activity, etSearchContent);
                        reminderLayout.setVisibility(View.VISIBLE);
                        searchContentLayout.setVisibility(View.GONE);
                        searchContent(etSearchContent.getText().toString().trim());
                        // The text is cleared only after it has been handed to searchContent.
                        etSearchContent.setText("");
                    }
                    // Returning false lets the key event go on to the EditText's own handling.
                    return false;
                }
            });
            imgDeleteContent = (ImageView) getWidgetByID("kf5_img_delete_content");
            imgDeleteContent.setOnClickListener(this);
        }
        listView = (RefreshListView) getWidgetByID("kf5_help_center_listview");
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Utils.hideSoftInput(activity, etSearchContent);
                // At the last row a further page is asked for while the server gives one.
                if (lastItem == listItem.size() && scrollState == SCROLL_STATE_IDLE
                        && !isSearch && nextPage != -100 && nextPage != 1) {
                    // nextPage != 1 keeps this from firing before a first page or refresh has
                    // answered; e.g. with 20 categories and nextPage 2, stopping with row 20 last
                    // asks for page 2.
                    sendRequest(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header row at position 0 is not a data row.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        tvConnectUs = (TextView) getWidgetByID("kf5_help_center_connect_us");
        tvConnectUs.setOnClickListener(this);
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        // A configured title wins; an empty one falls back to the default.
        if (uiConfig != null && !TextUtils.isEmpty(uiConfig.getTvTitleText())) {
            tvTitle.setText(uiConfig.getTvTitleText());
        } else {
            tvTitle.setText("帮助中心");
        }
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // The window resizes for the keyboard so the list and search box stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (uiConfig != null) {
            if (!uiConfig.isTvTitleVisible()) {
                tvTitle.setVisibility(View.INVISIBLE);
            }
            if (!uiConfig.isTvConnectUsVisible()) {
                tvConnectUs.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
                tvConnectUs.setText(uiConfig.getTvConnectUsText());
            }
        }
        // The presenter reports back to this activity through HelpCenterResponseAPI.
        helpCenterPresenter = new HelpCenterContact(activity, this);
        // The adapter shares listItem, so showResult changes that list and then calls
        // notifyDataSetChanged.
        adapter = new HelpCenterAdapter(listItem, activity, uiConfig);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        sendRequest(true);
    }

    private void sendRequest(boolean showDialog) {
        // Always asks for the category page held in nextPage; the answer is handled in onSuccess.
        helpCenterPresenter.getTicketCategoriesList(showDialog, "", nextPage, 100);
    }

    private void searchContent(String searchContent) {
        // Pull-to-refresh is switched off for search results and switched on again when imgBack
        // leaves the search.
        listView.setRefresh(false);
        helpCenterPresenter.searchDocument(true, "", searchContent);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            if (isSearch) {
                // Back from search results shows the categories again.
                isSearch = false;
                // nextPage 1 makes showResult clear the search results before the categories go
                // in.
                nextPage = 1;
                listView.setRefresh(true);
                sendRequest(true);
            } else {
                finish();
            }
        } else if (v == tvConnectUs) {
            // A configured top-right callback replaces the default feedback screen.
            HelpCenterTopRightBtnCallBack callBack = uiConfig != null ? uiConfig.getHelpCenterTopRightBtnCallBack() : null;
            if (callBack != null) {
                callBack.onTopRightBtnClick(activity);
            } else {
                startActivityWithoutExtras(LookFeedBackActivity.class);
            }
        } else if (v == reminderLayout) {
            // Shows the real input in place of the placeholder, focuses it and opens the keyboard.
            reminderLayout.setVisibility(View.GONE);
            searchContentLayout.setVisibility(View.VISIBLE);
            etSearchContent.requestFocus();
            Utils.showSoftInput(activity, etSearchContent);
        } else if (v == imgDeleteContent) {
            etSearchContent.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the refresh header.
        if (position < 1 || position > adapter.getCount()) {
            // Positions past the data rows are ignored too; e.g. with 5 items, positions 1 to 5
            // map to items 0 to 4.
            return;
        }
        HelpCenterItem item = adapter.getItem(position - 1);
        Intent intent = new Intent();
        // The item key travels as "id" and its value as "title" to both target screens.
        intent.putExtra("id", item.getKey());
        intent.putExtra("title", item.getValue());
        // Search results are documents and open straight in details; categories open their
        // document list.
        intent.setClass(activity, isSearch ? HelpCenterTypeDetailsActivity.class : HelpCenterTypeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int code, String message, int nextPage, List<HelpCenterItem> list) {
        showResult(false, code, message, nextPage, list);
    }

    @Override
    public void onSearchSuccess(int code, String message, int nextPage, List<HelpCenterItem> list) {
        showResult(true, code, message, nextPage, list);
    }

    private void showResult(final boolean search, final int code, final String message, final int page,
                            final List<HelpCenterItem> list) {
        // List, adapter and paging state are changed on the UI thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if (code != 0) {
                    // On an error code the list, isSearch and nextPage are left as they were.
                    showInternetRequestNotOkDialog(message);
                    return;
                }
                // A search, leaving a search, a refresh or the first page starts the list afresh.
                if (search || isSearch || nextPage == 1) {
                    // isSearch and nextPage are read here before they are overwritten below, so
                    // they still describe the state before this answer.
                    listItem.clear();
                }
                isSearch = search;
                // Otherwise the page is appended; e.g. category page 1 left nextPage at 2, so the
                // page-2 result joins the list and nextPage takes the server's next value.
                listItem.addAll(list);
                nextPage = page;
                adapter.notifyDataSetChanged();
                if (search && list.isEmpty()) {
                    showToast("没有找到相关文档");
                }
            }
        });
    }

    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                // On a network error the rows stay and nextPage is unchanged, so the same page is
                // asked for again at the next scroll stop.
                showInternetErrorToast();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes showResult replace the list rather than append to it.
        nextPage = 1;
        sendRequest(false);
    }
}
