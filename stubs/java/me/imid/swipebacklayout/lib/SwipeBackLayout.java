// Stand-in for the swipe-back library (not served): holds an activity's content and lets a drag
// from the tracked edge slide it away and finish the activity, using the support ViewDragHelper.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private final ViewDragHelper dragHelper;
    private boolean enabled = true;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                if (getChildCount() > 0) {
                    dragHelper.captureChildView(getChildAt(0), pointerId);
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            // Only rightward slides are allowed, so only a left-edge drag can close the screen
            // even when setEdgeTrackingEnabled is given other edges; the library also slides away
            // from the right and bottom edges.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                boolean away = xvel > 0 || child.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(away ? getWidth() : 0, 0);
                invalidate();
            }

            // No scrim or edge shadow is drawn while dragging, unlike the library's layout.
            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                if (left >= getWidth() && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
