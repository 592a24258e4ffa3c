/*
 * Gives callers a way to set, read and clear the shared checkedIds. Only clearSelection reports
 * through onSelectionChanged; setSelectedIds just redraws.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-select list of colleagues; the selection is kept by chat id.
 */
public abstract class CheckableUserAdapter extends CheckableAdapter {

    public CheckableUserAdapter(Context context, int resource) {
        super(context, resource);
    }

    /** Preselects these ids; null selects nobody. */
    public void setSelectedIds(String[] ids) {
        checkedIds.clear();
        if (ids != null) {
            checkedIds.addAll(Arrays.asList(ids));
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedIds() {
        // A copy in check order, so callers can change it without touching the adapter.
        return new ArrayList<String>(checkedIds);
    }

    public void clearSelection() {
        checkedIds.clear();
        notifyDataSetChanged();
        onSelectionChanged();
    }
}
