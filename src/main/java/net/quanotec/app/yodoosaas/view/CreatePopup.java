/*
 * Builds a popup menu of bill types that can be created, one text row per type, and reports the
 * chosen type number to the context. addItem adds each row with its bill type fixed in its click
 * handler, so the reported number does not depend on the row's position. A transparent background
 * together with outside touch and focus lets a tap outside close the popup.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 新建单据菜单：1 差旅报销，2 日常报销，6 借款，7 还款，4 日常申请，选中后回调 onCreateMenuSelected
 */
public class CreatePopup extends BasePopup {

    /**
     * Used both to build the rows and as the receiver of the chosen type.
     */
    private final Context context;

    /**
     * The context receives the pick when it is a CostCateSelectDialog.OnCostCateSelectListener.
     */
    public CreatePopup(Context context) {
        super(context);
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xff333333);
        // Rows appear in call order, giving 1, 2, 6, 7, 4 from top to bottom; the numbers are not
        // contiguous and must match what onCreateMenuSelected expects.
        addItem(content, R.string.view_menu_travel_claim, 1);
        addItem(content, R.string.view_menu_daily_claim, 2);
        addItem(content, R.string.view_menu_cash_advance, 6);
        addItem(content, R.string.view_menu_repayment, 7);
        addItem(content, R.string.title_daily_expense_application, 4);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addItem(LinearLayout content, int textId, final int billType) {
        TextView item = new TextView(context);
        item.setText(textId);
        item.setTextColor(Color.WHITE);
        item.setTextSize(15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, truncated; at density 3.0 this is 36, so 72 px left and right and 36 px
        // top and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A context that is not such a listener gets no callback, so the tap only closes
                // the menu.
                if (context instanceof CostCateSelectDialog.OnCostCateSelectListener) {
                    ((CostCateSelectDialog.OnCostCateSelectListener) context).onCreateMenuSelected(billType);
                }
            }
        });
        content.addView(item);
    }
}
