/*
 * Lists help-center documents for one category, or the general list when the intent carries no
 * "id". The list supports pull-to-refresh, loads more pages on scroll, and has a search box that
 * is either supplied by the configured callback or built from the bundled layout. initView builds
 * the widgets and search area, and setUpData then applies UI config, attaches footer and adapter,
 * and sends the first request. The presenter answers through onSuccess or onError, which run on
 * the UI thread, merge pages into listItem (shared with the adapter) and hide the footer. nextPage
 * holds the page to ask for next; 1 and -100 stop scroll paging.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvelix.internet.presenter.contact.HelpCenterTypeChildContact;
import com.cyvelix.internet.presenter.response.HelpCenterTypeChildResponseAPI;
import com.cyvelix.internet.request.HelpCenterTypeChildPresenter;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 某个帮助中心分类下的文档列表
 */
@SuppressLint("NewApi")
public class HelpCenterTypeChildActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HelpCenterTypeChildResponseAPI, RefreshListView.OnRefreshListener {

    private ImageView imgBack, imgDeleteContent;
    private TextView tvTitle, tvConnectUs;
    private RefreshListView listView;
    private RelativeLayout searchContentLayout, layoutSearchContainer;
    private LinearLayout reminderLayout, footer;
    private ProgressBar bar;
    private TextView desc;

    private RelativeLayout topLayout;
    private EditText etSearchContent;

    /**
     * lastItem is recomputed in onScroll. nextPage starts at 1 and is replaced by the server's
     * value after each OK response. footerHeight caches the footer's measured height for the
     * negative padding that hides it.
     */
    private int lastItem, nextPage = 1, footerHeight;
    /**
     * While true, reaching the end of the list no longer requests further pages.
     */
    private boolean isSearch = false;
    /**
     * The adapter is built on this same list object, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
    private HelpCenterAdapter adapter;
    private HelpCenterTypeChildPresenter helpCenterTypeChildRequestAPI;
    /**
     * Used only to hide the "no data" footer one second later; cancelled and nulled in onDestroy.
     */
    private Timer timer;
    private HelpCenterActivityUIConfig helpCenterActivityUIConfig;

    // 暴露的添加搜索的接口
    private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_help_center";
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Resize the window for the soft keyboard so the search field and list stay visible
        // instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        helpCenterActivityUIConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
        // The activity is passed both as context and as the response receiver, so results come
        // back to onSuccess and onError.
        helpCenterTypeChildRequestAPI = new HelpCenterTypeChildContact(this, this);

        if (helpCenterActivityUIConfig != null) {
            helpCenterAddSearchViewCallBack = helpCenterActivityUIConfig.getHelpCenterAddSearchViewCallBack();
        }

        // Touches tvTitle, topLayout, tvConnectUs and imgBack, so initView must already have
        // created them.
        setViewInitialData();

        timer = new Timer();
        adapter = new HelpCenterAdapter(listItem, activity, helpCenterActivityUIConfig);
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView after an adapter is set.
        listView.addFooterView(getFooterView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // First page request, showing the loading indicator.
        sendRequest(true);

    }

    @Override
    protected void initView() {
        // The search callback has to be known here, because initWidgets uses it to choose between
        // the custom and the built-in search view.
        helpCenterActivityUIConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
        if (helpCenterActivityUIConfig != null) {
            helpCenterAddSearchViewCallBack = helpCenterActivityUIConfig.getHelpCenterAddSearchViewCallBack();
        }
        initWidgets();
    }

