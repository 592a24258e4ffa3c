/*
 * Adds two kinds of locked rows to CheckableAdapter. Existing members are always locked, and
 * checkedMembers are locked only while checkSelect is on. Single choice holds when either
 * singleChecked or forwardMode is set. Every notifyDataSetChanged rebuilds checkedStates from
 * isChecked, including the ones CheckableAdapter fires after filtering or a toggle, so the array
 * has one entry per shown row.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.entity.User;

/**
 * Colleague picker list. Existing members show checked and cannot be unchecked; checkedStates
 * holds one flag per row shown, in row order.
 */
public abstract class ContactAdapter extends CheckableAdapter {

    public boolean[] checkedStates = new boolean[0];
    private List<String> existingMembers;
    /** Members passed in as already chosen; locked when checkSelect is set. */
    private Set<String> checkedMembers = new HashSet<String>();
    private boolean singleChecked;
    private boolean forwardMode;
    private boolean checkSelect;

    public ContactAdapter(Context context, int resource, List<String> existingMembers) {
        super(context, resource);
        this.existingMembers = existingMembers;
    }

    public void setSingleChecked(boolean singleChecked) {
        this.singleChecked = singleChecked;
    }

    /** A message is forwarded to one colleague at a time. */
    public void setForwardMode(boolean forwardMode) {
        this.forwardMode = forwardMode;
    }

    public void setCheckSelect(boolean checkSelect) {
        this.checkSelect = checkSelect;
        notifyDataSetChanged();
    }

    /** Checks the members chosen earlier. */
    public void setOldMembers(String[] oldMembers) {
        // Unlike setCheckedMembers, these ids are only checked, never locked, so a tap can uncheck
        // them.
        checkedIds.addAll(Arrays.asList(oldMembers));
        notifyDataSetChanged();
    }

    public void setCheckedMembers(String[] members) {
        checkedMembers.addAll(Arrays.asList(members));
        checkedIds.addAll(checkedMembers);
        notifyDataSetChanged();
    }

    /** Unchecks every row that is not locked. */
    public void clearChecked() {
        checkedIds.clear();
        if (checkSelect) {
            // Locked members are put back, since a tap could not check them again. Existing
            // members need no re-adding, because isLocked already shows them checked.
            checkedIds.addAll(checkedMembers);
        }
        notifyDataSetChanged();
        onCheckedChanged();
    }

    /** Checked ids, existing members left out. */
    public List<String> getSelectedIds() {
        // Example: with existing member A and checked ids A, B and C, the result is B and C.
        // Members from setCheckedMembers are included.
        List<String> ids = new ArrayList<String>();
        for (String id : checkedIds) {
            if (!existingMembers.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Called after every toggle and after clearChecked.
     */
    public abstract void onCheckedChanged();

    @Override
    protected void onSelectionChanged() {
        onCheckedChanged();
    }

    @Override
    protected boolean isLocked(String easemobId) {
        return existingMembers.contains(easemobId) || (checkSelect && checkedMembers.contains(easemobId));
    }

    @Override
    protected boolean isSingleChoice() {
        return singleChecked || forwardMode;
    }

    @Override
    public void notifyDataSetChanged() {
        // getCount and getItem read the rows shown after filtering, so users that are filtered out
        // get no entry.
        int count = getCount();
        boolean[] states = new boolean[count];
        for (int i = 0; i < count; i++) {
            User user = getItem(i);
            states[i] = isChecked(user.getEasemobId());
        }
        checkedStates = states;
        super.notifyDataSetChanged();
    }
}
