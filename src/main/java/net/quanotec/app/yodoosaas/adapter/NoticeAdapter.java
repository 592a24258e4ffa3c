/*
 * Fills notice rows with title, publisher, formatted creation date and content, reusing inflated
 * rows through a holder kept in each view's tag. The constructor starts with no items, so notices
 * are supplied through ArrayAdapter's own add methods.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.SystemNotice;

/**
 * Company notices: title, publisher, date and the start of the text.
 */
public class NoticeAdapter extends ArrayAdapter<SystemNotice> {

    public NoticeAdapter(Context context) {
        // The 1 is only the resource id ArrayAdapter requires; rows come from the layout inflated
        // in getView.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_notice, null);
            holder = new NoticeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.username = (TextView) convertView.findViewById(R.id.tv_notice_user);
            holder.date = (TextView) convertView.findViewById(R.id.tv_notice_date);
            holder.content = (TextView) convertView.findViewById(R.id.tv_notice_content);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        SystemNotice notice = getItem(position);
        holder.title.setText(notice.getTitle());
        holder.username.setText(notice.getUsername());
        // The creation date goes through the shared date-time formatter, so notices and other
        // lists show dates alike.
        holder.date.setText(DateFormats.DATE_TIME.format(notice.getCreateDate()));
        // The full content is set; showing only the start of it is left to the row layout.
        holder.content.setText(notice.getContent());
        return convertView;
    }

    static class NoticeViewHolder {
        TextView title, username, date, content;
    }
}
