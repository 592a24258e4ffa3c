/*
 * Lists the user's pending trip bookings, filtered by the "tbType" extra, in a pull-to-refresh
 * list that loads more on demand. onRefresh and onLoadMore both call BookingApi.loadBookings with
 * this activity as the callback. lastUpdatedOn tells the callback whether to replace the list (0)
 * or append to it (the last item's timestamp). Picking a booking through the adapter, or the
 * private entry, asks for a CtripToken, and tokenCallback then opens CtripBrowserActivity on a
 * start page chosen by openBrowserPending and bookingType.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BookingListAdapter;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.config.BookingConstants;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class PendingBookingListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, HttpRequest.ResultCallback,
        SwipRefreshListView.RefreshListener, SwipRefreshListView.LoadMoreListener {
    private BookingListAdapter adapter;

    private SwipRefreshListView listView;

    private SwipeRefreshLayout refreshLayout;

    private View emptyView;

    private BookingApi bookingApi;

    /**
     * 时间戳，默认为0
     */
    private long lastUpdatedOn = 0;
    /**
     * Set by the private entry click and cleared after any token reply. While it is true, a token
     * opens the browser's home page instead of the search page for bookingType.
     */
    public boolean openBrowserPending;

    private int pageSize;
    /**
     * Sent as the page argument on both refresh and load-more; nothing in this class changes it.
     */
    private int pageNumber = 2;
    private int bookingType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_booking);
        setBackTitleRes(R.string.back);

        // The titles show the type codes used here: 1 train, 2 flight, 3 hotel, anything else all
        // bookings.
        if (bookingType == 2) {
            setTitle(R.string.title_flight_pending_booking);
        } else if (bookingType == 3) {
            setTitle(R.string.title_hotel_pending_booking);
        } else if (bookingType == 1) {
            setTitle(R.string.title_train_pending_booking);
        } else {
            setTitle(R.string.title_all_pending_booking);
        }
        // Relies on adapter being created in initView before this line; otherwise this call
        // throws.
        updateEmptyView(adapter.getCount());
        onRefresh();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        emptyView = findViewById(R.id.view_none_booking);
        listView = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        adapter = new BookingListAdapter(currentActivity, false);
        bookingApi = BookingApi.getInstance(currentActivity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        refreshLayout.setEnabled(false);
        pageSize = listView.getPageSize();

        lastUpdatedOn = BookingConstants.DEFAULT_LAST_UPDATED;
        // The "tbType" extra defaults to 0, the all-bookings type, and is sent with every load and
        // read by openCtripBrowser.
        bookingType = getIntent().getIntExtra("tbType", 0);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        adapter.setOnBookingSelectListener(new BookingListAdapter.OnBookingSelectListener() {
            @Override
            public void onBookingSelected(TripBookingList booking) {
                // Asks for a token for the chosen booking's id; openBrowserPending is left as is,
                // so the reply opens the type-specific search page.
                bookingApi.getCtripToken(booking.getId(), tokenCallback);
            }
        });
    }

    public void updateEmptyView(int total) {
        if (total == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        if (!AppUtils2.isNetworkAvailable(currentActivity)) {
            listView.loadComplete(0);
            return;
        }

        // The last item's updatedOn becomes the load-more cursor, and because it is non-zero
        // onBookingsLoaded appends instead of clearing. This needs at least one loaded item. With
        // no network the load is only marked done with 0 items.
        int size = adapter.getCount() - 1;
        lastUpdatedOn = adapter.getItem(size).getUpdatedOn();
        bookingApi.loadBookings(pageNumber, pageSize, lastUpdatedOn,
                bookingType, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TripBookingList booking = (TripBookingList) parent
                .getItemAtPosition(position);
        BookingUtils.openBooking(currentActivity, booking.getTbType(), booking.getId(),
                booking.getStatus());
    }

    @Override
    public void onRefresh() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // Resetting the cursor to 0 makes onBookingsLoaded or onError2 clear the adapter before
        // showing the new page.
        lastUpdatedOn = 0;
        bookingApi.loadBookings(pageNumber, pageSize, lastUpdatedOn,
                bookingType, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object data) {
        onBookingsLoaded((List<TripBookingList>) data);
    }

    public void onBookingsLoaded(List<TripBookingList> data) {
        if (adapter == null) {
            return;
        }

        // A zero cursor means this reply answers a refresh, so old rows are dropped; on load-more
        // the rows are appended. listView.loadComplete gets the page's item count.
        if (lastUpdatedOn == 0) {
            adapter.clear();
        }
        adapter.addAll(data);
        listView.loadComplete(data.size());
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void onError2(int code, String msg) {
        if (adapter == null) {
            return;
        }

        // A failed refresh empties the list and shows the empty view; a failed load-more keeps the
        // rows already shown.
        if (lastUpdatedOn == 0) {
            adapter.clear();
        }
        listView.loadComplete(0);
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvPrivate) {
            // A null booking id asks for a token that is not tied to any booking; the flag makes
            // the reply open the browser home page.
            bookingApi.getCtripToken((String) null, tokenCallback);
            openBrowserPending = true;
        }
    }

    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback() {
        @Override
        public void onSuccess2(Object token) {
            onTokenReceived((CtripToken) token);
        }

        public void onTokenReceived(CtripToken token) {
            Log.i("booking", "CtripToken received");

            // The flag is read before it is cleared below, so a reply to the private entry opens
            // "Home" whatever bookingType is.
            if (openBrowserPending) {
                Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "Home");
                startActivity(intent);
            } else {
                openCtripBrowser(token);
            }
            openBrowserPending = false;
        }

        @Override
        public void onError2(int errCode, String msg) {
            // Only error codes 1102 and 1103 open TravelNotOpenedActivity; other errors only clear
            // the flag.
            if (errCode == 1102 || errCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
            openBrowserPending = false;
        }
    };

    private void openCtripBrowser(CtripToken token) {
        Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
        intent.putExtra("CtripToken", token);

        // For type 0 (all) the browser opens on its home page, as the private entry does.
        switch (bookingType) {
            case 1:
                intent.putExtra("InitPage", "TrainSearch");
                startActivity(intent);
                break;

            case 2:
                intent.putExtra("InitPage", "FlightSearch");
                startActivity(intent);
                break;

            case 3:
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
                break;

            default:
                intent.putExtra("InitPage", "Home");
                startActivity(intent);
                break;
        }
    }

}
