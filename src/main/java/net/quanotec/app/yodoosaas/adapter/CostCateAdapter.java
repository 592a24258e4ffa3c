/*
 * Supplies the cells of a grid of cost categories. Each cell is sized to one column of the screen
 * width and shows the category name with its icon, or only the name when the category has no icon.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;

public class CostCateAdapter extends ArrayAdapter<CostCate> {

    public CostCateAdapter(Context context) {
        // Rows are inflated by getView from their own layout, not from this resource argument.
        super(context, 1);
    }

    /**
     * Inflates a new row on every call without reusing convertView, which is why the lint warning
     * about view holders is suppressed.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = View.inflate(getContext(), R.layout.item_cost_cate, null);
        CostCateViewHolder holder = new CostCateViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        convertView.setTag(holder);

        // The cell width is the activity's screen width divided by the dialog's column count, so
        // the context must be a BaseActivity. Integer division drops any leftover pixels.
        int expenseDialogWidth = ((BaseActivity) getContext()).screenWidth /
                ExpensesDialog.COLUMN_COUNT;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(expenseDialogWidth,
                AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(params);

        CostCate data = getItem(position);
        holder.nameText.setText(data.getName());

        // Stores the icon resource looked up from the type back into the item, then reads it
        // again. A value of 0 means no icon and hides the image view.
        data.setDrawableTop(CostCateController.getIconRes(data.getType()));
        int icon = data.getDrawableTop();
        if (icon == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(icon);
        }

        return convertView;
    }

    static class CostCateViewHolder {
        ImageView icon;
        TextView nameText;
    }
}
