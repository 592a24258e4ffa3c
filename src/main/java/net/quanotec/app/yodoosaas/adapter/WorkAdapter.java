/*
 * Lays out work entries as a four-column grid, each cell a quarter of the main screen's width,
 * showing a name and an optional icon. Edge decoration depends on grid position: white spacers pad
 * the first row and the last row, and isLastRowItem works out the last row from the item count.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.entity.WorkItem;

public class WorkAdapter extends BaseAdapter {

    private Context context;
    private List<WorkItem> items = new ArrayList<WorkItem>();
    private AbsListView.LayoutParams layoutParams;

    public WorkAdapter(Context context) {
        this.context = context;

        // The context must be MainActivity, whose screenWidth is split four ways; for example 1080
        // pixels gives cells 270 wide.
        MainActivity mainActivity = (MainActivity) this.context;
        int width = mainActivity.screenWidth / 4;
        // 设置每个分类的宽度
        layoutParams = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public WorkItem getWorkItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int arg0) {
        return getWorkItem(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so no state carries over from an
        // earlier cell.
        convertView = View.inflate(context, R.layout.item_work_adapter, null);
        WorkViewHolder holder = new WorkViewHolder();
        holder.lineTop = convertView.findViewById(R.id.line_top);
        holder.whiteTop = convertView.findViewById(R.id.view_white_top);
        holder.lineRight = convertView.findViewById(R.id.line_right);
        holder.workText = (TextView) convertView.findViewById(R.id.tv_work);
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.whiteBottom = convertView.findViewById(R.id.view_white_buttom);
        holder.unreadMsgNumber = (TextView) convertView.findViewById(R.id.unread_msg_number);
        convertView.setTag(holder);

        convertView.setLayoutParams(layoutParams);

        holder.lineTop.setVisibility(View.VISIBLE);

        // PS:第四个Item隐藏右边的线
        if (position % 4 == 3) {
            holder.lineRight.setVisibility(View.GONE);
        } else {
            holder.lineRight.setVisibility(View.VISIBLE);
        }
        // 统一设置隐藏
        holder.lineTop.setVisibility(View.GONE);
        holder.lineRight.setVisibility(View.GONE);
        // Positions 0 to 3 form the first row of four, so only they show the top spacer.
        holder.whiteTop.setVisibility(position < 4 ? View.VISIBLE : View.GONE);
        holder.whiteBottom.setVisibility(isLastRowItem(position) ? View.VISIBLE : View.GONE);

        WorkItem item = getWorkItem(position);
        holder.workText.setText(item.getName());
        int icon = item.getIcon();
        // An icon id of 0 means no icon, and the image view is removed from the layout.
        if (icon != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rounds the item count up to whole rows of four and treats any position after the rows before
     * the last as part of the last row. Example: 10 items give 3 rows, so positions above 7, that
     * is 8 and 9, return true; with 4 or fewer items there is one row and every position counts as
     * last.
     */
    private boolean isLastRowItem(int position) {
        int total = getCount() % 4 == 0 ? getCount() / 4 : (getCount() / 4) + 1;

        if (total == 1 || position > (total - 1) * 4 - 1) {
            return true;
        } else {
            return false;
        }
    }

    static class WorkViewHolder {

        View lineTop;
        View whiteTop;
        View lineRight;
        TextView workText;
        ImageView icon;
        View whiteBottom;
        TextView unreadMsgNumber;

    }
}
