/*
 * Fills a grid with one group's members followed by action cells, each cell an equal share of the
 * screen width. getCount and getView agree on the layout by position: member cells first, then the
 * add cell, then a delete cell shown only to the owner when the group has more than one member.
 * Tapping the delete cell sets editMode, which drops both action cells and puts a remove badge on
 * every member but the owner. Tapping a badged member asks GroupDao2 to remove them from the
 * group.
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
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Member grid of the group settings: members, an add cell, and for the owner a delete cell that
 * turns on edit mode, where a tap on a member removes them from the group.
 */
public class GroupMemberGridAdapter extends BaseAdapter {

    /**
     * Public, and only ever set to true in this class; the code that owns the grid must reset it
     * and call notifyDataSetChanged to leave edit mode.
     */
    public boolean editMode;
    private Context context;
    private int resource;
    private List<String> members;
    private Group group;
    /**
     * Computed once at construction from the current user, so it does not follow a later change of
     * owner.
     */
    private boolean isOwner;
    private AbsListView.LayoutParams itemLayoutParams;

    public GroupMemberGridAdapter(Context context, int resource, List<String> members, Group group,
                                  int numColumns) {
        this.context = context;
        this.resource = resource;
        this.members = members;
        this.group = group;
        User current = UserDao2.getInstance(context).getCurrentUser();
        this.isOwner = current != null && current.getId() == group.getOwnerId();
        // Example: a 1080-pixel-wide screen with 5 columns gives 216-pixel cells.
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / numColumns;
        this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    private boolean showDeleteCell() {
        // With a single member there is no delete cell.
        return isOwner && members.size() > 1;
    }

    @Override
    public int getCount() {
        if (editMode) {
            // Edit mode shows member cells only, with no add or delete cell.
            return members.size();
        }
        // Example: an owner of a group with 4 members gets 6 cells, with members at 0 to 3, add at
        // 4 and delete at 5. A non-owner gets 5 cells.
        return members.size() + 1 + (showDeleteCell() ? 1 : 0);
    }

    @Override
    public String getItem(int position) {
        // The action cells have no member id, so they return null.
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            // Cells are sized once when inflated and keep that size when recycled.
            convertView.setLayoutParams(itemLayoutParams);
            holder = new MemberHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteBadge = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }

        if (position < members.size()) {
            final String memberId = members.get(position);
            User user = UserDao2.getInstance(context).getUser(memberId);
            holder.name.setText(user == null ? memberId : user.getRemark());
            AvatarLoader.showAvatar((BaseActivity) context, user, holder.avatar);
            // The owner cannot remove themself.
            final boolean removable = editMode && (user == null || user.getId() != group.getOwnerId());
            holder.deleteBadge.setVisibility(removable ? View.VISIBLE : View.GONE);
            // Every branch sets text, avatar, badge and click listener, because a recycled cell
            // may last have been a different kind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removable) {
                        removeMember(memberId);
                    }
                }
            });
        } else if (position == members.size()) {
            holder.name.setText(R.string.btn_add_contact);
            holder.avatar.setImageResource(R.drawable.quanotec_btn_add_user);
            holder.deleteBadge.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker leaves the group's members out of its result; 63 is the add
                    // request of the settings screen.
                    Intent intent = new Intent(context, ChooseColleaguesActivity.class);
                    intent.putExtra("groupId", group.getEasemobId());
                    ((Activity) context).startActivityForResult(intent, 63);
                }
            });
        } else {
            holder.name.setText(R.string.btn_delete);
            holder.avatar.setImageResource(R.drawable.quanotec_btn_delete_user);
            holder.deleteBadge.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only turns on edit mode; getCount then shrinks to the members, so this cell
                    // itself disappears.
                    editMode = true;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /** The group list refresh that follows the removal redraws the settings screen. */
    private void removeMember(String memberId) {
        // members is not edited here; the grid keeps showing the removed member until new data
        // arrives.
        final String groupId = group.getEasemobId();
        final String[] removed = new String[]{memberId};
        final GroupDao2 groupDao = GroupDao2.getInstance(context);
        groupDao.removeMembers(groupId, removed, new HttpRequest.ResultCallback<Group>() {
            @Override
            public void onSuccess2(Group result) {
                // Records the removal only after the server call succeeds; an error is ignored and
                // leaves no record.
                groupDao.recordAction("GROUP_REMOVE_MEMBER", groupId, removed);
            }

            @Override
            public void onError2(int code, String message) {
            }
        });
    }

    static class MemberHolder {
        ImageView avatar;
        TextView name;
        ImageView deleteBadge;
    }
}
