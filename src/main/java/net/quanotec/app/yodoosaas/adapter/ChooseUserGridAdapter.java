/*
 * Shows the ids in the caller's list, looking each one up through UserDao2 for its name and
 * avatar, and appends the add and delete cells after them. deleteMode decides which cells exist.
 * Turning it on drops both extra cells and shows a delete badge on each user, and a tap then
 * removes that user straight from the shared list. The context must be both an Activity and a
 * BaseActivity, because the add cell starts the picker for a result and avatars load through it.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ChooseColleaguesActivity;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Grid of chosen users (approvers) followed by an add cell and a delete cell. The add cell opens
 * the colleague picker for requestCode; in delete mode a tap on a user removes them from the
 * list, which is the caller's own list.
 */
public class ChooseUserGridAdapter extends BaseAdapter {

    /**
     * Public, and read on every getCount and bind. A change made from outside shows only after
     * notifyDataSetChanged.
     */
    public boolean deleteMode;
    private Context context;
    private int resource;
    private List<String> userIds;
    private int maxCount;
    private int requestCode;
    private AbsListView.LayoutParams itemLayoutParams;

    public ChooseUserGridAdapter(Context context, int resource, List<String> userIds, int numColumns,
                                 int maxCount, int requestCode) {
        this.context = context;
        this.resource = resource;
        this.userIds = userIds;
        this.maxCount = maxCount;
        this.requestCode = requestCode;
        // Each cell takes an equal share of the screen width, e.g. 1080 px over 6 columns gives 180 px.
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / numColumns;
        this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    private boolean showAddCell() {
        return !deleteMode && userIds.size() < maxCount;
    }

    private boolean showDeleteCell() {
        return !deleteMode && userIds.size() > 0;
    }

    @Override
    public int getCount() {
        // Example: with maxCount 3 and two users outside delete mode, there are four cells: users
        // at 0 and 1, add at 2 and delete at 3. In delete mode only the two users remain.
        return userIds.size() + (showAddCell() ? 1 : 0) + (showDeleteCell() ? 1 : 0);
    }

    @Override
    public String getItem(int position) {
        // The add and delete cells have no item, so they return null.
        return position < userIds.size() ? userIds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserCellHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            // Set only on inflation, since a recycled cell keeps the width it was given.
            convertView.setLayoutParams(itemLayoutParams);
            holder = new UserCellHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteBadge = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (UserCellHolder) convertView.getTag();
        }

        if (position < userIds.size()) {
            String userId = userIds.get(position);
            User user = UserDao2.getInstance(context).getUser(userId);
            // When UserDao2 has no user for the id, the id itself is shown as the name.
            holder.name.setText(user == null ? userId : user.getRemark());
            AvatarLoader.showAvatar((BaseActivity) context, user, holder.avatar);
            holder.deleteBadge.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            // Outside delete mode, a tap on a user cell does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        // The position is fixed when the cell is bound. notifyDataSetChanged
                        // rebinds every cell, so later taps use the shifted positions. Removing
                        // the last user ends delete mode, which brings the add cell back.
                        userIds.remove(position);
                        if (userIds.isEmpty()) {
                            deleteMode = false;
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (position == userIds.size() && showAddCell()) {
            holder.name.setText(null);
            holder.avatar.setImageResource(R.drawable.quanotec_btn_add_user);
            holder.deleteBadge.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users already in the grid are passed as existing members, so only new
                    // picks come back.
                    Intent intent = new Intent(context, ChooseColleaguesActivity.class);
                    intent.putExtra("newmembers", userIds.toArray(new String[userIds.size()]));
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            });
        } else {
            // This branch is the delete cell. When the list is full the add cell is hidden, so the
            // delete cell sits at position userIds.size(), for example position 2 with maxCount 2.
            holder.name.setText(null);
            holder.avatar.setImageResource(R.drawable.quanotec_btn_delete_user);
            holder.deleteBadge.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMode = true;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    static class UserCellHolder {
        ImageView avatar;
        TextView name;
        ImageView deleteBadge;
    }
}
