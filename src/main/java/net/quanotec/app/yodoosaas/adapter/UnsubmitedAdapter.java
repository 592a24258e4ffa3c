/*
 * Lists unsubmitted bill records as a vertical timeline. Each row shows its category's icon and
 * name, the update time and the remark, and its connecting lines are drawn according to the row's
 * position.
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

import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/**
 * 未提交流水列表适配器
 *
 */
public class UnsubmitedAdapter extends ArrayAdapter<BusinessBillList> {
    private int lineMargin;

    public UnsubmitedAdapter(Context context) {
        super(context, 1);
        lineMargin = getContext().getResources().getDimensionPixelSize(R.dimen.amortize_line_margin);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_submited, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置上下线显示
        boolean isLast = false;
        // The top line is hidden on the first row, and the bottom line shows only on the last.
        // With three rows, row 0 shows neither line, row 1 only the top line, and row 2 both; a
        // single row shows only the bottom line.
        if (position == getCount() - 1) {
            isLast = true;
        }

        holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);

        BusinessBillList weChatRecord = getItem(position);
        int type = weChatRecord.getType();
        // The record's integer type is looked up in the shared BillCateController to get the icon
        // resource and the display name. The returned category is used without a null check, so
        // every type shown must have a category.
        BillCateController billCateController = BillCateController.getInstance(getContext());
        BillCate cate = billCateController.getBillCate(type);
        // updateOn is a millisecond timestamp formatted with the date-time pattern.
        Date date = new Date(weChatRecord.getUpdateOn());
        String dateText = DateFormats.DATE_TIME.format(date);

        holder.icon.setImageResource(cate.getIcon());
        holder.dateText.setText(dateText);
        // The status view is always hidden in this list.
        holder.statusText.setVisibility(View.GONE);
        holder.nameText.setText(cate.getName());
        holder.typeText.setText(weChatRecord.getRemark());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView dateText, statusText, nameText, typeText;
        View topLine, bottomLine;
    }
}
