/*
 * Shows a paged, pull-to-refresh list of orders for the order id passed in the intent bundle,
 * filterable by booking type, and opens a type-specific detail screen when a row is tapped.
 * initData relies on the views, API, adapter and loading dialog that initView creates, so it must
 * run after initView. Every request goes through getOrderList with this activity as the callback.
 * onSuccess2 hands the page to showOrders, which replaces the rows for page 1 and appends them for
 * later pages. onError2 undoes a failed load-more. pageIndex and typeFilter are shared between the
 * request methods and these callbacks.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelReservationAdapter4;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TmcOrderDto;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.LoadingDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 订单列表
 */

public class TravelOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        HttpRequest.ResultCallback, SwipRefreshListView.RefreshListener, SwipRefreshListView.LoadMoreListener {

    private SwipRefreshListView orderListView;
    private PopupWindow timesPopup;
    private TextView timesText;
    private CheckedTextView personalPayCheck, companyPayCheck;
    private TextView amortizeText;
    private TravelReservationAdapter4 orderAdapter;
    private BookingApi travelApi;
    /**
     * 1-based page of the latest request. loadOrders resets it to 1, loadMoreOrders raises it, and
     * onError2 lowers it again after a failed load-more.
     */
    private int pageIndex;
    /**
     * Booking-type filter sent with every request. It starts at 0, the same value the popup's
     * "all" entry sets.
     */
    private int typeFilter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the intent bundle as a string and passed unchanged to every list request.
     */
    private String orderId;

    @ViewInject(R.id.ll_status)
    private LinearLayout statusLayout;

    @ViewInject(R.id.frame_title_bg)
    private View frameTitleBg;

    @ViewInject(R.id.lay_travel_booking_type)
    private LinearLayout travelBookingTypeLayout;

    private View noTravelView;//无行程界面
    private LoadingDialog loadingDialog;

    private String orderNo;

    private int defaultType = 1;

    @Override
    public void onSuccess2(Object obj) {
        // The callback result must be a List of TmcOrderDto. The cast is unchecked, so a list
        // holding other types only fails when its items are read.
        List<TmcOrderDto> orderList = (List<TmcOrderDto>) obj;
        showOrders(orderList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_ctrip_four);
        setTitle(getString(R.string.label_order_list));
        setBackTitleRes(R.string.back);
        setRightButtonVisible(false);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The ViewInject fields are dereferenced here, so they must already be bound when initView
        // runs.
        statusLayout.setVisibility(View.GONE);
        frameTitleBg.setVisibility(View.GONE);
        travelBookingTypeLayout.setVisibility(View.GONE);
        timesText = (TextView) findViewById(R.id.tvTimes);
        personalPayCheck = (CheckedTextView) findViewById(R.id.ctvPersonalPay);
        companyPayCheck = (CheckedTextView) findViewById(R.id.ctvCompanyPay);
        orderListView = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        amortizeText = (TextView) findViewById(R.id.tvAmortize);
        // Nothing in this class makes this view visible again; updateEmptyView only hides it.
        amortizeText.setVisibility(View.GONE);
        noTravelView = findViewById(R.id.view_none_travel);
        travelApi = BookingApi.getInstance(currentActivity);
        orderAdapter = new TravelReservationAdapter4(this);
        // One dialog is reused for the activity's lifetime. loadOrders shows it, and showOrders
        // and onError2 dismiss it. Blocking outside taps keeps it up until a callback arrives.
        loadingDialog = showLoadingDialog(currentActivity, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        timesText.setText(getString(R.string.label_query_all));

        // The bundle is dereferenced directly, so the activity must be started with extras.
        Bundle bundle = getIntentBundle();
        orderId = bundle.getString("orderId");
        // Each request reads the page size back through getPageSize, so it is 20 for both the
        // first page and later pages.
        orderListView.setPageSize(20);
        orderListView.setRefreshable(true);
        orderListView.setAdapter(orderAdapter);
        orderListView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout is disabled; pull-to-refresh comes from the list's own
        // setRefreshable instead.
        refreshLayout.setEnabled(false);
        loadOrders();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Registers this activity for the list's refresh, load-more and row-click callbacks.
        orderListView.setOnRefreshListener(this);
        orderListView.setOnGetMoreListener(this);
        orderListView.setOnItemClickListener(this);
    }

    @Override
    public void loadOrders() {
        // If initView has not yet found the layout, no request is sent and the dialog is not
        // shown.
        if (refreshLayout == null)
            return;
        refreshLayout.setRefreshing(false);
        // Resetting to page 1 makes appendOrders clear the adapter instead of appending to it.
        pageIndex = 1;
        // A filter change while a request is still pending does not show the dialog a second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        travelApi.getOrderList(orderId, typeFilter, pageIndex, orderListView.getPageSize(), this);
    }

    @Override
    public void loadMoreOrders() {
        // When offline, completeLoad(0) ends the load-more state without a request and leaves
        // pageIndex unchanged.
        if (!AppUtils2.isNetworkAvailable(TravelOrderActivity.this)) {
            orderListView.completeLoad(0);
            return;
        }
        // The page is raised before the request. If it fails, onError2 lowers it again. For
        // example, if page 3 fails, pageIndex goes back to 2 and the next load-more asks for page
        // 3 again.
        pageIndex++;
        int pageSize = orderListView.getPageSize();
        travelApi.getOrderList(orderId, typeFilter, pageIndex, pageSize, this);
    }

    public void showOrders(List<TmcOrderDto> orderList) {
        // Dismissed before the null check below, so the dialog closes even when the result is then
        // dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (refreshLayout == null)
            return;
        refreshLayout.setRefreshing(false);
        appendOrders(orderList);
    }

    private void appendOrders(List<TmcOrderDto> orderList) {
        // Page 1 means a fresh load. For example, after a filter change the old rows are cleared
        // and up to 20 new ones added. Any later page is added after the existing rows.
        if (pageIndex == 1) {
            orderAdapter.clear();
        }
        orderAdapter.setEnabled(true);
        orderAdapter.addAll(orderList);
        // completeLoad gets the size of this page only, while updateEmptyView gets the adapter's
        // running total.
        orderListView.completeLoad(orderList.size());
        updateEmptyView(orderAdapter.getCount());
    }

    @Override
    public void onError2(int code, String msg) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only a failed load-more changes the page state. A failed first page keeps whatever rows
        // are already shown.
        if (pageIndex > 1) {
            pageIndex--;
            orderListView.completeLoad(0);
        }
        // Error code 1106 ends quietly, without the toast.
        if (code == 1106) {
            return;
        }
        showToast(getString(R.string.failed_to_load_data));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctvPersonalPay:
                // The two pay toggles are mutually exclusive. Tapping the one already checked
                // returns early, so no reload happens. The choice only switches the adapter's
                // select mode; the request itself is not changed by it.
                if (personalPayCheck.isChecked())
                    return;
                personalPayCheck.setChecked(true);
                personalPayCheck.setTextColor(getResources().getColor(R.color.white));
                companyPayCheck.setChecked(false);
                companyPayCheck.setTextColor(getResources().getColor(R.color.def_blue));
                orderAdapter.setSelectMode(false);
                loadOrders();
                break;
            case R.id.ctvCompanyPay:
                if (companyPayCheck.isChecked())
                    return;
                companyPayCheck.setChecked(true);
                companyPayCheck.setTextColor(getResources().getColor(R.color.white));
                personalPayCheck.setChecked(false);
                personalPayCheck.setTextColor(getResources().getColor(R.color.def_blue));
                orderAdapter.setSelectMode(true);
                loadOrders();
                break;
            case R.id.tvTimes:
                showTimesPopup();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getItemAtPosition returns a TmcOrderDto here because the list's adapter holds
        // those objects.
        TmcOrderDto ordersResponse = (TmcOrderDto) parent.getItemAtPosition(position);
        Bundle bundle = getIntentBundle();
        // Overwrites the incoming string "orderId" with the tapped row's int id, which the detail
        // screens read with getInt.
        bundle.putInt("orderId", ordersResponse.getId());
        bundle.putInt("orderType", ordersResponse.getOrderType());
        orderNo = ordersResponse.getOrderNo();
        bundle.putString("orderNo", orderNo);
        bundle.putString("status", ordersResponse.getOrderStatus());
        // Order types 1, 2 and 3 open the train, flight and hotel screens, matching the typeFilter
        // values set in the popup. Any other type does nothing.
        switch (ordersResponse.getOrderType()) {
            case 1:
                openActivity(TravelOrderTrainDetailActivity.class, bundle);
                break;
            case 2:
                openActivity(TravelOrderFlightDetailActivity.class, bundle);
                break;
            case 3:

                openActivity(TravelOrderHotelDetailActivity.class, bundle);

                break;
        }
    }

