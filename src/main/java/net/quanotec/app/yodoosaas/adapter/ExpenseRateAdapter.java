/*
 * Draws a list of progress bars whose colour cycles by row: green, yellow, red, then green again.
 * The string items are never read; only their count sets the number of rows.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.DrawableUtil;

/**
 * 费用使用率。
 */
public class ExpenseRateAdapter extends ArrayAdapter<String> {

    public ExpenseRateAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpenseRateViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_expense_rate, null);

            holder = new ExpenseRateViewHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

            convertView.setTag(holder);
        } else {
            holder = (ExpenseRateViewHolder) convertView.getTag();
        }

        Drawable drawable;
        // The colour depends only on the position modulo 3: row 0 is green, 1 yellow, 2 red, 3
        // green, and so on.
        switch (position % 3) {
            case 0:
                drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_green_seek_bar);
                break;

            case 1:
                drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_yellow_seek_bar);
                break;
            default:
                drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_red_seek_bar);
                break;
        }
        // The same drawable is used for both determinate and indeterminate modes, so the bar looks
        // the same in either mode.
        holder.progressBar.setProgressDrawable(drawable);
        holder.progressBar.setIndeterminateDrawable(drawable);
        return convertView;
    }

    static class ExpenseRateViewHolder {
        ProgressBar progressBar;
    }
}
