/*
 * Shows users as list rows and narrows them by keyword. The owners list that setOwners fills is
 * kept apart from the items the adapter displays. Only OwnerFilter reads the owners list, and its
 * publishResults replaces the displayed items with the filter's result. Filtering works on a JSON
 * round-trip copy of the owners and stores a highlighted name on each match. getView renders that
 * name as HTML when it is set, and the plain remark otherwise.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.KeywordHighlighter;

public class SwitchOwnerAdapter extends ArrayAdapter<User> {

    /**
     * Created on the first getFilter call and reused after that, so the synchronized filter
     * methods always lock the same instance.
     */
    private OwnerFilter filter;
    /**
     * Master list used only as the filter's source; setOwners refills it in place and does not
     * change the displayed items.
     */
    private List<User> owners = new ArrayList<User>();

    public SwitchOwnerAdapter(Context context) {
        // getView inflates its own layout and never calls super.getView, so this resource id is
        // not used for rows.
        super(context, 1);
    }

    /**
     * Copies the elements, so later changes to the caller's collection do not reach the filter. A
     * null collection fails in addAll.
     */
    public void setOwners(Collection<? extends User> owners) {
        this.owners.clear();
        this.owners.addAll(owners);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OwnerHolder holder;
        // Inflation and view lookups happen only when there is no recycled view; a recycled view
        // brings its holder through the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_group_member, null);
            holder = new OwnerHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.checkbox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.line = convertView.findViewById(R.id.line);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (OwnerHolder) convertView.getTag();
        }
        // The first row shows the top line and hides the inner line, and the last row shows the
        // bottom line. A one-row list shows both the top and bottom lines.
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        holder.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);

        // 绑定数据
        User user = getItem(position);
        // showNickname is set only on filtered copies, so unfiltered users fall back to the remark
        // as plain text.
        String showNickname = user.getShowNickname();
        String nickname = user.getRemark();
        if (!TextUtils.isEmpty(showNickname)) {
            holder.nickname.setText(Html.fromHtml(showNickname));
        } else {
            holder.nickname.setText(nickname);
        }

        // The cast needs the adapter to be built with a BaseActivity context; any other Context
        // throws ClassCastException here.
        BaseActivity activity = (BaseActivity) getContext();
        AvatarLoader.loadAvatar(activity, user, holder.avatar);
        // Hidden on every bind, so a recycled view never shows a check state.
        holder.checkbox.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OwnerFilter();
        }
        return filter;
    }

    private class OwnerFilter extends Filter {

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults filterResults = new FilterResults();
            // deep copy via JSON so highlighting does not touch the original owners
            List<User> list = (List<User>) JsonUtils.fromJson(JsonUtils.toJson(owners), new TypeToken<List<User>>() {
            }.getType());
            // An empty prefix returns the master list itself rather than the copy, so rows show
            // plain remarks again and the copy is discarded.
            if (TextUtils.isEmpty(prefix)) {
                filterResults.values = owners;
                filterResults.count = owners.size();
            } else {
                String filterString = prefix.toString();
                int count = list.size();
                final ArrayList<User> newValues = new ArrayList<User>();
                for (int i = 0; i < count; i++) {
                    User user = list.get(i);
                    String name = user.getRemark();
                    // A user is kept only when highlighting its remark gives non-empty text. That
                    // text goes on the copy, so master users keep no highlight.
                    String showNickname = KeywordHighlighter.highlight(getContext(), filterString, name);
                    if (!TextUtils.isEmpty(showNickname)) {
                        user.setShowNickname(showNickname);
                        newValues.add(user);
                    }
                }
                filterResults.values = newValues;
                filterResults.count = newValues.size();
            }
            return filterResults;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // clear followed by addAll copies the result's elements into the adapter's own list
            // and notifies the view when notifyOnChange is enabled.
            clear();
            addAll((List<User>) results.values);
        }

    }

    static class OwnerHolder {
        ImageView avatar;
        TextView nickname;
        CheckedTextView checkbox;
        View topLine;
        View line;
        View bottomLine;
    }

}
