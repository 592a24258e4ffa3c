/*
 * Positions a popup bubble beside an anchor view on screen. setBubbleView must run before show,
 * because show measures the content view to get its size. show then centers the bubble on the
 * chosen side of the anchor and shifts it by the offset. Top, left and right use absolute screen
 * coordinates; bottom and any other gravity drop down under the anchor.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/** Popup shown next to an anchor view, holding the given bubble view. */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(Context context) {
        super(context);
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    /**
     * Shows the bubble on the given side (Gravity.BOTTOM, TOP, LEFT or RIGHT) of the anchor;
     * bubbleOffset shifts it along that side, in pixels.
     */
    public void show(View anchor, int gravity, float bubbleOffset) {
        View content = getContentView();
        // Measuring with UNSPECIFIED gives the bubble's natural size before it is shown, which the
        // centering math below needs.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int offset = (int) bubbleOffset;
        switch (gravity) {
            case Gravity.TOP:
                // Centered above the anchor: with anchor x 100, anchor width 200, bubble width 80
                // and offset 10, x = 100 + 60 + 10 = 170, and y is the anchor's top minus the
                // bubble height.
                showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (anchor.getWidth() - width) / 2 + offset, location[1] - height);
                break;
            case Gravity.LEFT:
                showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width, location[1] + (anchor.getHeight() - height) / 2 + offset);
                break;
            case Gravity.RIGHT:
                showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1] + (anchor.getHeight() - height) / 2 + offset);
                break;
            case Gravity.BOTTOM:
            default:
                // Offsets here are relative to the anchor's bottom-left corner, so the screen
                // location is not used; unknown gravity values also land here.
                showAsDropDown(anchor, (anchor.getWidth() - width) / 2 + offset, 0);
                break;
        }
    }
}
