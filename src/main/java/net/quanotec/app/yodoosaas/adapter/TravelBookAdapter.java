/*
 * Backs an ExpandableListView where each FormatTravelBook is a group row (type icon, type name,
 * entry count) and its TraveData entries are the child rows. setTravelBooks copies data into the
 * adapter's own list. All counts and lookups go through getTravelDatas, so a book whose entry list
 * is null acts as an empty group instead of failing.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.controller.TravelIconController;
import net.quanotec.app.yodoosaas.entity.FormatTravelBook;

/**
 * Bookings of a travel application, grouped by booking type (train, flight, hotel).
 */
public class TravelBookAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Never null; setTravelBooks only clears and refills it.
     */
    private List<FormatTravelBook> travelBooks = new ArrayList<FormatTravelBook>();

    public TravelBookAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the adapter; either way the list is redrawn.
     */
    public void setTravelBooks(List<FormatTravelBook> travelBooks) {
        this.travelBooks.clear();
        if (travelBooks != null) {
            this.travelBooks.addAll(travelBooks);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions are not range-checked; an index outside 0 to getGroupCount() - 1 throws.
     */
    public FormatTravelBook getTravelBook(int groupPosition) {
        return travelBooks.get(groupPosition);
    }

    public FormatTravelBook.TraveData getTravelData(int groupPosition, int childPosition) {
        return getTravelDatas(groupPosition).get(childPosition);
    }

    private List<FormatTravelBook.TraveData> getTravelDatas(int groupPosition) {
        List<FormatTravelBook.TraveData> datas = getTravelBook(groupPosition).getTraveData();
        // A null list becomes a fresh empty list, so a null entry list gives a count of 0 instead
        // of a NullPointerException.
        return datas == null ? new ArrayList<FormatTravelBook.TraveData>() : datas;
    }

    @Override
    public int getGroupCount() {
        return travelBooks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getTravelDatas(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getTravelBook(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getTravelData(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift whenever the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions, not identities of the books.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows keep no holder; their views are looked up on every bind.
            convertView = View.inflate(context, R.layout.item_travel_book_group, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView count = (TextView) convertView.findViewById(R.id.tv_count);

        int type = getTravelBook(groupPosition).getTbType();
        TravelIconController controller = TravelIconController.getInstance();
        // The booking type picks both icon and name through TravelIconController.
        icon.setImageResource(controller.getIconRes(type));
        name.setText(context.getString(controller.getNameRes(type)));
        // Shows how many entries the group holds; a book with three entries reads "3".
        count.setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_travel_book_child, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);

        int type = getTravelBook(groupPosition).getTbType();
        // The label is the type name plus a 1-based index, so the second entry of a group reads
        // its type name followed by " 2".
        name.setText(context.getString(TravelIconController.getInstance().getNameRes(type))
                + " " + (childPosition + 1));
        // Statuses 1 to 3 are bookings already made; the others still wait to be booked.
        int bookStatus = getTravelData(groupPosition, childPosition).getStatus();
        boolean booked = bookStatus == 1 || bookStatus == 2 || bookStatus == 3;
        status.setText(booked ? R.string.lable_booked : R.string.lable_pending_booking);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True, so child taps reach the list's child click listener.
        return true;
    }
}
