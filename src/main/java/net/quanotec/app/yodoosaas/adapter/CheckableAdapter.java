/*
 * Keeps every added user in sourceList and shows only the users that match the last published
 * query, by refilling the ArrayAdapter's own rows in showUsers. Adding users, switching search
 * mode and a filter run all end in filterUsers followed by showUsers, so the rows shown follow
 * sourceList and lastQuery. Checks live in checkedIds, which subclasses share. They are read at
 * bind time through isChecked and isLocked, which subclasses override along with isSingleChoice. A
 * row tap runs toggle, which edits the set, redraws and calls onSelectionChanged.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.PinyinHelper;

/**
 * Colleague list with a check box per row, filtered by name, pinyin or mobile. Checks are kept by
 * chat id, so they survive filtering. In search mode nothing shows until a query is typed.
 */
public abstract class CheckableAdapter extends ArrayAdapter<User> {

    private final int resource;
    /** Every user added; the rows shown are the ones matching the last query. */
    private final List<User> sourceList = new ArrayList<User>();
    /**
     * Insertion ordered, so a copy lists ids in the order they were checked. An id stays here
     * while its row is filtered out.
     */
    protected final Set<String> checkedIds = new LinkedHashSet<String>();
    private boolean searchMode;
    /**
     * Set only in publishResults, so setSearchMode and addAll reapply the query of the last
     * finished filter run. Null counts as an empty query.
     */
    private CharSequence lastQuery;
    private Filter filter;

    public CheckableAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    /**
     * Refilters at once. Turning search mode on with no query empties the list, and turning it off
     * shows every user.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        showUsers(filterUsers(lastQuery));
    }

    /**
     * Clears the full source as well as the shown rows. showUsers calls super.clear instead, so
     * refiltering never wipes sourceList.
     */
    @Override
    public void clear() {
        synchronized (sourceList) {
            sourceList.clear();
        }
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends User> collection) {
        synchronized (sourceList) {
            sourceList.addAll(collection);
        }
        showUsers(filterUsers(lastQuery));
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                // Filter runs this on a worker thread, which is why filterUsers locks sourceList
                // while reading it.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<User> users = filterUsers(constraint);
                    FilterResults results = new FilterResults();
                    results.values = users;
                    results.count = users.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    lastQuery = constraint;
                    showUsers((List<User>) results.values);
                }
            };
        }
        return filter;
    }

    /** Called after the user checks or unchecks a row. */
    protected abstract void onSelectionChanged();

    /** Rows that show checked and cannot be toggled. */
    protected boolean isLocked(String easemobId) {
        return false;
    }

    /** With single choice, checking a row unchecks the others. */
    protected boolean isSingleChoice() {
        return false;
    }

    protected boolean isChecked(String easemobId) {
        return checkedIds.contains(easemobId) || isLocked(easemobId);
    }

    private List<User> filterUsers(CharSequence constraint) {
        List<User> users = new ArrayList<User>();
        // Trimmed and lowercased with the default locale, so " Li " and "li" filter alike. An
        // empty query gives no rows in search mode and every row otherwise.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        if (query.length() == 0 && searchMode) {
            return users;
        }
        synchronized (sourceList) {
            for (User user : sourceList) {
                if (query.length() == 0 || matches(user, query)) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Tried in order: the remark contains the query, then the string PinyinHelper returns for the
     * remark starts with it, then the mobile contains it as typed. For example "138" matches a
     * user with mobile 13800001111 even when the remark lacks it. A null remark counts as empty.
     */
    private boolean matches(User user, String query) {
        String name = user.getRemark() == null ? "" : user.getRemark();
        if (name.toLowerCase(Locale.getDefault()).contains(query)) {
            return true;
        }
        if (PinyinHelper.getInstance().toPinyin(name).toLowerCase(Locale.getDefault()).startsWith(query)) {
            return true;
        }
        return user.getMobile() != null && user.getMobile().contains(query);
    }

    private void showUsers(List<User> users) {
        // With notify off, super.clear and super.addAll do not each fire a change. The single
        // notifyDataSetChanged at the end redraws once and, in ArrayAdapter, turns notify back on.
        setNotifyOnChange(false);
        super.clear();
        super.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * A locked row never changes, and a checked row is unchecked. An unchecked row is checked,
     * after every unlocked check is first dropped when single choice is on. For example, with A
     * locked and B checked under single choice, tapping C leaves A and C checked.
     */
    private void toggle(User user) {
        String easemobId = user.getEasemobId();
        if (isLocked(easemobId)) {
            return;
        }
        if (!checkedIds.remove(easemobId)) {
            if (isSingleChoice()) {
                for (Iterator<String> it = checkedIds.iterator(); it.hasNext(); ) {
                    if (!isLocked(it.next())) {
                        it.remove();
                    }
                }
            }
            checkedIds.add(easemobId);
        }
        notifyDataSetChanged();
        onSelectionChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CheckableHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
            holder = new CheckableHolder();
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (CheckableHolder) convertView.getTag();
        }

        final User user = getItem(position);
        // A department header opens each run of users of the same department.
        String department = user.getDepartment();
        String previous = position == 0 ? null : getItem(position - 1).getDepartment();
        // Example: departments Sales, Sales, HR give headers on rows 0 and 2. A user with an empty
        // department never gets a header.
        if (!TextUtils.isEmpty(department) && (position == 0 || !TextUtils.equals(department, previous))) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(department);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        holder.name.setText(user.getRemark());
        // The context must be a BaseActivity, since it is cast here for AvatarLoader.
        AvatarLoader.showAvatar((BaseActivity) getContext(), user, holder.avatar);
        String easemobId = user.getEasemobId();
        holder.checkBox.setChecked(isChecked(easemobId));
        holder.checkBox.setEnabled(!isLocked(easemobId));
        // Rebound on every bind, because a recycled view would otherwise still toggle the user it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(user);
            }
        });
        return convertView;
    }

    static class CheckableHolder {
        TextView header;
        ImageView avatar;
        TextView name;
        CheckedTextView checkBox;
    }
}
