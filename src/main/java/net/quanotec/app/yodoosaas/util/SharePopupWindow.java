/*
 * Builds its own vertical list of text items, a share entry and a cancel entry, each tagged with a
 * target code. A click stores that code in chosen and dismisses the window. The dismiss listener
 * is the only place a result is reported. Outside touches and the back key therefore also report,
 * carrying TARGET_NONE unless an item was clicked first.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * Bottom popup with the share targets; tells the listener which one was chosen when it closes.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * TARGET_NONE is both the starting value of chosen and the cancel item's tag, so the listener
     * sees the same code for cancel and for an outside touch.
     */
    private static final int TARGET_NONE = -1;
    private static final int TARGET_WECHAT = 0;

    private SharePopupListener listener;
    private int chosen = TARGET_NONE;

    public SharePopupWindow(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createItem(activity, R.string.lable_wechat_, TARGET_WECHAT));
        content.addView(createItem(activity, R.string.btn_cancel, TARGET_NONE));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a touch outside the popup, or the back key,
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set because older platform versions dismiss on an outside touch
        // only when the popup has a background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is optional; with none set, closing reports nothing.
                if (listener != null) {
                    listener.onPopupDismissed(chosen);
                }
            }
        });
    }

    private TextView createItem(Activity activity, int textRes, int target) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        TextView item = new TextView(activity);
        item.setText(textRes);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        // The target code travels in the view tag as a boxed Integer, which onClick unboxes.
        item.setTag(target);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        // This listener is attached only in createItem, where every view gets an Integer tag.
        chosen = (Integer) v.getTag();
        dismiss();
    }

    /**
     * Must be set before the window is dismissed, or that choice is never reported.
     */
    public void setSharePopupListener(SharePopupListener listener) {
        this.listener = listener;
    }

    public interface SharePopupListener {
        void onPopupDismissed(int target);
    }
}
