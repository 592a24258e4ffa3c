/*
 * Shows the user's trip booking orders in four tabs, each backed by its own list fragment that
 * receives a numeric status code in its arguments. initView creates the fragments. initData then
 * gives them their arguments and adds the tabs; the listener is registered first, so selecting the
 * first tab shows its list at once. showFragment keeps each fragment attached once it has been
 * shown and only hides or shows it, remembering the shown one in currentFragment, which
 * refreshCurrentFragment reuses. A token request callback either opens a browser screen at the
 * order page or, for two specific error codes, opens a screen saying travel is not opened.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.b.OrderListFragment;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.entity.CtripToken;

/**
 * 全部订单
 */
public class AllTripBookingOrder extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Made visible by setNoBookingVisible when a list reports zero items, hidden otherwise.
     */
    private View             noBookingView;  // 无符合条件的提示界面
    private TabLayout        tabLayout;
    private LinearLayout     ordersLayout;

    /**
     * Set only by showFragment; it is the fragment hidden on the next tab switch and the one
     * refreshCurrentFragment refreshes.
     */
    private BaseListFragment currentFragment; // 当前正在显示的Fragment
    private BaseListFragment pendingSubmissionFragment;
    private BaseListFragment pendingApprovalFragment;
    private BaseListFragment pendingBookingFragment;
    private BaseListFragment finishedFragment;

    private BookingApi       bookingApi;

    public int tabIndex = 0;

    /**
     * 订单状态类型(进行中:0待提交， 1待审核  2待预订  已完成:3)
     */
    public enum BookingStatus {

        /**
         * The code, not the ordinal, goes into each fragment's "status" argument; codes 0 to 3
         * follow the same order as the tabs added in initData.
         */
        STATUS_PENDING_SUBMISSION(0), // 待提交
        STATUS_PENDING_APPROVAL(1), // 待审核
        STATUS_PENDING_BOOKING(2), // 待预定
        STATUS_Finished(3); // 已完成

        private int code;

        private BookingStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before initView looks up its views with findViewById.
        setContentView(R.layout.activity_my_travel_booking);
        setTitle(R.string.title_my_trip_booking);
        setBackTitleRes(R.string.back);
        showRightImageButton(R.drawable.btn_search_bill, R.string.filter_btn_title);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noBookingView = findViewById(R.id.view_none_booking);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ordersLayout = (LinearLayout) findViewById(R.id.llCtripOrders);

        // Four instances of the same list type that differ only by the status argument set in
        // initData, so they must exist before initData runs.
        pendingSubmissionFragment = new OrderListFragment(); // 待提交
        pendingApprovalFragment = new OrderListFragment(); // 待审批
        pendingBookingFragment = new OrderListFragment(); // 待预订
        finishedFragment = new OrderListFragment(); // 已完成

        bookingApi = BookingApi.getInstance(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Each fragment gets its own Bundle holding only the "status" int, for example 0 for the
        // first tab and 3 for the finished tab.
        Bundle bundle = new Bundle();
        bundle.putInt("status", BookingStatus.STATUS_PENDING_SUBMISSION.getCode());
        pendingSubmissionFragment.setArguments(bundle); // 待提交

        bundle = new Bundle();
        bundle.putInt("status", BookingStatus.STATUS_PENDING_APPROVAL.getCode());
        pendingApprovalFragment.setArguments(bundle); // 待审批

        bundle = new Bundle();
        bundle.putInt("status", BookingStatus.STATUS_PENDING_BOOKING.getCode());
        pendingBookingFragment.setArguments(bundle); // 待预订

        bundle = new Bundle();
        bundle.putInt("status", BookingStatus.STATUS_Finished.getCode());
        finishedFragment.setArguments(bundle); // 已完成

        // Registered before any tab is added, so adding the first tab with selected set to true
        // fires onTabSelected for position 0; the other three tabs are added unselected.
        tabLayout.setOnTabSelectedListener(this); // Tab页监听器

        tabLayout.addTab(newTab(tabLayout, R.string.lable_not_handle, 0), true);
        tabLayout.addTab(newTab(tabLayout, R.string.lable_pending_approval, 0), false);
        tabLayout.addTab(newTab(tabLayout, R.string.lable_pending_booking, 0), false);
        tabLayout.addTab(newTab(tabLayout, R.string.lable_finished, 0), false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the order in which tabs were added; only the finished tab (3) shows the
        // orders entry layout, and the others hide it.
        switch (tab.getPosition()) {
            case 0: // 待提交
                showFragment(pendingSubmissionFragment);
                ordersLayout.setVisibility(View.GONE);
                break;
            case 1: // 待审批
                showFragment(pendingApprovalFragment);
                ordersLayout.setVisibility(View.GONE);
                break;
            case 2: // 待预订
                showFragment(pendingBookingFragment);
                ordersLayout.setVisibility(View.GONE);
                break;
            case 3: // 已完成
                showFragment(finishedFragment);
                ordersLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /** 设置无符合条件预订单显示 */
    public void setNoBookingVisible(int listSize) {
        // Zero shows the empty hint; any other size hides it.
        if (listSize == 0)
            noBookingView.setVisibility(View.VISIBLE);
        else
            noBookingView.setVisibility(View.GONE);
    }

    /** 显示指定Fragment */
    private void showFragment(BaseListFragment fragment) {
        // Returns early for null, already visible or already current fragments, so reselecting
        // never hides the fragment it is about to show.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added to the container only on its first show; afterwards it stays
        // attached and is only hidden and shown, so its list survives tab switches.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null)
            transaction.hide(currentFragment);
        transaction.show(fragment).commit();
        currentFragment = fragment;

    }

    @Override
    public void onRightIbClick(View v) {
        // Opens the filter screen without passing data and without waiting for a result.
        openActivity(FilterAllTripBookingOrder.class);
    }

    /** 刷新当前可视Fragment */
    public void refreshCurrentFragment() {
        // Does nothing until some fragment has been shown and is currently visible.
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCtripOrders:
                // The token comes back asynchronously in the callback field below, not as a return
                // value here.
                bookingApi.getCtripToken(null, ctripTokenCallback);
                break;
        }
    }

    private HttpRequest.ResultCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken ctripToken) {
            Log.i("AllTripBookingOrder", "Ctrip token received");
            // Passes the received token object and the initial page name "MyOrder" to the browser
            // activity as extras.
            Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", ctripToken);
            intent.putExtra("InitPage", "MyOrder");
            startActivity(intent);

        }

        @Override
        public void onError2(int statusCode, String error) {
            // Only these two codes open the not-opened screen; any other error shows nothing here.
            if (statusCode == 1102 || statusCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };
}
