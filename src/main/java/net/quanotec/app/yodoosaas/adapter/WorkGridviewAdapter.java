/*
 * Feeds a four-column grid of work entries, each cell a quarter of the main screen's width, and
 * shows an unread count on one kind of entry. setItems and setUnreadCount both replace state and
 * then call notifyDataSetChanged, so the grid redraws with the new list or count.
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

public class WorkGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<WorkItem> items = new ArrayList<WorkItem>();
    private AbsListView.LayoutParams layoutParams;

    /**
     * Shown only on items whose type is 8197, and only while it is greater than zero.
     */
    private int unreadCount;// 未读消息数

    public WorkGridviewAdapter(Context context) {
        this.context = context;

        // The context must be MainActivity; its screenWidth divided by 4 fixes the cell width, so
        // 720 pixels gives 180.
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

    public void setItems(List<WorkItem> items) {
        this.items.clear();
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen until setItems runs again.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call, so items that skip the unread branch below keep
        // the badge's visibility as the layout defines it.
        convertView = View.inflate(context, R.layout.work_gridview_adapter, null);
        WorkGridviewViewHolder holder = new WorkGridviewViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_work);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.unreadText = (TextView) convertView.findViewById(R.id.unread_msg_number);
        convertView.setTag(holder);

        convertView.setLayoutParams(layoutParams);

        // 设置内容
        WorkItem item = getWorkItem(position);
        int icon = item.getIcon();
        // Items without an icon id show neither icon nor name, leaving an empty cell.
        if (icon != 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(icon);
            holder.nameText.setText(item.getName());
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.nameText.setText("");
        }
        // 设置未读消息数
        if (item.getType() == 8197) {
            holder.unreadText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            holder.unreadText.setText(String.valueOf(unreadCount));
        }
        return convertView;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        this.notifyDataSetChanged();
    }

    static class WorkGridviewViewHolder {

        TextView nameText;
        ImageView iconView;
        TextView unreadText;

    }
}
