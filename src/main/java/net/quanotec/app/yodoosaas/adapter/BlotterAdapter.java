/*
 * Shows Blotter entries grouped by day: each row shows a name and a formatted amount, and a day
 * header appears on the first row of each run of entries with the same DAY_FORMAT date. Each item
 * is compared only with the one before it, so entries of one day share a header only when they sit
 * next to each other in the adapter. getView reuses inflated views through a BlotterViewHolder
 * tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Blotter;

public class BlotterAdapter extends ArrayAdapter<Blotter> {

    public BlotterAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlotterViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_blotter,
                    null);
            holder = new BlotterViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.lineHeaderTop = convertView.findViewById(R.id.line_header_top);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.lineHeader = convertView.findViewById(R.id.line_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (BlotterViewHolder) convertView.getTag();
        }
        // Only the last row shows a bottom line.
        boolean bottomDecorationNeed = (position == getCount() - 1);
        holder.lineBottom
                .setVisibility(bottomDecorationNeed ? View.VISIBLE : View.GONE);
        Blotter blotter = getItem(position);
        long time = blotter.getTime();
        String name = blotter.getName();
        double amount = blotter.getAmount();
        // Every row uses the same fixed image, whatever the entry.
        holder.avatar.setImageResource(R.drawable.img_city_traffic);
        String date = DateFormats.DAY_FORMAT.format(new Date(time));
        // Row 0 has no predecessor, so lastDate is null and the equals check always fails, which
        // guarantees a header on the first row.
        String lastDate = position != 0 ? DateFormats.DAY_FORMAT.format(new Date(getItem(position - 1).getTime())) : null;
        if (!date.equals(lastDate)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(date);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // The header's two divider lines follow the header's visibility, and lineTop shows only on
        // rows that continue a day. For items dated day 1, day 1 and day 2, rows 0 and 2 get
        // headers and only row 1 shows a top line.
        int headerVis = holder.header.getVisibility();
        holder.lineHeader.setVisibility(headerVis);
        holder.lineHeaderTop.setVisibility(headerVis);
        holder.lineTop.setVisibility(headerVis == View.VISIBLE || position == 0 ? View.GONE : View.VISIBLE);
        holder.name.setText(name);
        holder.amount.setText(DateFormats.AMOUNT_FORMAT.format(amount));

        return convertView;
    }

    static class BlotterViewHolder {
        ImageView avatar;
        View lineHeaderTop;
        View lineTop;
        View lineBottom;
        View lineHeader;
        TextView name;
        TextView amount;
        TextView header;
    }
}
