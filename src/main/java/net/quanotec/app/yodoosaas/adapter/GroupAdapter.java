/*
 * Lists group chats in an ArrayAdapter whose displayed items are replaced by filtering a separate
 * source list. setSourceList stores a copy of the full list. The filter matches each group's name,
 * or its pinyin, against the lower-cased query, and publishResults swaps the adapter's contents
 * for the matches. getView shows name, member count and avatar for whatever the adapter currently
 * holds.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.PinyinHelper;

/**
 * Group chats with their member count; the filter searches the source list by group name or its
 * pinyin.
 */
public class GroupAdapter extends ArrayAdapter<Group> {

    private final int resource;
    /**
     * Full list, kept apart from the adapter's own items, which shrink to the matches after a
     * filter run. It is empty until setSourceList is called, so filtering before then empties the
     * list.
     */
    private List<Group> sourceList = new ArrayList<Group>();
    private Filter filter;

    public GroupAdapter(Context context, int resource, List<Group> groups) {
        super(context, resource, groups);
        this.resource = resource;
    }

    public void setSourceList(List<Group> groups) {
        // Stores a fresh copy, with null becoming empty, so later changes to the caller's list do
        // not reach the filter.
        this.sourceList = groups == null ? new ArrayList<Group>() : new ArrayList<Group>(groups);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Reads the field once; setSourceList replaces the list rather than changing
                    // it, so the loop always works on one consistent list.
                    List<Group> source = sourceList;
                    List<Group> matched = new ArrayList<Group>();
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (Group group : source) {
                        // An empty or blank query matches every source group.
                        if (query.length() == 0 || matches(group, query)) {
                            matched.add(group);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // With automatic notification off, clear and addAll do not each redraw. The
                    // single notifyDataSetChanged below redraws once for the whole swap and, in
                    // ArrayAdapter, turns automatic notification back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<Group>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static boolean matches(Group group, String query) {
        // A null group name is searched as an empty string.
        String name = group.getGroupName() == null ? "" : group.getGroupName();
        return name.toLowerCase(Locale.getDefault()).contains(query)
                || PinyinHelper.getInstance().toPinyin(name).toLowerCase(Locale.getDefault()).startsWith(query);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
            holder = new GroupHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        Group group = getItem(position);
        String name = group.getGroupName();
        // An unnamed group shows a placeholder string instead of an empty label.
        holder.name.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.lable_unnaming) : name);
        // The count comes from the group record's user count, formatted into the member-count
        // string.
        holder.count.setText(getContext().getString(R.string.lable_group_member, group.getUserCount()));
        AvatarLoader.loadAvatar((BaseActivity) getContext(), group.getEasemobId(), holder.avatar);
        return convertView;
    }

    static class GroupHolder {
        ImageView avatar;
        TextView name;
        TextView count;
    }
}
