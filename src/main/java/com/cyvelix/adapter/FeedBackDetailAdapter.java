package com.cyvelix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;

import java.util.List;

/** Rows of a ticket conversation: author and time, text, attachment names and the send state. */
public class FeedBackDetailAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Comment> list;

    public FeedBackDetailAdapter(Activity activity, List<Comment> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvAuthor = addText(row, 13, "#888888");
            holder.tvContent = addText(row, 16, "#333333");
            holder.tvAttachments = addText(row, 14, "#037BFF");
            holder.tvStatus = addText(row, 13, "#FD4A2E");
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        holder.tvAuthor.setText((comment.getAuthor_name() == null ? "" : comment.getAuthor_name()) + "  "
                + (comment.getCreated_at() == null ? "" : comment.getCreated_at()));
        holder.tvContent.setText(comment.getContent());
        StringBuilder names = new StringBuilder();
        List<Attachment> attachments = comment.getList();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (names.length() > 0) {
                    names.append("\n");
                }
                names.append("[附件] ").append(attachment.getName());
            }
        }
        holder.tvAttachments.setText(names);
        holder.tvAttachments.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
        if (comment.getMessageStatu() == MessageStatu.SENDING) {
            holder.tvStatus.setText("发送中...");
            holder.tvStatus.setVisibility(View.VISIBLE);
        } else if (comment.getMessageStatu() == MessageStatu.FAILED) {
            holder.tvStatus.setText("发送失败，长按重发");
            holder.tvStatus.setVisibility(View.VISIBLE);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }
        return convertView;
    }

    private TextView addText(LinearLayout row, int size, String color) {
        TextView textView = new TextView(activity);
        textView.setTextSize(size);
        textView.setTextColor(Color.parseColor(color));
        row.addView(textView);
        return textView;
    }

    private static class ViewHolder {
        TextView tvAuthor;
        TextView tvContent;
        TextView tvAttachments;
        TextView tvStatus;
    }
}
