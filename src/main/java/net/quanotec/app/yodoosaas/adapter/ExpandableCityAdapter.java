/*
 * Backs an expandable list of international cities: one group per entry of labels, whose children
 * are the cities that data maps to that label. Expansion is tracked in expandedStates rather than
 * taken from the list view, and updateGroupState is the one place that changes it, keeping at most
 * one group open and then redrawing. The group view reads expandedStates to turn its arrow, and
 * the child view reaches the cities through the same label lookup that getChildrenCount uses.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.entity.InternationalCity;

/**
 * International cities under one group per initial letter; only groups whose cities have been
 * loaded have children. Opening a group tells the listener so the others can be closed.
 */
public class ExpandableCityAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String[] labels;
    /**
     * One flag per label, in the same order as labels; all false at construction, and at most one
     * true after updateGroupState opens a group.
     */
    private boolean[] expandedStates;
    /**
     * Keyed by the label strings; a label with no entry, or a null map from setData, gives that
     * group zero children.
     */
    private Map<String, List<InternationalCity>> data = new HashMap<String, List<InternationalCity>>();
    private OnGroupSelectedListener groupSelectedListener;

    public ExpandableCityAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
        this.expandedStates = new boolean[labels.length];
    }

    /**
     * Replaces the map without redrawing, so new cities appear only after the next
     * notifyDataSetChanged.
     */
    public void setData(Map<String, List<InternationalCity>> data) {
        this.data = data;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.groupSelectedListener = listener;
    }

    /** isExpanded is the state before the click: an expanded group closes, a closed one opens. */
    public void updateGroupState(int groupPosition, boolean isExpanded) {
        // Example: states [false, true, false]. Clicking open group 1 passes true and gives
        // [false, false, false]. Clicking closed group 2 passes false, gives [false, false, true]
        // and then tells the listener about 2.
        if (isExpanded) {
            expandedStates[groupPosition] = false;
        } else {
            for (int i = 0; i < expandedStates.length; i++) {
                expandedStates[i] = i == groupPosition;
            }
            if (groupSelectedListener != null) {
                groupSelectedListener.onGroupSelected(groupPosition);
            }
        }
        // Redraws in both branches so the arrows follow the new states.
        notifyDataSetChanged();
    }

    private List<InternationalCity> childrenOf(int groupPosition) {
        // Looks children up by label string, so a group's cities follow its label rather than its
        // position.
        return data == null ? null : data.get(labels[groupPosition]);
    }

    @Override
    public int getGroupCount() {
        return labels.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<InternationalCity> cities = childrenOf(groupPosition);
        return cities == null ? 0 : cities.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return labels[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within a group, so they repeat across groups, and
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Inflates and finds the views once per new row; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_international_city_group, null);
            holder = new GroupHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.letter.setText(labels[groupPosition]);
        // Uses this adapter's own state, not the isExpanded argument, so the arrow shows what
        // updateGroupState last set: 180 degrees when open, 0 when closed.
        holder.arrow.setRotation(expandedStates[groupPosition] ? 180 : 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_international_city, null);
            holder = new ChildHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        InternationalCity city = (InternationalCity) getChild(groupPosition, childPosition);
        holder.name.setText(city.getName());
        // Hides the divider under the last city of each group.
        holder.line.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called only when a closed group is opened, with its position, after expandedStates has
     * already been updated.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(int groupPosition);
    }

    static class GroupHolder {
        TextView letter;
        ImageView arrow;
    }

    static class ChildHolder {
        TextView name;
        View line;
    }
}
