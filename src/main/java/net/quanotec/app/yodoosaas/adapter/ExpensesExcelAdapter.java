/*
 * Renders rows of an expense summary list, each with an avatar, a name, an amount, a percentage
 * and a progress bar, with divider lines between rows. On the first row the top divider spans the
 * full width; on every other row it is inset by a margin. The bottom divider appears only on the
 * last row. Every row shows the same fixed content, whatever its string item holds.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;

public class ExpensesExcelAdapter extends ArrayAdapter<String> {

    /**
     * Horizontal inset for the top divider, in pixels, read once in the constructor.
     */
    private int lineMargin;

    public ExpensesExcelAdapter(Context context) {
        super(context, 1);

        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        this.lineMargin = getContext().getResources().getDimensionPixelSize(R.dimen.amortize_line_margin);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpensesExcelViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_expenses_excel, null);

            holder = new ExpensesExcelViewHolder();
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

            convertView.setTag(holder);
        } else {
            holder = (ExpensesExcelViewHolder) convertView.getTag();
        }

        // The divider's params are cast, so its parent must be a LinearLayout. Both margins are
        // set on every bind because recycled rows keep their earlier values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineTop.getLayoutParams();
        if(position == 0){
            params.leftMargin = 0;
            params.rightMargin = 0;
        }else{
            params.leftMargin = lineMargin;
            params.rightMargin = lineMargin;
        }
        // Setting the params back requests a new layout, so the changed margins take effect.
        holder.lineTop.setLayoutParams(params);

        boolean isLastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
        holder.avatarIcon.setImageResource(R.drawable.img_city_traffic);
        holder.nameText.setText(getContext().getResources().getString(R.string.lable_local_transportation_charges));
        // The amount 100.0 is formatted with the shared amount format. The rate text 80.00%
        // matches a progress of 80 out of a maximum of 100.
        holder.amountText.setText(DateFormats.AMOUNT_FORMAT.format(100.0d));
        holder.rateText.setText("80.00%");
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(80);
        return convertView;
    }

    static class ExpensesExcelViewHolder {
        ImageView avatarIcon;
        View lineTop;
        View lineBottom;
        TextView nameText;
        TextView amountText;
        TextView rateText;
        ProgressBar progressBar;
    }
}
