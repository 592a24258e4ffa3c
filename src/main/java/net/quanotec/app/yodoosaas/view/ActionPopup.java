/*
 * Shows a single-item popup menu on a bill detail screen. Tapping the item closes the popup and
 * asks the activity to show the bill's status. The item's click listener is the activity itself.
 * onClick here checks which view was tapped before acting, so it only reacts to its own item.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;

import com.yodoo.crec.android.R;

/**
 * 单据详情右上角弹出菜单：查看单据状态
 */
public class ActionPopup extends BasePopup {

    private final BaseBillDetailActivity<?> activity;
    private final TextView statusItem;

    /**
     * The item's click goes to the activity, which passes it back to onClick.
     */
    public ActionPopup(BaseBillDetailActivity<?> activity) {
        super(activity);
        this.activity = activity;
        statusItem = new TextView(activity);
        statusItem.setText(R.string.view_menu_bill_status);
        statusItem.setTextColor(Color.WHITE);
        statusItem.setTextSize(15);
        statusItem.setGravity(Gravity.CENTER_VERTICAL);
        statusItem.setBackgroundColor(0xff333333);
        // 12 dp converted to pixels and truncated by the cast; at density 2.0 this is 24 px top
        // and bottom and 48 px left and right.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        statusItem.setPadding(padding * 2, padding, padding * 2, padding);
        statusItem.setOnClickListener(activity);
        setContentView(statusItem);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void onClick(View v) {
        // Any other view is ignored, so the activity may hand every click it receives to this
        // method.
        if (v == statusItem) {
            dismiss();
            activity.onLookBillStatus(v);
        }
    }
}
