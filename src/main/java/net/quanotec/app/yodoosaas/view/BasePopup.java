/*
 * Popup window that, whenever it is shown, first shows a second full-screen popup holding a tinted
 * view behind it, and closes that backdrop when it is dismissed. Each show overload opens the
 * backdrop centred over the given view before handing off to PopupWindow. The dismiss path runs
 * through this class's own onDismiss before reaching any listener the caller set.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yodoo.crec.android.R;

/**
 * Popup封装类
 * 
 */
public class BasePopup extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Full-screen backdrop created once in the constructor and reused for every show; its content
     * is a plain view filled with a translucent ARGB colour.
     */
    private PopupWindow backgroundPopup = null;
    private OnDismissListener dismissListener = null;

    public BasePopup(Context c) {
        super(c);

        backgroundPopup = new PopupWindow(c);
        View view = new View(c);
        view.setBackgroundColor(0x55000000);
        backgroundPopup.setContentView(view);
        backgroundPopup.setAnimationStyle(R.style.anim_popup_bg);
        backgroundPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundPopup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        backgroundPopup.setOutsideTouchable(true);
        backgroundPopup.setFocusable(true);
        // Registers this object as PopupWindow's own dismiss listener. The setOnDismissListener
        // override below never replaces it, so the backdrop is dismissed on every close.
        super.setOnDismissListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The backdrop is shown first so that the popup, shown second, sits above it.
        backgroundPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        backgroundPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The backdrop ignores gravity, x and y and is always centred over parent; only the popup
        // itself uses them.
        backgroundPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        backgroundPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Keeps the caller's listener in a field instead of passing it to PopupWindow; onDismiss
        // calls it after closing the backdrop.
        dismissListener = onDismissListener;
    }

    @Override
    public void onDismiss() {
        if (backgroundPopup != null) {
            backgroundPopup.dismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

}
