/*
 * Binds a caller-supplied list of feedback messages into RecyclerView rows and reports row taps to
 * one registered listener by adapter position. The constructor keeps the caller's list reference,
 * so a caller that changes that list must notify the adapter itself, and a null list shows no
 * rows. Each row shows title, push time, content and an unread marker driven by the message
 * status.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

/**
 * Lists feedback messages; the unread badge is visible unless status is 1.
 */
public class MessageFkbAdapter extends RecyclerView.Adapter<MessageFkbAdapter.FkbViewHolder> {

    private Context context;
    private List<FkbSysMessage> messages;
    /**
     * Optional; while it is null, taps on rows are ignored rather than reported.
     */
    private OnItemClickListener listener;

    public MessageFkbAdapter(Context context, List<FkbSysMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Can be set or replaced at any time, because each row's click handler reads this field when
     * the tap happens, not when the row was bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FkbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row takes its layout params from the RecyclerView while
        // the RecyclerView itself does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_fkb, parent, false);
        return new FkbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FkbViewHolder holder, int position) {
        FkbSysMessage msg = messages.get(position);
        holder.title.setText(msg.getTitle());
        holder.time.setText(msg.getPushTime());
        holder.content.setText(msg.getMsgContent());
        // GONE rather than INVISIBLE, so a read row also gives up the marker's space.
        holder.unread.setVisibility(msg.getStatus() == 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it stays right after items above were
                // inserted or removed; during a pending layout update it can be NO_POSITION (-1),
                // and that value is passed on unchanged.
                if (listener != null) listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Finds the four child views once per inflated row, so rebinding a recycled row does no view
     * lookups.
     */
    static class FkbViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, content;
        View unread;

        FkbViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_msg_title);
            time = (TextView) view.findViewById(R.id.tv_msg_time);
            content = (TextView) view.findViewById(R.id.tv_msg_content);
            unread = view.findViewById(R.id.unread_fkbmsg_number);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
