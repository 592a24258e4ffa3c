/*
 * Lists the user's trip bookings, 20 at a time. A timestamp cursor drives the paging:
 * lastUpdateTime is 0 for the first page and the last row's updatedOn for each later one.
 * onCreate, onResume and the pull-to-refresh all call onRefresh, which resets the cursor. The
 * shared callbacks replace the rows when the cursor is 0 and append them otherwise. Tapping a row,
 * or one of the book buttons, opens the train, flight or hotel booking screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TripBookingAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.view.LoadingDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 行程预订
 */
public class TripBookingActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        HttpRequest.ResultCallback<List<TripBookingList>>, RTPullListView
        .OnGetMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private RTPullListView approvalList;
    private TripBookingAdapter adapter;
    private LoadingDialog loadingDialog;
    private BookingApi bookingApi;
    /**
     * Paging cursor. 0 means a fresh first page, and a non-zero value is the updatedOn of the last
     * loaded row.
     */
    private long lastUpdateTime = 0;
    private View emptyView;
    private TextView allOrdersText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_booking);
        setBackTitleRes(R.string.back);
        // The client is set up before the onRefresh call that follows.
        ApiClient.getInstance(this).init();
        // onRefresh sends nothing while refreshLayout is still null.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        allOrdersText = (TextView) findViewById(R.id.tv_all_orders);
        emptyView = findViewById(R.id.view_none_booking);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_approval);
        approvalList = (RTPullListView) findViewById(R.id.lv_approval);
        approvalList.getFooterView().setBackgroundColor(getResources().getColor(R.color.def_background));
        adapter = new TripBookingAdapter(currentActivity, true);
        bookingApi = BookingApi.getInstance(currentActivity);
        loadingDialog = showLoadingDialog(currentActivity, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Shown as soon as the views exist. The first response, success or error, dismisses it.
        loadingDialog.show();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_travel_booking);
        // Matches the page size of 20 passed in every query.
        approvalList.setPageSize(20);
        // The list's own pull refresh is off, so the surrounding SwipeRefreshLayout handles the
        // pull gesture.
        approvalList.setRefreshable(false);
        approvalList.setAdapter(adapter);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        approvalList.setOnGetMoreListener(this);
        approvalList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        allOrdersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, AllTripBookingOrder.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_flight:
                startActivity(new Intent(currentActivity, FlightBookingActivity.class));
                break;
            case R.id.tv_book_train:
                startActivity(new Intent(currentActivity, TrainBookingActivity.class));
                break;
            case R.id.tv_book_hotel:
                startActivity(new Intent(currentActivity, HotelBookingActivity.class));
                break;
        }
    }

    public void toggleEmptyView(int adapterCount) {
        if (adapterCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetMore() {
        if (!AppUtils2.isNetworkAvailable((Context) currentActivity)) {
            approvalList.onLoadFinished(0);
            return;
        }
        //行程预订
        final int last = adapter.getCount() - 1;
        lastUpdateTime = adapter.getItem(last).getUpdatedOn();
        // Arguments are -1, page size 20, cursor and 0. The non-zero cursor makes onSuccess2
        // append instead of replacing.
        bookingApi.queryTripBookings(-1, 20, lastUpdateTime, 0, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TripBookingList item = (TripBookingList) parent.getItemAtPosition(position);
        Intent intent;
        // Type 1 opens the train screen, 2 the flight screen and 3 the hotel screen, each with the
        // booking id and status. Any other type does nothing.
        switch (item.getTbType()) {
            case 1:
                intent = new Intent(currentActivity, TrainBookingActivity.class);
                intent.putExtra("uuid", item.getId());
                intent.putExtra("status", item.getStatus());
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(currentActivity, FlightBookingActivity.class);
                intent.putExtra("uuid", item.getId());
                intent.putExtra("status", item.getStatus());
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(currentActivity, HotelBookingActivity.class);
                intent.putExtra("uuid", item.getId());
                intent.putExtra("status", item.getStatus());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {

        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // Resetting the cursor to 0 makes the response replace the list instead of appending to
        // it.
        lastUpdateTime = 0;
        bookingApi.queryTripBookings(-1, 20, lastUpdateTime, 0, this);
    }

    public void onSuccess(List<TripBookingList> data) {
        onSuccess2(data);
    }

    public void onSuccess2(List<TripBookingList> data) {
        // The dialog is dismissed on every response, including later pages when it is already
        // closed.
        loadingDialog.dismiss();
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A zero cursor means this is a first page, so the old rows are dropped before the new
        // ones are added.
        if (lastUpdateTime == 0) {
            adapter.clear();
        }
        adapter.addAll(data);
        approvalList.onLoadFinished(data.size());
        toggleEmptyView(adapter.getCount());
    }

    @Override
    public void onError2(int errorType, String errorMsg) {
        loadingDialog.dismiss();
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A failed first page empties the list, so the empty view shows. A failed later page keeps
        // the loaded rows and ends the footer with zero rows.
        if (lastUpdateTime == 0) {
            adapter.clear();
        }
        approvalList.onLoadFinished(0);
        toggleEmptyView(adapter.getCount());
    }
}
