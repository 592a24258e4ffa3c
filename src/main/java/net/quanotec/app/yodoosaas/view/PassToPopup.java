/*
 * Builds a white, full-width popup with two equal items in code. Each item closes the popup and
 * opens PassToUserActivity for the current bill with its own request code, so the activity can
 * tell the two actions apart when the result returns.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quanotec.app.yodoosaas.activity.PassToUserActivity;

import com.yodoo.crec.android.R;

/**
 * 审批栏“转审批”弹出菜单：转给他人审批（请求码 36）或抄送（请求码 37），都从单据相关人员中选人
 */
public class PassToPopup extends BasePopup {

    private final Activity activity;
    /**
     * Read at click time, so it may be set after construction; if it is never set, the extra
     * carries null.
     */
    private String billUuid;

    public PassToPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);
        addItem(content, R.string.view_menu_pass_to, 36);
        addItem(content, R.string.view_menu_inform, 37);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addItem(LinearLayout content, int textId, final int requestCode) {
        TextView item = new TextView(activity);
        item.setText(textId);
        item.setTextColor(0xff2f7fe0);
        item.setTextSize(15);
        item.setGravity(Gravity.CENTER);
        // 14dp in pixels above and below, for example 42 px at density 3.0; there is no side
        // padding, as the width comes from the weight.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(0, padding, 0, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, PassToUserActivity.class);
                // The bill goes under the key billId, the name the opened screen has to read it
                // by.
                intent.putExtra("billId", billUuid);
                activity.startActivityForResult(intent, requestCode);
            }
        });
        // Zero width with weight 1 gives each item half the row, whatever the length of its label.
        content.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setBillUuid(String billUuid) {
        this.billUuid = billUuid;
    }
}
