/*
 * Shows a bottom sheet with a grid of cost categories. Each show reloads the categories from
 * CostCateController, fills at most two rows and adds a "more" cell when they do not fit. Tapping
 * a category dismisses the dialog and reports it to the listener; tapping "more" starts
 * CostCateActivity for a result instead. The owning activity must pass its onActivityResult on to
 * onActivityResult or handleActivityResult, which reports the category picked there through the
 * same listener.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.CostCateActivity;
import net.quanotec.app.yodoosaas.adapter.CostCateAdapter;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;

import java.util.List;

/**
 * 记一笔：底部弹出的费用类别九宫格，“更多”打开完整的类别页
 */
public class ExpensesDialog extends Dialog {

    /**
     * Together with the "more" rule in show, four columns give the two rows of the grid.
     */
    public static final int COLUMN_COUNT = 4;
    /**
     * The request code matched in onActivityResult; results with any other code are skipped.
     */
    private static final int REQUEST_COST_CATE = 4093;

    /**
     * A picked category goes to onCostCateSelected. onExpensesItemSelected is declared for the
     * main screen's own menu and is not called by this dialog.
     */
    public interface OnExpensesDialogListener {

        default void onExpensesItemSelected(int itemType) {
        }

        default void onCostCateSelected(CostCateController.CostType type, int position, CostCate cate) {
        }
    }

    private final Context context;
    private final CostCateAdapter adapter;
    private OnExpensesDialogListener listener;

    /**
     * The context must be the owning activity: the grid cells are sized from it and "more" is
     * started from it.
     */
    public ExpensesDialog(Context context) {
        super(context, R.style.bottom_menu);
        this.context = context;
        setContentView(R.layout.view_expenses_dialog);
        adapter = new CostCateAdapter(context);
        GridView gridView = (GridView) findViewById(R.id.gv_expenses_cate);
        // Set in code, so the grid has four columns whatever the layout declares.
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the cell's index in this grid, not in the full category list.
                onCatePicked(position, adapter.getItem(position));
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnExpensesDialogListener(OnExpensesDialogListener listener) {
        this.listener = listener;
    }

    public void setListener(OnExpensesDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The categories are read again on each show, so ones loaded since the last show appear.
     */
    @Override
    public void show() {
        // Cleared first so repeated shows do not stack up copies of the categories.
        adapter.clear();
        List<CostCate> cates = CostCateController.getInstance(context).getCostCates(
                CostCateController.CostCateFilter.SHOW_ALL);
        if (cates != null) {
            // two rows of four: the first seven categories and the "more" cell, which opens them all
            adapter.addAll(cates.size() > 8 ? cates.subList(0, 7) : cates);
            if (cates.size() > 8) {
                adapter.add(CostCateController.getInstance(context).getCostCate(CostCateController.CostType.MORE.getValue()));
            }
        }
        // Window size and gravity are set before super.show so the dialog first appears full width
        // at the bottom.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();
    }

    private void onCatePicked(int position, CostCate cate) {
        // Dismissed first, so a started activity or a listener that opens another dialog does not
        // find this one still on screen.
        dismiss();
        if (cate.getType() == CostCateController.CostType.MORE.getValue()) {
            ((Activity) context).startActivityForResult(new Intent(context, CostCateActivity.class),
                    REQUEST_COST_CATE);
            return;
        }
        if (listener != null) {
            listener.onCostCateSelected(typeOf(cate), position, cate);
        }
    }

    /**
     * Takes the category picked on the full category screen; other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_COST_CATE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Reads the "costCate" and "position" extras; the position is 0 when the result does not
        // carry one.
        CostCate cate = (CostCate) data.getSerializableExtra("costCate");
        if (cate != null && listener != null) {
            // The same listener method is used as for a grid tap, so callers handle both paths
            // alike.
            listener.onCostCateSelected(typeOf(cate), data.getIntExtra("position", 0), cate);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cost type whose value is the category's type, or null if none matches.
     */
    static CostCateController.CostType typeOf(CostCate cate) {
        // Scans every CostType for one whose value equals the category's type.
        for (CostCateController.CostType type : CostCateController.CostType.values()) {
            if (type.getValue() == cate.getType()) {
                return type;
            }
        }
        return null;
    }
}
