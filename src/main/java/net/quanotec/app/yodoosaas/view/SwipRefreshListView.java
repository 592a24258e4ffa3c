/*
 * Adds a pull-down refresh header and a loading footer to a SwipeMenuListView. dispatchTouchEvent
 * watches each gesture before the list handles it, moves the header by changing its top padding
 * and starts a refresh on release; onScroll asks for the next page when the end is reached. Each
 * request runs one at a time: refreshing and loadingMore stay true until the caller reports the
 * result through onLoadFinished or one of its aliases. Pulling works only after
 * setRefreshable(true), and page loading only after a first full page is reported, as both flags
 * start false.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;

import com.yodoo.crec.android.R;

/**
 * 可侧滑菜单的分页列表：下拉到顶部松手刷新，滑到底部加载下一页
 */
public class SwipRefreshListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

    /**
     * The list calls onRefresh, which passes on to refresh and then loadOrders unless overridden.
     */
    public interface RefreshListener {

        default void onRefresh() {
            refresh();
        }

        default void refresh() {
            loadOrders();
        }

        default void loadOrders() {
        }
    }

    /**
     * The list calls onLoadMore, which passes on to loadMore and then loadMoreOrders unless
     * overridden.
     */
    public interface LoadMoreListener {

        default void onLoadMore() {
            loadMore();
        }

        default void loadMore() {
            loadMoreOrders();
        }

        default void loadMoreOrders() {
        }
    }

    private int pageSize = 20;
    private boolean refreshable;
    private boolean refreshing;
    private boolean hasMore;
    private boolean loadingMore;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;

    private LinearLayout refreshView;
    private TextView refreshText;
    /**
     * Natural header height in pixels, measured once in init; the header is hidden at
     * -refreshHeight and fully shown at 0.
     */
    private int refreshHeight;
    /**
     * Y of the event where the pull began, or -1 when no pull is being tracked.
     */
    private float downY = -1;

    private LinearLayout footerView;
    private TextView moreText;

    public SwipRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SwipRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The header starts pushed up by its own height, so it is hidden until pulled down.
     */
    private void init(Context context) {
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        refreshView = new LinearLayout(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshText = new TextView(context);
        refreshText.setPadding(0, padding, 0, padding);
        refreshText.setTextColor(0xff999999);
        refreshText.setText(R.string.view_pull_to_refresh);
        refreshView.addView(refreshText);
        // Measuring with unspecified sizes gives the header's natural height before it has been
        // laid out.
        refreshView.measure(0, 0);
        refreshHeight = refreshView.getMeasuredHeight();
        setRefreshPadding(-refreshHeight);
        // Not selectable, so the header row cannot be tapped as an item; it is position 0, which
        // the pull checks rely on.
        addHeaderView(refreshView, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        moreText = new TextView(context);
        moreText.setPadding(0, padding, 0, padding);
        moreText.setTextColor(0xff999999);
        moreText.setText(R.string.view_loading_more);
        moreText.setVisibility(View.GONE);
        footerView.addView(moreText);
        addFooterView(footerView, null, false);
        // Set on super so the list reports to this class; an outside listener given later only
        // gets forwarded calls.
        super.setOnScrollListener(this);
    }

    private void setRefreshPadding(int top) {
        refreshView.setPadding(0, top, 0, 0);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnGetMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setRefreshViewBackgroundResource(int resId) {
        refreshView.setBackgroundResource(resId);
    }

    public void setRefreshViewBackground(int color) {
        refreshView.setBackgroundColor(color);
    }

    /**
     * Reports how many rows the last request returned: it ends a running refresh or page load,
     * and a full page means more may follow.
     */
    public void onLoadFinished(int count) {
        // Only a running refresh is reset, so a finishing page load does not touch a header the
        // user may be pulling.
        if (refreshing) {
            refreshing = false;
            refreshText.setText(R.string.view_pull_to_refresh);
            setRefreshPadding(-refreshHeight);
        }
        loadingMore = false;
        // With pageSize 20, a count of 20 shows the footer and allows the next page, while 5 hides
        // it.
        hasMore = count >= pageSize;
        moreText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as onLoadFinished, as are completeLoad and setLoadedCount.
     */
    public void loadComplete(int count) {
        onLoadFinished(count);
    }

    public void completeLoad(int count) {
        onLoadFinished(count);
    }

    public void setLoadedCount(int count) {
        onLoadFinished(count);
    }

    /**
     * A pull starts only with the first row in view; releasing after pulling the header fully
     * into view starts the refresh.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During a refresh no gesture is tracked, so a second pull cannot start before
        // onLoadFinished.
        if (refreshable && !refreshing && isEnabled()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began lower in the list can still become a pull once
                    // scrolling brings row 0 into view, measured from that point.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        // Half the finger travel moves the header: with refreshHeight 48, dragging
                        // 120 px gives pulled 60, top padding 12 and the release text.
                        int pulled = (int) ((ev.getY() - downY) / 2);
                        // An upward move gives pulled 0 or less and leaves the header as it is.
                        if (pulled > 0) {
                            setRefreshPadding(pulled - refreshHeight);
                            refreshText.setText(pulled >= refreshHeight ? R.string.view_release_to_refresh
                                    : R.string.view_pull_to_refresh);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Uses the same half-travel measure as the move step; a cancel never
                    // refreshes, even past the threshold.
                    if (downY >= 0 && (ev.getY() - downY) / 2 >= refreshHeight
                            && ev.getAction() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        // Padding 0 holds the header fully in view while the refresh runs.
                        setRefreshPadding(0);
                        refreshText.setText(R.string.view_refreshing);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        // A short pull or a cancel sends the header back out of view.
                        setRefreshPadding(-refreshHeight);
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // Every event still reaches the list, so it keeps scrolling and handling touches during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Once the footer comes into view the next page is asked for, only once until the load is
     * reported finished, and not while a refresh runs.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The footer counts in totalItemCount, so the end is reached when it is in view; an empty
        // list never qualifies.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && hasMore && !loadingMore && !refreshing && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
