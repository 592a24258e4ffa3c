/*
 * Fills a list of trips to be booked. Each row has a type icon and a name from
 * TravelIconController, an optional booking status and a book button. Tapping that button hands
 * the row's TripBookingList to the listener set through setOnBookingSelectListener, and without a
 * listener the tap does nothing. The showStatus flag, fixed at construction, decides whether the
 * status label appears at all.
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
 * Trips waiting to be booked (type 1 train, 2 flight, 3 hotel); each row has a button that asks
 * for the booking of that trip.
 */
public class BookingListAdapter extends ArrayAdapter<TripBookingList> {

    private boolean showStatus;
    private OnBookingSelectListener bookingSelectListener;

    public BookingListAdapter(Context context, boolean showStatus) {
        super(context, 1);
        this.showStatus = showStatus;
    }

    /**
     * The listener may be set or replaced at any time, because row buttons read the field when
     * tapped, not when bound.
     */
    public void setOnBookingSelectListener(OnBookingSelectListener listener) {
        this.bookingSelectListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_booking_list, null);
            holder = new BookingHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.bookButton = (TextView) convertView.findViewById(R.id.tv_book);
            // The button text is set once when the row is inflated, since it never changes for a
            // recycled row.
            holder.bookButton.setText(R.string.btn_book);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (BookingHolder) convertView.getTag();
        }

        final TripBookingList booking = getItem(position);
        TravelIconController controller = TravelIconController.getInstance();
        holder.icon.setImageResource(controller.getIconRes(booking.getTbType()));
        holder.name.setText(getContext().getString(controller.getNameRes(booking.getTbType())));

        // Statuses 1 to 3 are bookings already made; only the others can still be booked.
        int status = booking.getStatus();
        boolean booked = status == 1 || status == 2 || status == 3;
        holder.status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        holder.status.setText(booked ? R.string.lable_booked : R.string.lable_pending_booking);
        // Only the last row of the whole list loses its divider.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        holder.bookButton.setVisibility(booked ? View.GONE : View.VISIBLE);
        // A new listener per bind captures this position's booking, so a recycled button never
        // reports the trip it showed before.
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookingSelectListener != null) {
                    bookingSelectListener.onBookingSelected(booking);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the trip whose book button was tapped. Only trips not yet booked show that button.
     */
    public interface OnBookingSelectListener {
        void onBookingSelected(TripBookingList booking);
    }

    static class BookingHolder {
        ImageView icon;
        TextView name;
        TextView status;
        TextView bookButton;
        View line;
    }
}
