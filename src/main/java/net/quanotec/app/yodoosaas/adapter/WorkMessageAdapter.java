/*
 * Renders work messages in one of two modes chosen by workMessageType. Null gives a summary of
 * types, each with its unread count from WorkMessageController; a set value gives single messages,
 * each with an approval status text and colour from ApprovalController. Rows reuse a cached
 * holder, and a reused row keeps whatever the last binding set, so every branch sets the
 * visibility of time, status and unread explicitly.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.WorkMessageController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

/**
 * Work messages. With no type set each row is one message type with its unread count; with a
 * type set each row is one message of that type with its approval status.
 */
public class WorkMessageAdapter extends ArrayAdapter<WorkMessage> {

    /**
     * Null selects the per-type summary mode. getView reads it on every bind, but the setter does
     * not refresh the list, so rows already shown change only when they are bound again.
     */
    private Integer workMessageType;

    public WorkMessageAdapter(Context context) {
        super(context, 1);
    }

    public void setWorkMessageType(Integer workMessageType) {
        this.workMessageType = workMessageType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkMessageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_work_message, null);
            holder = new WorkMessageViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_unread);
            convertView.setTag(holder);
        } else {
            holder = (WorkMessageViewHolder) convertView.getTag();
        }

        WorkMessage message = getItem(position);
        WorkMessageController controller = WorkMessageController.getInstance(getContext());
        holder.title.setText(controller.getTypeTitle(message.getType()));
        // A message with only a type (no id) stands for a type with no messages yet.
        boolean empty = TextUtils.isEmpty(message.getId());
        holder.time.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            holder.time.setText(DateFormats.DATE_TIME.format(message.getUpdatedOn()));
        }

        if (workMessageType == null) {
            holder.status.setVisibility(View.GONE);
            int unreadCount = controller.getUnreadCount(message.getType());
            // Zero or a negative count hides the badge; the number is written either way.
            holder.unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(String.valueOf(unreadCount));
        } else {
            ApprovalController approval = ApprovalController.getInstance(getContext());
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(approval.getStatusText(message.getApprovalStatus()));
            holder.status.setTextColor(approval.getStatusColor(message.getApprovalStatus()));
            holder.unread.setVisibility(controller.isUnread(message.getId()) ? View.VISIBLE : View.GONE);
            // In message mode the badge is only a marker, and clearing its text removes any count
            // left by a row bound in summary mode.
            holder.unread.setText(null);
        }
        return convertView;
    }

    static class WorkMessageViewHolder {
        TextView title, time, status, unread;
    }
}
