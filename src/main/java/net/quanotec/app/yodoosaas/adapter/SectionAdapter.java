/*
 * Lists users in the order given and shows a letter header above the first user of each run of
 * equal headers, so the caller must sort users by header for each letter to appear once. The
 * SectionIndexer methods rebuild the section list from the current items on every call, so
 * sections follow adds and removes without stored state, at the cost of a full scan each time.
 * Each row shows the user's remark and avatar.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Contacts sorted by their header letter; each letter is a section the sidebar can jump to.
 */
public class SectionAdapter extends ArrayAdapter<User> implements SectionIndexer {

    public SectionAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_section_user, null);
            holder = new SectionViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        String header = user.getHeader();
        // A row starts a new run when it is the first row or its header differs from the row
        // above; for headers A, A, B the header shows on rows 0 and 2.
        boolean first = position == 0 || !TextUtils.equals(header, getItem(position - 1).getHeader());
        // A null or empty header is never shown, though it still ends the run before it.
        holder.header.setVisibility(first && !TextUtils.isEmpty(header) ? View.VISIBLE : View.GONE);
        holder.header.setText(header);
        // The remark, not another name field, is what the row shows.
        holder.name.setText(user.getRemark());
        AvatarLoader.showAvatar((BaseActivity) getContext(), user, holder.avatar);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Sections keep first-appearance order, skip null headers and list each header once;
        // headers A, A, B, null give [A, B].
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            String header = getItem(i).getHeader();
            if (header != null && !sections.contains(header)) {
                sections.add(header);
            }
        }
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        Object[] sections = getSections();
        // An out-of-range section index falls back to the top of the list.
        if (section < 0 || section >= sections.length) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            // Returns the first user carrying that header; with unsorted input, later runs of the
            // same letter cannot be jumped to.
            if (sections[section].equals(getItem(i).getHeader())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        String header = getItem(position).getHeader();
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            // A header not in the list, such as null, falls through to section 0.
            if (sections[i].equals(header)) {
                return i;
            }
        }
        return 0;
    }

    static class SectionViewHolder {
        TextView header, name;
        ImageView avatar;
    }
}
