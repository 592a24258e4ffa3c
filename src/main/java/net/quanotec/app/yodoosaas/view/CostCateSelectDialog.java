/*
 * Offers one bottom sheet in two forms chosen by mode: a list of bill types from a string array,
 * or a grid of cost categories fetched from CostCateController each time the sheet is shown. The
 * constructor sets up only the view for its mode and hides the other, so cateAdapter exists only
 * in category mode, and show relies on that to decide whether to reload. A tap closes the sheet
 * and reports through the listener; cancel only closes it.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.CostCateAdapter;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;

import java.util.List;

/**
 * 选择框：MODE_BILL_TYPE 时选择报销单类型（1 差旅报销，2 日常报销），其余时选择费用类别
 */
public class CostCateSelectDialog extends Dialog {

    /**
     * Any other mode value, such as 0 or 1, gives the category grid.
     */
    private static final int MODE_BILL_TYPE = 2;

    /**
     * Each screen overrides only the callbacks it uses; the create menu reports through
     * onCreateMenuSelected.
     */
    public interface OnCostCateSelectListener {

        default void onCostCateSelected(CostCateController.CostType type, int position, CostCate cate) {
        }

        default void onBillTypeSelected(int position) {
        }

        default void onCreateMenuSelected(int billType) {
        }
    }

    private final Context context;
    private final int mode;
    /**
     * Stays null in bill-type mode.
     */
    private CostCateAdapter cateAdapter;
    private OnCostCateSelectListener listener;

    public CostCateSelectDialog(Context context, int mode) {
        super(context, R.style.bottom_menu);
        this.context = context;
        this.mode = mode;
        setContentView(R.layout.view_cost_cate_select_dialog);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        ListView typeList = (ListView) findViewById(R.id.lv_dialog_items);
        GridView cateGrid = (GridView) findViewById(R.id.gv_expenses_cate);
        if (mode == MODE_BILL_TYPE) {
            titleView.setText(R.string.view_choose_bill_type);
            cateGrid.setVisibility(View.GONE);
            typeList.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
                    context.getResources().getTextArray(R.array.view_bill_types)));
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    if (listener != null) {
                        // Rows are counted from 0 and bill types from 1, so the first row reports
                        // 1 and the second reports 2.
                        listener.onBillTypeSelected(position + 1);
                    }
                }
            });
        } else {
            titleView.setText(R.string.view_choose_cost_cate);
            typeList.setVisibility(View.GONE);
            cateAdapter = new CostCateAdapter(context);
            // Shares ExpensesDialog's column count, so both grids lay out their cells alike.
            cateGrid.setNumColumns(ExpensesDialog.COLUMN_COUNT);
            cateGrid.setAdapter(cateAdapter);
            cateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the adapter's current contents, which show last refilled.
                    CostCate cate = cateAdapter.getItem(position);
                    // The "more" cell is not a category; it is ignored like on the category screen.
                    if (cate.getType() == CostCateController.CostType.MORE.getValue()) {
                        return;
                    }
                    dismiss();
                    if (listener != null) {
                        // The category type comes from ExpensesDialog.typeOf and is passed along
                        // with the grid position and the entry.
                        listener.onCostCateSelected(ExpensesDialog.typeOf(cate), position, cate);
                    }
                }
            });
        }
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnCostCateSelectListener(OnCostCateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (cateAdapter != null) {
            // Cleared and refilled on every show, so categories loaded since the last show appear;
            // a null result leaves the grid empty.
            cateAdapter.clear();
            List<CostCate> cates = CostCateController.getInstance(context).getCostCates(
                    CostCateController.CostCateFilter.SHOW_ALL);
            if (cates != null) {
                cateAdapter.addAll(cates);
            }
        }
        // Window attributes are set on each show, before super.show, giving a full-width sheet
        // pinned to the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();
    }
}
