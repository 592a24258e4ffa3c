/*
 * Adds per-row checking to GroupAdapter with two sources of checked ids. selectedMembers is fixed
 * and shows as disabled checked boxes; checkedIds is toggled by row taps while checkable is on.
 * Every notifyDataSetChanged, including the one the filter's publishResults makes, first rebuilds
 * checkedStates from the rows then shown.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.entity.Group;

/**
 * Group list with a check box per row. Groups whose id is in selectedMembers were chosen before
 * and stay checked; checkedStates holds one flag per row shown, in row order.
 */
public abstract class GroupPickAdapter extends GroupAdapter {

    public boolean[] checkedStates = new boolean[0];
    private List<String> selectedMembers;
    /**
     * Ids checked by taps; an id in selectedMembers cannot be toggled, so the click handler never
     * adds it here.
     */
    private Set<String> checkedIds = new HashSet<String>();
    private boolean checkable;

    public GroupPickAdapter(Context context, int resource, List<Group> groups, List<String> selectedMembers) {
        super(context, resource, groups);
        this.selectedMembers = selectedMembers;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /** The full list the filter searches. */
    public void setGroups(List<Group> groups) {
        // Only replaces the list the filter searches; the rows shown change after the next filter
        // run.
        setSourceList(groups);
    }

    public abstract void onSelectionChanged();

    private boolean isChecked(String easemobId) {
        return checkedIds.contains(easemobId) || selectedMembers.contains(easemobId);
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: rows [g1, g2] with g2 in checkedIds give [false, true]; a filter that leaves
        // only g2 gives [true].
        int count = getCount();
        boolean[] states = new boolean[count];
        for (int i = 0; i < count; i++) {
            states[i] = isChecked(getItem(i).getEasemobId());
        }
        checkedStates = states;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String easemobId = getItem(position).getEasemobId();
        final boolean locked = selectedMembers.contains(easemobId);
        CheckedTextView checkBox = (CheckedTextView) view.findViewById(android.support.design.R.id.checkbox);
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked(easemobId));
        checkBox.setEnabled(!locked);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkable || locked) {
                    return;
                }
                // remove returns false when the id was absent, so one tap adds it and the next tap
                // removes it.
                if (!checkedIds.remove(easemobId)) {
                    checkedIds.add(easemobId);
                }
                notifyDataSetChanged();
                onSelectionChanged();
            }
        });
        return view;
    }
}
