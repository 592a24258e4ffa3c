/*
 * Binds system messages to rows with title, push time, content and an unread marker. Each row gets
 * a top divider except the first, and only the last row gets a bottom line.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

public class MessageSysAdapter extends ArrayAdapter<FkbSysMessage> {

	public MessageSysAdapter(Context context) {

		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageSysViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_message_sys, null);
			holder = new MessageSysViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.unreadCount = (TextView)convertView.findViewById(R.id.unread_sysmsg_number);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			convertView.setTag(holder);
		} else
			holder = (MessageSysViewHolder) convertView.getTag();

		// Both dividers are set on every bind because a recycled row may come from another
		// position.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		FkbSysMessage msg = getItem(position);
		String msgTitle = msg.getTitle();
		String msgTime = msg.getPushTime();
		String msgContent = msg.getMsgContent();
        int status=msg.getStatus();

		holder.title.setText(msgTitle);
		holder.time.setText(msgTime);
		holder.content.setText(msgContent);
        // Status 1 hides the unread marker and any other status shows it, so 0 leaves the marker
        // visible.
        holder.unreadCount.setVisibility(status == 1?View.GONE:View.VISIBLE);
		return convertView;
	}

	static class MessageSysViewHolder {

        ImageView icon;
        TextView unreadCount;
		View lineTop, lineBottom;
		TextView title, time, content;
	}

}