    /**
     * Built on the main thread as an instance field, so messages run on the UI thread. What 0
     * comes from the timer task and hides the footer by shifting it up by its full measured
     * height.
     */
    public Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    bar.setVisibility(View.GONE);
                    footerHeight = footer.getMeasuredHeight();
                    footer.setPadding(0, -1 * footerHeight, 0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending task from posting to the handler after destroy; the null also
        // makes the scroll listener skip scheduling.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setViewInitialData() {
        // Any exception from the config getters or resources is only printed, and the overrides
        // after it are skipped.
        try {
            if (helpCenterActivityUIConfig != null) {
                if (!helpCenterActivityUIConfig.isTvTitleVisible())
                    tvTitle.setVisibility(View.INVISIBLE);
                if (helpCenterActivityUIConfig.isTvConnectUsVisible()) {
                    if (!TextUtils.isEmpty(helpCenterActivityUIConfig.getTvConnectUsText()))
                        tvConnectUs.setText(helpCenterActivityUIConfig.getTvConnectUsText());
                } else
                    tvConnectUs.setVisibility(View.INVISIBLE);
            }
            // Each value is compared with its default (TITLEBAR_BG, white, 22, 20, 0), so only
            // non-default settings override the layout.
            if (kf5ActivityUiConfig != null) {
                // 顶部相关背景颜色
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                // 顶部相关布局高度
                int topHeight = kf5ActivityUiConfig.getTopBarHeight();
                // A height of zero or less keeps the layout's own height; the LinearLayout params
                // assume topLayout sits in a LinearLayout.
                if (topHeight > 0) {
                    topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, topHeight));
                }
                if (kf5ActivityUiConfig.getTvTitleTextColor() != Color.WHITE) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                // A colour-state-list resource is applied only for an id above zero.
                if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0
                        && getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
                    tvConnectUs
                            .setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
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
        /**
         * 初始化搜索控件相关
         */
        layoutSearchContainer = (RelativeLayout) getWidgetByID("kf5_search_layout_container");
        // Clears the container so that exactly one search view, custom or built-in, ends up in it.
        layoutSearchContainer.removeAllViews();
        // 添加用户自定义搜索框的控件回调
        if (helpCenterAddSearchViewCallBack != null) {
            // The custom view hands back its view and EditText through onAddView and starts
            // searches through onSearchDocument. In this case reminderLayout, searchContentLayout
            // and imgDeleteContent stay null.
            helpCenterAddSearchViewCallBack.addUserFieldSearchView(activity, new AddSearchViewCallBack() {
                @Override
                public void onSearchDocument(String searchStr) {
                    searchContent(searchStr);
                }

                @Override
                public void onAddView(View view, EditText etSearch) {
                    layoutSearchContainer.addView(view);
                    etSearchContent = etSearch;
                }
            });
        } else {
            layoutSearchContainer.setBackgroundColor(getColorByName("kf5_user_search_bg"));
            // The 8dp dimension is converted to pixels and used as equal padding on all four
            // sides.
            int padding = getResources().getDimensionPixelSize(getDimensionByName("kf5_dimen_8dp"));
            layoutSearchContainer.setPadding(padding, padding, padding, padding);
            View searchView = getLayoutInflater().inflate(getResLayoutID("kf5_help_center_search_layout"), null, false);
            layoutSearchContainer.addView(searchView);

            reminderLayout = (LinearLayout) getWidgetByID("kf5_serch_reminder_layout");
            // 搜索控件，用于搜索帮助文档
            reminderLayout.setOnClickListener(this);
            searchContentLayout = (RelativeLayout) getWidgetByID("kf5_search_layout_content");
            etSearchContent = (EditText) getWidgetByID("kf5_search_content_edittext");
            etSearchContent.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Only searches when the text is non-empty after trimming, so
                        // whitespace-only input does nothing.
                        if (!TextUtils.isEmpty(etSearchContent.getText()) && !TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                            Utils.hideSoftInput(activity, etSearchContent);
                            String searchContent = etSearchContent.getText().toString().trim();
                            // Collapses the open search field back to the reminder bar before the
                            // results arrive.
                            reminderLayout.setVisibility(View.VISIBLE);
                            searchContentLayout.setVisibility(View.GONE);
                            searchContent(searchContent);
                            etSearchContent.setText("");
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // handles it normally.
                    return false;
                }
            });
            imgDeleteContent = (ImageView) getWidgetByID("kf5_img_delete_content");
            imgDeleteContent.setOnClickListener(this);
        }
        /**
         * 初始化帮助中心文档列表控件
         */
        listView = (RefreshListView) getWidgetByID("kf5_help_center_listview");
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                Utils.hideSoftInput(activity, etSearchContent);
                // lastItem equal to the data count means the footer is the last visible row, and
                // an idle state means scrolling has stopped there.
                if (lastItem == listItem.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 没有下一页时只显示提示，否则加载下一页
                    if (nextPage == -100 || nextPage == 1) {
                        bar.setVisibility(View.GONE);
                        desc.setText(getString(ResourceIDFinder.getResStringID("kf5_no_datas")));
                        footer.setVisibility(View.VISIBLE);
                        // 定时器只执行一次
                        if (timer != null) {
                            // TimerTask runs on the timer's thread, so it only posts message 0 and
                            // the handler changes the views on the UI thread after 1000 ms.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            }, 1000);
                        }
                    } else if (!isSearch) {
                        bar.setVisibility(View.VISIBLE);
                        desc.setText(getString(ResourceIDFinder.getResStringID("kf5_loading")));
                        footer.setVisibility(View.VISIBLE);
                        // Requests the page in nextPage without the full loading indicator;
                        // onSuccess appends it because nextPage is neither 1 nor -100.
                        sendRequest(false);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Row 0 is the refresh header, so the last visible position minus one is compared
                // with listItem.size(). Example: 10 items with the footer at position 11, first=3
                // and visible=9, give 3+9-2 = 10, matching the size.
                lastItem = firstVisibleItem + visibleItemCount - 2;
            }
        });

        /**
         * 初始化上方的布局控件
         */
        tvConnectUs = (TextView) getWidgetByID("kf5_help_center_connect_us");
        tvConnectUs.setOnClickListener(this);
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        topLayout = (RelativeLayout) getWidgetByID("kf5_help_center_top_layout");

        // TextUtils.equals with null is true only when the extra is absent. Order of choice:
        // intent title, then non-empty config title, then the built-in default.
        if (!TextUtils.equals(getIntent().getStringExtra("title"), (null)))
            tvTitle.setText(getIntent().getStringExtra("title"));
        else if (helpCenterActivityUIConfig != null && !TextUtils.isEmpty(helpCenterActivityUIConfig.getTvTitleText())) {
            tvTitle.setText(helpCenterActivityUIConfig.getTvTitleText());
        } else
            tvTitle.setText("文档列表");
    }

    /**
     * 获取搜索内容
     */
    private void searchContent(String searchStr) {
        listView.setRefresh(false);
        // Resetting to 1 makes onSuccess clear the list, so search results replace the current
        // documents instead of appending.
        nextPage = 1;
        isSearch = true;
        helpCenterTypeChildRequestAPI.searchDocument(true, "", searchStr);
    }

    private void sendRequest(boolean isShowLoading) {
        // An "id" extra selects the category request; without it the general list is fetched. Both
        // use nextPage and a page size of 100.
        if (getIntent().getStringExtra("id") != null)
            helpCenterTypeChildRequestAPI.getTicketPostByID(isShowLoading, "", getIntent().getStringExtra("id"), nextPage,
                    100);
        else
            helpCenterTypeChildRequestAPI.getTicketPostList(isShowLoading, "", nextPage, 100);
    }

    // 获取脚布局
    private View getFooterView() {
        // The footer's progress bar and tip text are kept in bar and desc so the scroll handler
        // and response callbacks can change them.
        LinearLayout footer_content = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceIDFinder.getResLayoutID("kf5_listview_footerview"), null);

        bar = (ProgressBar) footer_content.findViewById(ResourceIDFinder.getResIdID("kf5_footer_progressBar"));
        desc = (TextView) footer_content.findViewById(ResourceIDFinder.getResIdID("kf5_footer_tips"));
        // Zero padding leaves the footer fully visible at first; responses later hide it with
        // negative top padding.
        footer_content.setPadding(0, 0, 0, 0);
        footer = footer_content;
        return footer_content;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. In the custom-search case the reminder and delete fields
        // are null, so those branches never match.
        if (v == imgBack) {
            finish();
        } else if (v == tvConnectUs) {
            Intent intent = new Intent();
            if (helpCenterActivityUIConfig != null) {
                HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack = helpCenterActivityUIConfig.getHelpCenterTopRightBtnCallBack();
                if (helpCenterTopRightBtnCallBack != null) {
                    // 如果用户有自定义点击操作则自行处理，否则跳到sdk实现的反馈Activity
                    helpCenterTopRightBtnCallBack.onTopRightBtnClick(activity);
                } else {
                    intent.setClass(activity, LookFeedBackActivity.class);
                    startActivity(intent);
                }
            } else {
                intent.setClass(activity, LookFeedBackActivity.class);
                startActivity(intent);
            }
        } else if (v == reminderLayout) {
            // Swaps the reminder bar for the edit field, focuses it and opens the keyboard.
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
        // Position 0 is the refresh header and getCount()+1 is the footer, so data rows are
        // shifted by one: position 1 maps to item 0.
        if (position != 0 && position != adapter.getCount() + 1) {
            HelpCenterItem hcl = adapter.getItem(position - 1);
            Intent intent = new Intent();
            // The item's key and value travel as "id" and "title" to the details screen.
            intent.putExtra("id", hcl.getKey());
            intent.putExtra("title", hcl.getValue());
            intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onSuccess(final int resultCode, final String message, final int newNextPage, final List<HelpCenterItem> listDesc) {
        // Presenter callbacks are moved onto the UI thread before any view or listItem is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.onRefreshComplete();
                    // Every response hides the footer again, whether it showed loading or the
                    // no-data tip.
                    footerHeight = footer.getMeasuredHeight();
                    footer.setPadding(0, -1 * footerHeight, 0, 0);
                    if (resultCode == HTTP_OK) {
                        // Decided on the page just requested, before nextPage is replaced.
                        // Example: page 1 returns newNextPage 2, so the list is replaced and
                        // nextPage becomes 2; the next scroll loads page 2 and appends to it.
                        if (nextPage == 1 || nextPage == -100) {
                            // 初次请求数据，清空集合
                            listItem.clear();
                        }
                        listItem.addAll(listDesc);
                        nextPage = newNextPage;
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a non-OK code the list and nextPage stay as they were and only a
                        // dialog is shown.
                        showInternetRequestNotOkDialog(message);
                    }

                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the refresh and hides the footer. nextPage is unchanged, so the next scroll
                // to the end asks for the same page again.
                listView.onRefreshComplete();
                footerHeight = footer.getMeasuredHeight();
                footer.setPadding(0, -1 * footerHeight, 0, 0);
                showInternetErrorToast();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Back to page 1 so the response replaces the list; zero padding shows the footer again
        // while loading.
        this.nextPage = 1;
        footer.setPadding(0, 0, 0, 0);
        sendRequest(false);
    }
}
