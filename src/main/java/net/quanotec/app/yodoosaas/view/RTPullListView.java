/*
 * Adds a loading footer to a ListView and, when the user scrolls to the end, asks a listener for
 * the next page. The list keeps itself as the real scroll listener and forwards both scroll calls
 * to any outside one. Loading is armed only by a page count: hasMore starts false, so nothing is
 * requested until the caller reports a first full page through onLoadFinished or one of its
 * aliases. After each request the caller must report again before another is made.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 分页列表：滑到底部时显示“加载中”并回调加载下一页；一页不满 pageSize 条即认为没有更多
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The list calls onGetMore, which passes on to onLoadMore and then loadMore unless
     * overridden.
     */
    public interface OnGetMoreListener {

        default void onGetMore() {
            onLoadMore();
        }

        default void onLoadMore() {
            loadMore();
        }

        default void loadMore() {
        }
    }

    private int pageSize = 20;
    private boolean hasMore;
    /**
     * True from the moment a page is asked for until onLoadFinished runs; it stops repeated scroll
     * callbacks at the end from asking twice.
     */
    private boolean loading;
    private OnGetMoreListener getMoreListener;
    private OnScrollListener scrollListener;
    private LinearLayout footerView;
    private TextView moreText;

    public RTPullListView(Context context) {
        super(context);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The footer is added before any adapter, which older ListViews require.
     */
    private void init(Context context) {
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        moreText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        moreText.setPadding(0, padding, 0, padding);
        moreText.setTextColor(0xff999999);
        moreText.setText(R.string.view_loading_more);
        footerView.addView(moreText);
        moreText.setVisibility(View.GONE);
        // Not selectable, so the footer row cannot be tapped as an item.
        addFooterView(footerView, null, false);
        // Registered on super directly, because this class's own setOnScrollListener only stores
        // an outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        getMoreListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Pull-down refresh is done by the SwipeRefreshLayout around the list on every screen that
     * uses it, so this list has no refresh header and the call changes nothing.
     */
    public void setRefreshable(boolean refreshable) {
    }

    public View getFooterView() {
        return footerView;
    }

    public void setMoreViewBackgroundResource(int resId) {
        footerView.setBackgroundResource(resId);
    }

    public void setPosition(int position) {
        setSelection(position);
    }

    /**
     * Reports how many rows the last request returned; a full page means more may follow.
     */
    public void onLoadFinished(int count) {
        loading = false;
        // With the default pageSize of 20, a count of 20 keeps the footer showing and loading
        // armed, while 7 hides it and stops further requests.
        hasMore = count >= pageSize;
        moreText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as onLoadFinished, like setLoadedCount and setTotalCount below; all treat the number as
     * the size of the last page.
     */
    public void onLoadComplete(int count) {
        onLoadFinished(count);
    }

    public void setLoadedCount(int count) {
        onLoadFinished(count);
    }

    public void setTotalCount(int count) {
        onLoadFinished(count);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Once the footer comes into view the next page is asked for, only once until the load is
     * reported finished.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // totalItemCount includes the footer; for example first 10 plus 11 visible against 21 in
        // total meets the test, and an empty list never does.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && hasMore && !loading && getMoreListener != null) {
            loading = true;
            getMoreListener.onGetMore();
        }
    }
}
