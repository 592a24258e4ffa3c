/*
 * Shows the first page of the user's trip bookings in one status. onCreateView builds the list and
 * adapter and calls refresh. refresh asks BookingApi.queryTripBookings, and onSuccess2 replaces
 * the rows. The count goes to the host through setNoBookingVisible, so the host must be an
 * AllTripBookingOrder.
 */
package net.quanotec.app.yodoosaas.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.AllTripBookingOrder;
import net.quanotec.app.yodoosaas.adapter.TripBookingAdapter;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TripBookingList;

/** My trip bookings of the status given in the "status" argument (AllTripBookingOrder.BookingStatus code). */
public class OrderListFragment extends BaseListFragment implements HttpRequest.ResultCallback<List<TripBookingList>> {

    /**
     * Only one page of at most 20 bookings is ever requested.
     */
    private static final int PAGE_SIZE = 20;

    private TripBookingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new TripBookingAdapter(getActivity(), true);
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        // -1 when there are no arguments or no "status" key; it is sent to the server unchanged.
        int status = getArguments() == null ? -1 : getArguments().getInt("status", -1);
        // A last-update time of 0 asks for the first page.
        BookingApi.getInstance(getActivity()).queryTripBookings(status, PAGE_SIZE, 0L, 0, this);
    }

    @Override
    public void onSuccess2(List<TripBookingList> bookings) {
        // A reply that arrives after detaching is dropped, since the host cast below would no
        // longer hold.
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        if (bookings != null) {
            adapter.addAll(bookings);
        }
        ((AllTripBookingOrder) getActivity()).setNoBookingVisible(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
        // On error the previous rows stay, and their count still drives the empty view.
        if (isAdded()) {
            ((AllTripBookingOrder) getActivity()).setNoBookingVisible(adapter.getCount());
        }
    }
}
