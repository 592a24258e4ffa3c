/*
 * Binds UserColleague rows with name, mobile and avatar. Each row switches between an agree
 * button, which reports the colleague to the listener, and a check box, which edits selectedIds.
 * selectMode decides which one shows. The selection is keyed by the colleague id as a string and
 * is dropped whenever the mode changes or the list is cleared.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.UserColleague;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * New colleagues waiting for approval. Each row has an agree button; in select mode a check box
 * replaces it and the checked ids are collected.
 */
public class ColleagueAdapter extends ArrayAdapter<UserColleague> {

    private boolean selectMode;
    private Set<String> selectedIds = new LinkedHashSet<String>();
    private OnColleagueClickListener colleagueClickListener;

    public ColleagueAdapter(Context context) {
        // The resource id passed here is not used for rows, since getView inflates item_colleague
        // itself.
        super(context, 1);
    }

    public void setColleagueClickListener(OnColleagueClickListener listener) {
        this.colleagueClickListener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** allSelected is the current state: a fully checked list is cleared, any other is fully checked. */
    public void setSelectAll(boolean allSelected) {
        // Example: with three rows and allSelected false, all three ids are added. With
        // allSelected true, the set ends empty.
        selectedIds.clear();
        if (!allSelected) {
            for (int i = 0, count = getCount(); i < count; i++) {
                // Ids come from the rows in the adapter now, so rows added later start unchecked.
                selectedIds.add(String.valueOf(getItem(i).getId()));
            }
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedIds() {
        return new ArrayList<String>(selectedIds);
    }

    @Override
    public void clear() {
        selectedIds.clear();
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ColleagueHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_colleague, null);
            holder = new ColleagueHolder();
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.agree = (TextView) convertView.findViewById(R.id.tv_agree);
            // Set once on inflation, since the label is the same on every row.
            holder.agree.setText(R.string.btn_agree);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ColleagueHolder) convertView.getTag();
        }

        final UserColleague colleague = getItem(position);
        final String id = String.valueOf(colleague.getId());
        holder.name.setText(colleague.getNickname());
        holder.mobile.setText(colleague.getMobile());
        AvatarLoader.displayAvatar((BaseActivity) getContext(), colleague.getAvatarSmall(), holder.avatar,
                R.drawable.quanotec_img_user_def_avatar);
        // The divider is hidden under the last row only.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedIds.contains(id));
        // The click toggles the view itself and then copies its state into selectedIds. No redraw
        // is needed, since the view already shows the new state, and setChecked above restores it
        // when the row is rebound.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
                if (holder.checkBox.isChecked()) {
                    selectedIds.add(id);
                } else {
                    selectedIds.remove(id);
                }
            }
        });

        // Select mode and the agree button exclude each other, so in select mode a row can only be
        // checked.
        holder.agree.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on agree is ignored.
                if (colleagueClickListener != null) {
                    colleagueClickListener.onColleagueClick(colleague);
                }
            }
        });
        return convertView;
    }

    public interface OnColleagueClickListener {
        void onColleagueClick(UserColleague colleague);
    }

    static class ColleagueHolder {
        CheckedTextView checkBox;
        ImageView avatar;
        TextView name;
        TextView mobile;
        TextView agree;
        View line;
    }
}
