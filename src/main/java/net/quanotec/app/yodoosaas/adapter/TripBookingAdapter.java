/*
 * Shows trip bookings as rows with a type icon and type name and, when showStatus is set at
 * construction, a label saying whether each is booked yet. Rows reuse inflated views through a
 * holder kept in the tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.controller.TravelIconController;
import net.quanotec.app.yodoosaas.entity.TripBookingList;

/**
 * Trip bookings (tbType 1 train, 2 flight, 3 hotel); showStatus adds whether each is booked yet.
 */
public class TripBookingAdapter extends ArrayAdapter<TripBookingList> {

    /**
     * Fixed at construction for the adapter's whole life.
     */
    private boolean showStatus;

    public TripBookingAdapter(Context context, boolean showStatus) {
        // The 1 is only the resource id ArrayAdapter requires; rows come from the layout inflated
        // in getView.
        super(context, 1);
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_trip_booking, null);
            holder = new BookingViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (BookingViewHolder) convertView.getTag();
        }

        TripBookingList booking = getItem(position);
        TravelIconController controller = TravelIconController.getInstance();
        // The booking's tbType picks both icon and name through TravelIconController.
        holder.icon.setImageResource(controller.getIconRes(booking.getTbType()));
        holder.name.setText(getContext().getString(controller.getNameRes(booking.getTbType())));

        // Visibility is set on every bind, so a recycled row follows the adapter's setting.
        holder.status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        // Statuses 1 to 3 are bookings already made; the others still wait to be booked.
        int status = booking.getStatus();
        boolean booked = status == 1 || status == 2 || status == 3;
        // The label is set even while hidden; showStatus only decides whether it is seen.
        holder.status.setText(booked ? R.string.lable_booked : R.string.lable_pending_booking);
        return convertView;
    }

    static class BookingViewHolder {
        ImageView icon;
        TextView name, status;
    }
}
