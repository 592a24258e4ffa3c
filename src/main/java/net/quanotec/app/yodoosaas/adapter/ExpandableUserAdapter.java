/*
 * Drives a checkable, filterable expandable list of groups and their member ids. setGroups
 * supplies the group headers and setChildren the member lists. setChildren also rebuilds
 * childChecked and groupChecked from three sources: ids checked before, ids passed to
 * checkOldMembers, and locked ids. The filter only normalizes the query; applyQuery then maps each
 * group to the full indexes of its matching members, and every view and click goes through
 * visibleChildren to reach childChecked. A member tap flips one flag, recomputes its group's flag,
 * redraws and calls the subclass's onSelectionChanged.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.PinyinHelper;

/**
 * Groups with their members, each member checkable. childChecked[i][j] is the state of member j
 * of group i in the full lists; the filter only hides members, so those indexes never move.
 * Locked members show checked and cannot be unchecked.
 */
public abstract class ExpandableUserAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * groupChecked[i] is true only when group i has at least one member and all its flags are set;
     * updateGroupChecked keeps it in step.
     */
    public boolean[] groupChecked = new boolean[0];
    public boolean[][] childChecked = new boolean[0][];
    private Context context;
    /**
     * Members in this list are forced checked by setChildren and cannot be toggled in the child
     * view.
     */
    private List<String> lockedIds;
    /**
     * Kept across setChildren calls, so ids given to checkOldMembers before the member lists exist
     * are applied once they arrive.
     */
    private Set<String> oldMembers = new HashSet<String>();
    private List<Group> groups = new ArrayList<Group>();
    private List<List<String>> children = new ArrayList<List<String>>();
    /** For each group, the full indexes of the members that match the query. */
    private List<List<Integer>> visibleChildren = new ArrayList<List<Integer>>();
    /**
     * The last normalized query; setChildren reapplies it, so a rebuild keeps the current search.
     */
    private String query = "";
    private Filter filter;

    public ExpandableUserAdapter(Context context, List<String> lockedIds) {
        this.context = context;
        this.lockedIds = lockedIds;
    }

    public abstract void onSelectionChanged();

    /** Marks members chosen earlier as checked. */
    public void checkOldMembers(String[] members) {
        // If setChildren has not run yet, the loops below see empty arrays and only this set
        // changes.
        oldMembers.addAll(Arrays.asList(members));
        for (int i = 0; i < childChecked.length; i++) {
            for (int j = 0; j < childChecked[i].length; j++) {
                // Matches by member id, so a person listed in several groups is checked in each of
                // them.
                if (oldMembers.contains(children.get(i).get(j))) {
                    childChecked[i][j] = true;
                }
            }
            updateGroupChecked(i);
        }
        notifyDataSetChanged();
    }

    public void setGroups(List<Group> groups) {
        this.groups = new ArrayList<Group>(groups);
    }

    /** Rebuilds the members and check arrays; members checked before stay checked. */
    public void setChildren(List<Group> groups) {
        // Collects checked state by member id, not by index, because the new lists may order or
        // group members differently. An id checked in any group ends up checked in every group
        // that lists it.
        Set<String> checked = new HashSet<String>(oldMembers);
        for (int i = 0; i < childChecked.length; i++) {
            for (int j = 0; j < childChecked[i].length; j++) {
                if (childChecked[i][j]) {
                    checked.add(children.get(i).get(j));
                }
            }
        }
        children = new ArrayList<List<String>>();
        childChecked = new boolean[groups.size()][];
        groupChecked = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            List<String> userIms = groups.get(i).getUserIms();
            // A null member list becomes an empty group with no flags, so its group flag stays
            // false.
            List<String> members = userIms == null ? new ArrayList<String>() : new ArrayList<String>(userIms);
            children.add(members);
            childChecked[i] = new boolean[members.size()];
            for (int j = 0; j < members.size(); j++) {
                String member = members.get(j);
                // Example: "a" was checked before, "b" is locked and "c" is neither. A new group
                // [c, a, b] then gets flags [false, true, true].
                childChecked[i][j] = checked.contains(member) || lockedIds.contains(member);
            }
            updateGroupChecked(i);
        }
        // Rebuilds the visible indexes for the new member lists; the old ones would point into the
        // previous lists.
        applyQuery(query);
        notifyDataSetChanged();
    }

    private void updateGroupChecked(int groupPosition) {
        // Starting from length > 0 leaves an empty group unchecked. Example: [true, false] gives
        // false, and [true, true] gives true.
        boolean all = childChecked[groupPosition].length > 0;
        for (boolean state : childChecked[groupPosition]) {
            all &= state;
        }
        groupChecked[groupPosition] = all;
    }

    private void applyQuery(String query) {
        this.query = query;
        List<List<Integer>> visible = new ArrayList<List<Integer>>();
        // Walks children, so visibleChildren gets one entry per member list, however many groups
        // setGroups supplied.
        for (List<String> members : children) {
            List<Integer> indexes = new ArrayList<Integer>();
            for (int j = 0; j < members.size(); j++) {
                // An empty query keeps every index, e.g. [0, 1, 2] for three members; otherwise
                // only the positions of matching members remain, such as [2].
                if (query.length() == 0 || matches(members.get(j), query)) {
                    indexes.add(j);
                }
            }
            visible.add(indexes);
        }
        visibleChildren = visible;
    }

    private boolean matches(String member, String query) {
        User user = UserDao2.getInstance(context).getUser(member);
        // Falls back to the raw member id when there is no user record or no remark.
        String name = user == null || user.getRemark() == null ? member : user.getRemark();
        // The query arrives trimmed and lower-cased from the filter. The name may match anywhere
        // in its text, but its pinyin only from the start.
        return name.toLowerCase(Locale.getDefault()).contains(query)
                || PinyinHelper.getInstance().toPinyin(name).toLowerCase(Locale.getDefault()).startsWith(query);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Android runs publishResults on the UI thread, so visibleChildren is replaced
                    // on the same thread that reads it for drawing.
                    applyQuery((String) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public int getGroupCount() {
        // The two lists can differ in size until both setGroups and setChildren have run; the
        // smaller count keeps getGroup and getChildrenCount in range. Example: three groups set
        // but no children yet shows no groups.
        return Math.min(groups.size(), visibleChildren.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return visibleChildren.get(groupPosition).size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Turns the visible child position into its full index before reading the member id.
        return children.get(groupPosition).get(visibleChildren.get(groupPosition).get(childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the visible position, which shifts as the query changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_group, null);
            holder = new GroupHolder();
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        Group group = getGroup(groupPosition);
        String name = group.getGroupName();
        holder.name.setText(TextUtils.isEmpty(name) ? context.getString(R.string.lable_unnaming) : name);
        // Shows the group's full member count, not the number left visible by the query.
        holder.count.setText(String.valueOf(children.get(groupPosition).size()));
        holder.checkBox.setChecked(groupChecked[groupPosition]);
        // A tap on the row checks the whole group, so the arrow opens and closes it.
        holder.arrow.setRotation(isExpanded ? 180 : 0);
        // Set on every bind because a recycled arrow may now belong to a different group position.
        // The cast needs parent to be the ExpandableListView showing this adapter.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandableListView listView = (ExpandableListView) parent;
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_group_user, null);
            holder = new ChildHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Full index of this row's member; the flag and the click below use it, so they still
        // reach the right member when the filter hides others.
        final int index = visibleChildren.get(groupPosition).get(childPosition);
        final String member = children.get(groupPosition).get(index);
        User user = UserDao2.getInstance(context).getUser(member);
        holder.name.setText(user == null ? member : user.getRemark());
        AvatarLoader.showAvatar((BaseActivity) context, user, holder.avatar);
        final boolean locked = lockedIds.contains(member);
        // Locked members were checked by setChildren, so their box shows checked and disabled.
        holder.checkBox.setChecked(childChecked[groupPosition][index]);
        holder.checkBox.setEnabled(!locked);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a locked member changes nothing and does not call onSelectionChanged.
                if (locked) {
                    return;
                }
                childChecked[groupPosition][index] = !childChecked[groupPosition][index];
                // Recomputes the group flag: unchecking one member clears the group box, and
                // checking the last unchecked one sets it.
                updateGroupChecked(groupPosition);
                notifyDataSetChanged();
                onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        CheckedTextView checkBox;
        TextView name;
        TextView count;
        ImageView arrow;
    }

    static class ChildHolder {
        ImageView avatar;
        TextView name;
        CheckedTextView checkBox;
    }
}
