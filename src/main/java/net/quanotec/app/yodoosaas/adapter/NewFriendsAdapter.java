/*
 * Renders each invitation as a row with sender, reason, formatted time and avatar, recycling row
 * views through a holder stored in each view's tag. The adapter's context must be a BaseActivity,
 * because the avatar loader is handed that activity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.domain.InviteMessage;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Friend invitations: who sent each one, the reason given and when it came.
 */
public class NewFriendsAdapter extends ArrayAdapter<InviteMessage> {

    public NewFriendsAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
        // The resource id only satisfies ArrayAdapter's constructor; getView inflates its own row
        // layout instead of using it.
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        // convertView is null only when a new row slot is created; recycled views already carry
        // their holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_new_friends_msg, null);
            holder = new InviteViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }

        InviteMessage msg = getItem(position);
        holder.name.setText(msg.getFrom());
        holder.reason.setText(msg.getReason());
        // The raw time value goes through the shared date-time formatter, so every row uses the
        // same date and time format.
        holder.time.setText(DateFormats.DATE_TIME.format(msg.getTime()));
        // The cast throws ClassCastException if the adapter was built with a context that is not a
        // BaseActivity. The avatar is looked up by the same sender string shown as the name.
        AvatarLoader.load((BaseActivity) getContext(), msg.getFrom(), holder.avatar);
        return convertView;
    }

    static class InviteViewHolder {
        ImageView avatar;
        TextView name, reason, time;
    }
}
