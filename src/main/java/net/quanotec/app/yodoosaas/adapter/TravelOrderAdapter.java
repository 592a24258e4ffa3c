/*
 * Lists travel orders of three kinds (flight, hotel, train) and keeps a set of them picked for
 * reimbursement. The pick lives in selectedOrders, apart from the row views: each bind sets the
 * check box from it and each box click adds or removes the bound order, so picks survive row
 * recycling. setData keeps only picks still present, clearData empties both lists, and
 * getSelectedOrders hands out a copy.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.util.BookingUtils;

/**
 * Ctrip orders (1 flight, 2 hotel, 3 train) with a check box to pick orders for reimbursement;
 * orders already reimbursed cannot be picked.
 */
public class TravelOrderAdapter extends BaseAdapter {

    private Context context;
    private List<BaseTravelOrder> orders = new ArrayList<BaseTravelOrder>();
    /**
     * Checked with contains, remove and retainAll, so BaseTravelOrder's equality decides whether a
     * reloaded order stays picked.
     */
    private List<BaseTravelOrder> selectedOrders = new ArrayList<BaseTravelOrder>();

    public TravelOrderAdapter(Context context, ArrayList<BaseTravelOrder> orders) {
        this.context = context;
        // Copied, so later changes to the caller's list do not change the rows.
        this.orders.addAll(orders);
    }

    public void setData(List<BaseTravelOrder> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        // Drops picks whose order is no longer listed; picked {A, B} with new data {B, C} leaves
        // {B}.
        selectedOrders.retainAll(this.orders);
        notifyDataSetChanged();
    }

    public void clearData() {
        orders.clear();
        selectedOrders.clear();
        notifyDataSetChanged();
    }

    public List<BaseTravelOrder> getSelectedOrders() {
        // A copy, so callers cannot change the pick through it.
        return new ArrayList<BaseTravelOrder>(selectedOrders);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public BaseTravelOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_travel_order, null);
            holder = new OrderViewHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
            // Not focusable, so a tap on the row still reaches the list's item click.
            holder.check.setFocusable(false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.reimbursed = (TextView) convertView.findViewById(R.id.tv_reimbursed);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final BaseTravelOrder order = getItem(position);
        if (order instanceof FlightOrder) {
            FlightOrder flight = (FlightOrder) order;
            holder.icon.setImageResource(R.drawable.icon_order_flight);
            // Flight title reads departure city, a dash, arrival city, then the flight number.
            holder.title.setText(flight.dCity + "-" + flight.aCity + " " + flight.flight);
            holder.time.setText(flight.departureTime);
            holder.amount.setText(BookingUtils.formatAmount(flight.amount));
        } else if (order instanceof HotelOrder) {
            HotelOrder hotel = (HotelOrder) order;
            holder.icon.setImageResource(R.drawable.icon_order_hotel);
            holder.title.setText(hotel.hotelName);
            holder.time.setText(hotel.checkInTime);
            holder.amount.setText(BookingUtils.formatAmount(hotel.amount));
        } else if (order instanceof TrainOrder) {
            TrainOrder train = (TrainOrder) order;
            holder.icon.setImageResource(R.drawable.icon_order_train);
            holder.title.setText(train.dCity + "-" + train.aCity + " " + train.trainNumber);
            holder.time.setText(train.departureTime);
            holder.amount.setText(BookingUtils.formatAmount(train.amount));
        }

        holder.reimbursed.setVisibility(order.isReimbursement ? View.VISIBLE : View.GONE);
        // A disabled box cannot be toggled by the user, so a reimbursed order is never added to
        // the pick from its row.
        holder.check.setEnabled(!order.isReimbursement);
        // setChecked does not fire the click listener, so restoring the box here never changes the
        // pick.
        holder.check.setChecked(selectedOrders.contains(order));
        // A click listener, not a checked-change listener, so only user taps change the pick; it
        // is replaced on every bind so it always refers to the order now shown.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                if (((CheckBox) v).isChecked()) {
                    selectedOrders.add(order);
                } else {
                    selectedOrders.remove(order);
                }
            }
        });
        return convertView;
    }

    static class OrderViewHolder {
        CheckBox check;
        ImageView icon;
        TextView title, time, amount, reimbursed;
    }
}
