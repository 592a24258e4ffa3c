/*
 * Hosts one list row's content view and its menu view side by side and slides both by a shared
 * offset, which is kept between 0 and the menu's width. Touch events passed to onSwipe drag that
 * offset. On release the row settles open or closed through one of two Scrollers, and
 * computeScroll feeds each Scroller's progress back into setOffset until the animation ends. Every
 * offset change re-lays out the children directly instead of requesting a layout pass, so the row
 * follows the finger at once. The menu is measured at its natural width and the row's height, and
 * that width is the offset's limit.
 */
package net.quanotec.app.base.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that slides its content sideways to reveal a SwipeMenuItemView. Direction 1 opens
 * the menu on the right (swipe left), -1 on the left (swipe right).
 */
public class SwipeMenuLayout extends FrameLayout {

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;
    /**
     * Duration in milliseconds of both the open and the close animation.
     */
    private static final int ANIMATION_DURATION = 350;

    private View contentView;
    private SwipeMenuItemView menuView;
    private Scroller openScroller;
    private Scroller closeScroller;
    private int state = STATE_CLOSE;
    /**
     * Multiplies both the finger movement and the layout shift; layoutChildren treats any value
     * other than 1 as a menu on the left.
     */
    private int swipeDirection = 1;
    private boolean swipEnable = true;
    private int position;
    /**
     * Touch-down x and the offset at that moment; moves are measured from these, so dragging an
     * already open row continues from its open position.
     */
    private float downX;
    private int downOffset;
    // How far the content is shifted, always 0..menu width
    private int offset;

    public SwipeMenuLayout(View contentView, SwipeMenuItemView menuView,
                           Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        openScroller = new Scroller(getContext(), openInterpolator);
        closeScroller = new Scroller(getContext(), closeInterpolator);
        menuView.setLayout(this);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Keeps the content's own height, so a fixed-height row stays that height; content without
        // layout params makes the row wrap its content.
        int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Wrap-content width lets onMeasure's unspecified measure give the menu its natural width,
        // which then caps the offset.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuItemView getMenuView() {
        return menuView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // Passes the position on to the menu view as well, so both hold the same row.
        menuView.setPosition(position);
    }

    public boolean getSwipEnable() {
        return swipEnable;
    }

    public void setSwipEnable(boolean swipEnable) {
        this.swipEnable = swipEnable;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /**
     * Expects ACTION_DOWN before moves, since moves are measured from downX and downOffset. It
     * returns false only when a release closes the row, and true for every other action, including
     * a release that opens it.
     */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with direction 1: a down at x 300 with offset 0 and a move to x 220 give
                // an offset of 80. With direction -1 the same leftward move gives -80, which is
                // clamped to 0, so only a rightward drag opens a left menu.
                setOffset(downOffset + (int) ((downX - event.getX()) * swipeDirection));
                break;
            case MotionEvent.ACTION_UP:
                // The release threshold is half the menu width: with a 200 px menu, an offset of
                // 101 opens and an offset of 100 closes.
                if (offset > menuView.getWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                    return false;
                }
                break;
        }
        return true;
    }

    public void smoothOpenMenu() {
        // State is set before the scroll starts because computeScroll uses state to choose which
        // Scroller to read.
        state = STATE_OPEN;
        // Stops a close still running, so the two Scrollers never drive the offset at the same
        // frame.
        closeScroller.abortAnimation();
        // Scrolls from the current offset by the distance still missing: an offset of 120 with a
        // 200 px menu animates from 120 to 200.
        openScroller.startScroll(offset, 0, menuView.getWidth() - offset, 0, ANIMATION_DURATION);
        postInvalidate();
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        openScroller.abortAnimation();
        // Animates from the current offset back to 0 by scrolling a distance of -offset.
        closeScroller.startScroll(offset, 0, -offset, 0, ANIMATION_DURATION);
        postInvalidate();
    }

    /**
     * Closes at once with no animation, which suits rows that must reset immediately; both
     * Scrollers are stopped first so none moves the row afterwards.
     */
    public void closeMenu() {
        openScroller.abortAnimation();
        closeScroller.abortAnimation();
        state = STATE_CLOSE;
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        // Only the Scroller that matches the current state is read, so an aborted Scroller of the
        // other direction is ignored.
        Scroller scroller = state == STATE_OPEN ? openScroller : closeScroller;
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            // Invalidating again makes the view call computeScroll on the next frame, until
            // computeScrollOffset reports the animation finished.
            postInvalidate();
        }
    }

    private void setOffset(int value) {
        // The clamp keeps the invariant 0..menu width; before the menu is laid out its width is 0,
        // so every offset stays 0.
        offset = Math.max(0, Math.min(value, menuView.getWidth()));
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit from the parent, the row takes the content's measured width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = contentView.getMeasuredWidth();
        }
        int height = contentView.getMeasuredHeight();
        setMeasuredDimension(width, height);
        // The menu gets unlimited width and exactly the content's height, so its columns line up
        // with the row.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int menuWidth = menuView.getMeasuredWidth();
        // With direction 1 and offset 80, the content starts at -80 and the menu at width-80. With
        // direction -1, the content starts at +80 and the menu spans 80-menuWidth to 80.
        int shift = -offset * swipeDirection;
        contentView.layout(shift, 0, shift + width, contentView.getMeasuredHeight());
        if (swipeDirection == 1) {
            menuView.layout(width + shift, 0, width + shift + menuWidth, height);
        } else {
            menuView.layout(shift - menuWidth, 0, shift, height);
        }
    }
}
