/*
 * ListView that wraps its adapter in a SwipeMenuAdapter so rows can be dragged sideways to reveal
 * a menu built by the registered SwipeMenuCreator. Touch handling waits until movement passes a
 * slop, then classifies the gesture as VERTICAL, leaving it to list scrolling, or SWIPING,
 * forwarding it to the touched SwipeMenuLayout through onSwipe. The row being handled is kept in
 * touchedView across events; a touch outside an open row closes that row and consumes the gesture.
 * Listeners are told when a swipe starts or ends, when a menu opens or closes, and when a menu
 * item is clicked.
 */
package net.quanotec.app.base.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    /**
     * Passed to each row on touch down via setSwipeDirection; defaults to 1.
     */
    private int swipeDirection = 1;
    private OnMenuStateChangeListener menuStateChangeListener;
    private OnSwipeListener swipeListener;
    private float touchDownX, touchDownY;
    private SwipeMenuLayout touchedView;
    //触摸滑动阈值
    private int verticalTouchSlop = 5;
    private int horizontalTouchSlop = 3;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;
    //触发View位置
    private int touchedPosition;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * Reset to NONE on each touch down; the move branches only leave NONE, so VERTICAL blocks
     * swiping for the rest of that gesture.
     */
    private int swipeState;
    private final static int NONE = 0;
    private final static int SWIPING = 1;
    private final static int VERTICAL = 2;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // init must run once per instance; running it again would scale the already converted
        // pixel values a second time.
        horizontalTouchSlop = dpToPx(horizontalTouchSlop);
        verticalTouchSlop = dpToPx(verticalTouchSlop);
        swipeState = SwipeMenuListView.NONE;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter is wrapped, so the list holds the wrapper; menuCreator and
        // menuItemClickListener are read at event time, so they can be set after setAdapter.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {

            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public void onItemClick(SwipeMenuItemView view, SwipeMenu menu,
                                 int index) {
                // A listener returning true keeps the menu open; false or no listener closes the
                // touched row.
                boolean flag = false;
                if (menuItemClickListener != null) {
                    flag = menuItemClickListener.onMenuItemClick(
                            view.getPosition(), menu, index);
                }
                if (touchedView != null && !flag) {
                    touchedView.smoothCloseMenu();
                }
            }
        });
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The action is compared unmasked, so secondary-pointer actions fall through to the plain
        // ListView.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                boolean handled = super.onInterceptTouchEvent(ev);
                swipeState = NONE;

                touchedPosition = pointToPosition((int) ev.getX(),
                        (int) ev.getY());

                // For INVALID_POSITION the index falls outside the children, getChildAt gives null
                // and the instanceof check fails.
                View view = getChildAt(touchedPosition - getFirstVisiblePosition());

                if (view instanceof SwipeMenuLayout) {
                    // With a row open and the touch outside its menu, the down is intercepted so
                    // onTouchEvent can close the row instead of a child getting it.
                    if (touchedView != null
                            && touchedView.isOpen()
                            && !isEventInView(
                            touchedView.getMenuView(), ev)) {
                        return true;
                    }
                    touchedView = (SwipeMenuLayout) view;
                    touchedView.setSwipeDirection(swipeDirection);
                }
                // touchedView was just replaced when view is a SwipeMenuLayout, so this mostly
                // catches touches on other child views while a row is open.
                if (touchedView != null && touchedView.isOpen() && view != touchedView) {
                    handled = true;
                }
                if (touchedView != null) {
                    touchedView.onSwipe(ev);
                }
                return handled;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - touchDownY));
                float dx = Math.abs((ev.getX() - touchDownX));
                // Passing either slop intercepts the rest of the gesture whatever its direction;
                // at density 2, dx 8 px and dy 4 px gives SWIPING, while dy over 10 px gives
                // VERTICAL even when dx also passes.
                if (Math.abs(dy) > verticalTouchSlop || Math.abs(dx) > horizontalTouchSlop) {
                    if (swipeState == NONE) {
                        if (Math.abs(dy) > verticalTouchSlop) {
                            swipeState = VERTICAL;
                        } else if (dx > horizontalTouchSlop) {
                            swipeState = SWIPING;
                            if (swipeListener != null) {
                                swipeListener.onSwipeStart(touchedPosition);
                            }
                        }
                    }
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a tracked row every event except down goes straight to the ListView.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && touchedView == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int oldPosition = touchedPosition;
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                swipeState = NONE;

                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A down on the row that is already open continues that swipe directly, so the row
                // can be dragged closed.
                if (touchedPosition == oldPosition && touchedView != null
                        && touchedView.isOpen()) {
                    swipeState = SWIPING;
                    touchedView.onSwipe(ev);
                    return true;
                }
                View view = getChildAt(touchedPosition - getFirstVisiblePosition());
                // A down anywhere else closes the open row and consumes the gesture; the synthetic
                // cancel runs through onTouchEvent with touchedView already null, so it reaches
                // the ListView and clears its pressed state.
                if (touchedView != null && touchedView.isOpen()) {
                    touchedView.smoothCloseMenu();
                    touchedView = null;
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                    if (menuStateChangeListener != null) {
                        menuStateChangeListener.onMenuClose(oldPosition);
                    }
                    return true;
                }
                if (view instanceof SwipeMenuLayout) {
                    touchedView = (SwipeMenuLayout) view;
                    touchedView.setSwipeDirection(swipeDirection);
                }
                if (touchedView != null) {
                    touchedView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release after a swipe the row settles through onSwipe; comparing open state
                // before and after decides which state callback fires.
                if (swipeState == SWIPING) {
                    if (touchedView != null) {
                        boolean isBeforeOpen = touchedView.isOpen();
                        touchedView.onSwipe(ev);
                        boolean isOpen = touchedView.isOpen();
                        if (isBeforeOpen != isOpen && menuStateChangeListener != null) {
                            if (isOpen) {
                                menuStateChangeListener.onMenuOpen(touchedPosition);
                            } else {
                                menuStateChangeListener.onMenuClose(touchedPosition);
                            }
                        }
                        // A row that ended closed is forgotten, so onSwipeEnd then receives -1.
                        if (!isOpen) {
                            touchedPosition = -1;
                            touchedView = null;
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchedPosition);
                    }
                    // Turned into a cancel so the ListView does not treat the release as an item
                    // click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Subtracts headers here, unlike on down, so it matches the row's own position;
                // the drag only proceeds while the finger stays over that row.
                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (touchedView.getSwipEnable()) {
                    if (touchedPosition == touchedView.getPosition()) {
                        float dy = Math.abs((ev.getY() - touchDownY));
                        float dx = Math.abs((ev.getX() - touchDownX));
                        if (swipeState == SWIPING) {
                            if (touchedView != null) {
                                touchedView.onSwipe(ev);
                            }
                            // Clearing the selector state removes the press highlight while the
                            // row is being dragged.
                            getSelector().setState(new int[]{0});
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                            return true;
                        } else if (swipeState == NONE) {
                            if (Math.abs(dy) > verticalTouchSlop) {
                                swipeState = VERTICAL;
                            } else if (dx > horizontalTouchSlop) {
                                swipeState = SWIPING;
                                if (swipeListener != null) {
                                    swipeListener.onSwipeStart(touchedPosition);
                                }
                            }
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int dpToPx(int dp) {
        // The cast truncates, so fractional pixel results round toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        this.menuStateChangeListener = onMenuStateChangeListener;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /**
     * Return true to keep the menu open after the click; false lets the list close it.
     */
    public static interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public static interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public static interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /**
     * (touch点是否在View范围内)
     */
    public static boolean isEventInView(View view, MotionEvent ev) {
        // Compares raw screen coordinates with the view's on-screen rectangle, edges counted as
        // inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        if (ev.getRawX() < viewX || ev.getRawX() > (viewX + view.getWidth())
                || ev.getRawY() < viewY || ev.getRawY() > (viewY + view.getHeight())) {
            return false;
        }
        return true;
    }

}
