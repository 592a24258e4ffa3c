/*
 * A ListView whose first header row is a text line, hidden by a negative top padding equal to its
 * height. onTouchEvent tracks a drag that starts at the top of the list and reveals the header by
 * half the finger travel. It moves through pull, release and refreshing states, and calls the
 * listener once when the finger lifts in the release state. While refreshing, touches leave the
 * header alone until onRefreshComplete hides it again. Every touch still reaches ListView, so
 * scrolling works as usual.
 */
package com.cyvelix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header at position 0: pulling down from the top and letting go
 * calls OnRefreshListener.onRefresh(); onRefreshComplete() folds the header again.
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * done: header hidden; pull: shown but not far enough; release: far enough; refreshing:
     * waiting for onRefreshComplete.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView header;
    private int headerHeight;
    private OnRefreshListener onRefreshListener;
    private boolean refreshEnabled = true;
    private int state = STATE_DONE;
    /**
     * The Y where the pull began, or -1 when no pull is tracked.
     */
    private float startY = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 50 dp in pixels, for example 150 at density 3.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setHeight(headerHeight);
        header.setText("下拉刷新");
        // Negative padding equal to the height pushes the text fully out of view while it stays in
        // the list.
        header.setPadding(0, -headerHeight, 0, 0);
        // Added as a non-selectable header at position 0, so getFirstVisiblePosition() == 0 means
        // the list is at its top.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Turns pull-to-refresh on or off (off while search results are shown). */
    public void setRefresh(boolean refresh) {
        this.refreshEnabled = refresh;
    }

    /**
     * Called by the owner when loading ends, and also used here for a pull released too early.
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        header.setText("下拉刷新");
        header.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull tracking runs only while enabled, with a listener set and no refresh running;
        // otherwise touches only scroll.
        if (refreshEnabled && onRefreshListener != null && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a touch that starts with the list at its top may pull; otherwise -1.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that scrolls the list back to its top starts tracking from that
                    // point.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // Half the finger travel, so the header moves slower than the finger: a
                        // 240 px drag gives 120.
                        int distance = (int) ((ev.getY() - startY) / 2);
                        if (distance > 0) {
                            // Top padding runs from -headerHeight up to +headerHeight, capping the
                            // reveal at twice the height. With headerHeight 150, a distance of 120
                            // gives -30, and 400 is capped at 300, giving 150. Upward drags
                            // (distance ≤ 0) leave everything as it was.
                            header.setPadding(0, Math.min(distance, headerHeight * 2) - headerHeight, 0, 0);
                            // Release once the header is fully shown.
                            if (distance >= headerHeight) {
                                state = STATE_RELEASE;
                                header.setText("松开刷新");
                            } else {
                                state = STATE_PULL;
                                header.setText("下拉刷新");
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Only letting go in the release state refreshes, and the header stays at full
                    // height until onRefreshComplete.
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        header.setText("正在刷新...");
                        header.setPadding(0, 0, 0, 0);
                        onRefreshListener.onRefresh();
                    } else if (state == STATE_PULL) {
                        onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
