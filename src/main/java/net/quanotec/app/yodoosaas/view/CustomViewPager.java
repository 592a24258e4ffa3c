/*
 * ViewPager whose swiping can be switched off: while the flag is false it neither intercepts nor
 * handles touch events.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    // 是否可以手动滑动
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the same flag as setCanScroll.
     */
    public void setScanScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * 设置是否可以手动滑动
     * 
     * @param scrollEnabled
     */
    public void setCanScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with scrolling off ViewPager's own handling is skipped and the
        // pager ignores drags, leaving the events to its children.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also declines the touch stream, so no drag is tracked while
        // scrolling is off.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