    public void updateEmptyView(int count) {
        // An empty adapter swaps the list for the no-trip view. A non-empty one swaps back, but
        // leaves amortizeText as it is.
        if (count == 0) {
            noTravelView.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
            amortizeText.setVisibility(View.GONE);
        } else {
            noTravelView.setVisibility(View.GONE);
            orderListView.setVisibility(View.VISIBLE);
        }
    }

    private void showTimesPopup() {
        // The popup and its listeners are built only on first use and then reused, so the label
        // edits below happen once.
        if (timesPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popContentView = inflater.inflate(R.layout.pop_travel_times, null);
            final TextView allTimesText = (TextView) popContentView.findViewById(R.id.tvall);
            allTimesText.setVisibility(View.VISIBLE);
            popContentView.findViewById(R.id.view_tvall).setVisibility(View.VISIBLE);
            final TextView oneText = (TextView) popContentView.findViewById(R.id.tvOne);
            oneText.setText(getString(R.string.lable_train_tickets));
            final TextView threeText = (TextView) popContentView.findViewById(R.id.tvThree);
            threeText.setText(getString(R.string.label_flight));
            final TextView sixText = (TextView) popContentView.findViewById(R.id.tvSix);
            sixText.setText(getString(R.string.lable_hotel));
            allTimesText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "all" entry sets typeFilter to 0, train sets 1, flight sets 2 and hotel
                    // sets 3; the filter goes with each request.
                    typeFilter = 0;
                    timesPopup.dismiss();
                    timesText.setText(allTimesText.getText());
                    loadOrders();
                }
            });
            oneText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    typeFilter = 1;
                    timesPopup.dismiss();
                    timesText.setText(oneText.getText());
                    loadOrders();
                }
            });
            threeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    typeFilter = 2;
                    timesPopup.dismiss();
                    loadOrders();
                    timesText.setText(threeText.getText());
                }
            });
            sixText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    typeFilter = 3;
                    timesPopup.dismiss();
                    loadOrders();
                    timesText.setText(sixText.getText());
                }
            });
            // The popup is 150 by 190 dp. A background drawable is set so that, with
            // outside-touchable on, a tap outside can dismiss it on older platform versions.
            timesPopup = new PopupWindow(popContentView, AppUtils2.dip2px(currentActivity, 150), AppUtils2.dip2px(currentActivity, 190));
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown below the times label, shifted up by 10 dp.
        timesPopup.showAsDropDown(timesText, 0, -AppUtils2.dip2px(currentActivity, 10));
    }
}
