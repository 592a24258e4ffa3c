/*
 * Shows the signed-in user's TMC travel orders for one travel type and lets the user page through
 * them, filter by pay type and time range, and act on them. onResume, the pay tabs and the time
 * popup all call onRefresh, which resets to page 1. onLoadMore asks for the next page. Both send
 * the same query, and its result comes back to onSuccess2 or onError2, which share pageIndex with
 * them. The personal tab can open a Ctrip booking page through a token request. The company tab
 * turns on row check boxes, and the checked orders feed an expenses query that opens a new claim
 * bill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelReservationAdapter4;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.Company;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.entity.TmcOrderDto;
import net.quanotec.app.yodoosaas.entity.TmcSupplierBean;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.view.LoadingDialog;
import net.quanotec.app.yodoosaas.view.OptionsDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class TravelReservationActivity4 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        HttpRequest.ResultCallback<List<TmcOrderDto>>, SwipRefreshListView.RefreshListener, SwipRefreshListView.LoadMoreListener {
    private TravelReservationAdapter4 adapter;
    /**
     * Time-range code sent with every order query: 1, 2 or 3, set by the three popup options,
     * starting at 1.
     */
    private int timeRange = 1;

    private BookingApi bookingApi;
    /**
     * Page being requested. onRefresh sets it to 1, onLoadMore raises it, and onError2 lowers it
     * again after a failed later page. fillOrders replaces the list only when it is 1.
     */
    private int pageIndex;

    private View emptyView;

    private LoadingDialog loadingDialog;

    private View clickedView;

    private TextView amortizeText;
    private CheckedTextView personalPayCheck;
    private CheckedTextView companyPayCheck;

    private ImageView typeBgImage;
    private Button gotoXcButton;
    private SwipRefreshListView unamortizedList;
    private SwipeRefreshLayout unamortizedRefresh;
    private TextView emptyDateText;
    private DitchIconMapper.TravelType travelFlag;
    private long startDate;
    private long endDate;
    private PopupWindow timesPopup;
    private TextView timesText;
    private OptionsDialog optionsDialog;
    /**
     * Set once in initData. In personal mode it decides whether the Ctrip button is shown. It
     * stays false when the login user has no company.
     */
    private boolean tmcHidden;

    /**
     * Orders checked in company mode, in the order they were checked. A page-1 load and a switch
     * to personal mode empty it, and the amortize click joins their ids.
     */
    private List<TmcOrderDto> selectedOrders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_ctrip_four);
        setTitle(getIntentBundle().getString("title"));
        // The travel type chooses the detail screen in onItemClick and the Ctrip start page in the
        // token callbacks.
        travelFlag = (DitchIconMapper.TravelType) getIntentBundle().getSerializable("travel_flag");

        setBackTitleRes(R.string.back);
        setRightButtonVisible(false);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        typeBgImage = (ImageView) findViewById(R.id.img_type_bg);
        timesText = (TextView) findViewById(R.id.tvTimes);
        personalPayCheck = (CheckedTextView) findViewById(R.id.ctvPersonalPay);
        companyPayCheck = (CheckedTextView) findViewById(R.id.ctvCompanyPay);
        gotoXcButton = (Button) findViewById(R.id.btn_goto_xc);
        unamortizedList = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        unamortizedRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        amortizeText = (TextView) findViewById(R.id.tvAmortize);
        emptyView = findViewById(R.id.view_none_travel);
        emptyDateText = (TextView) findViewById(R.id.tv_travel_null_date);

        bookingApi = BookingApi.getInstance(currentActivity);
        adapter = new TravelReservationAdapter4(this);
        loadingDialog = showLoadingDialog(currentActivity, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        optionsDialog = new OptionsDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        typeBgImage.setBackgroundResource(getIntentBundle().getInt("res_title_bg"));
        startDate = BookingUtils.getTimeBefore(1);
        endDate = BookingUtils.getNow();

        unamortizedList.setPageSize(10);
        unamortizedList.setRefreshable(true);
        unamortizedList.setAdapter(adapter);
        unamortizedList.setRefreshViewBackgroundResource(R.color.def_background);
        // Disables the pull gesture of the outer layout, so only the list's own refresh listener
        // starts reloads.
        unamortizedRefresh.setEnabled(false);
        getIntentBundle().getInt("hotelBooking");
        Company company = YodooApplication.getInstance().getLoginUser().getCompany();
        if (company != null) {
            TmcSupplierBean tmc = company.getTmc();
            int tmcType = -1;
            if (tmc != null) {
                tmcType = tmc.getId();
            }
            // A missing TMC gives -1, so the flag is true. An id of 8 also gives true, and any
            // other id gives false.
            tmcHidden = tmcType == -1 || tmcType == 8;
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        unamortizedList.setOnRefreshListener(this);
        unamortizedList.setOnGetMoreListener(this);
        unamortizedList.setOnItemClickListener(this);
        adapter.setCheckListener(orderSelectListener);
        optionsDialog.setOnOptionSelectListener(new OptionsDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int option) {
                // Logs only the travel type value, with 0 used when travelFlag is null. The chosen
                // option is not used.
                int flag = travelFlag != null ? travelFlag.getValue() : 0;
                logDebug("hotelBook===" + flag);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back to the front, so changes made on detail
        // or bill screens show up.
        onRefresh();

    }

    @Override
    public void onRefresh() {
        // Returns without a request while the views are not yet bound.
        if (unamortizedRefresh == null) {
            return;
        }

        //设置下拉刷新状态
        unamortizedRefresh.setRefreshing(false);
        // Page 1 makes fillOrders drop the old rows and the current selection when the result
        // arrives.
        pageIndex = 1;
        // Pay type code: 2 when the personal tab is checked, otherwise 1 for company.
        int payType = personalPayCheck.isChecked() ? 2 : 1;
        // A refresh started while a request is already loading reuses the visible dialog and does
        // not show it again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Arguments are the travel type value from the bundle, 0, pay type, time range, page and
        // page size. The result returns to this activity's onSuccess2 or onError2.
        bookingApi.queryTmcOrders(getIntentBundle().getInt("travel_flag_value"), 0, payType, timeRange, pageIndex, unamortizedList.getPageSize(), this);
    }

    @Override
    public void onLoadMore() {
        // When offline, the footer is ended with zero rows and pageIndex is left unchanged, so no
        // rollback is needed.
        if (!AppUtils2.isNetworkAvailable(this)) {
            unamortizedList.onLoadFinished(0);
            return;
        }
        // The page is advanced before the request is sent. A failed load rolls it back, so the
        // next attempt asks for the same page again.
        pageIndex++;
        int pageSize = unamortizedList.getPageSize();
        int payType = personalPayCheck.isChecked() ? 2 : 1;
        bookingApi.queryTmcOrders(getIntentBundle().getInt("travel_flag_value"), 0, payType, timeRange, pageIndex, pageSize, this);
    }

    /**
     * Forwards to onSuccess2, which does the work.
     */
    public void onSuccess(List<TmcOrderDto> orders) {
        onSuccess2(orders);
    }

    public void onSuccess2(List<TmcOrderDto> orders) {
        // The dialog is dismissed only while the activity is still alive.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // The list is not filled if the views were never bound.
        if (unamortizedRefresh == null)
            return;
        unamortizedRefresh.setRefreshing(false);
        //填充代订单列表
        fillOrders(orders, true);


    }

    /**
     * 填充订单列表
     */
    private void fillOrders(List<TmcOrderDto> orders, boolean showEmptyView) {
        // A first page replaces everything. The label goes back to its plain text and the
        // selection is dropped, because the checked rows are no longer in the list.
        if (pageIndex == 1) {
            adapter.clear();
            amortizeText.setText(getString(R.string.lable_amortize));
            selectedOrders.clear();
        }
        adapter.setEnabled(true);
        adapter.addAll(orders);
        // Reports how many rows this page brought to the list's load-more footer.
        unamortizedList.onLoadFinished(orders.size());
        // Uses the total row count, not the page count. For example, an empty page 2 after 10 rows
        // keeps the list visible.
        toggleEmptyView(adapter.getCount());
    }

    @Override
    public void onError2(int errorType, final String msg) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only a later page is rolled back. For example, a failed page 3 sets pageIndex to 2, so
        // the next load-more asks for page 3 again. A failed refresh keeps pageIndex at 1 and
        // leaves the old rows in place.
        if (pageIndex > 1) {
            pageIndex--;
            unamortizedList.onLoadFinished(0);
        }
        // For errorType 1106 the toast is skipped. Every other error shows the generic load
        // failure message.
        if (errorType == 1106) {
            return;
        }
        showToast(getString(R.string.failed_to_load_data));
    }

    /**
     * Keeps selectedOrders in step with the row check boxes and updates the amortize label on
     * every change.
     */
    private TravelReservationAdapter4.OnCheckChangedListener orderSelectListener = new TravelReservationAdapter4.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(int position, boolean checked, TmcOrderDto order) {
            if (checked) {
                selectedOrders.add(order);
            } else {
                // Removes the first element equal to the unchecked order.
                selectedOrders.remove(order);
            }
            // With two orders checked, for example, the label becomes clickable, uses the default
            // text colour and is formatted with "2".
            if (selectedOrders != null && selectedOrders.size() > 0) {
                amortizeText.setClickable(true);
                amortizeText.setTextColor(ContextCompat.getColor(TravelReservationActivity4.this, R.color.color_def_text));
                amortizeText.setText(getString(R.string.lable_amortize_size, String.valueOf(selectedOrders.size())));
            } else {
                amortizeText.setClickable(false);
                // With nothing checked, the label is greyed out and does not respond to taps.
                amortizeText.setTextColor(0xFF999999);
                amortizeText.setText(getString(R.string.lable_amortize));
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Stores the tapped view, then handles the view by its id.
        clickedView = v;
        switch (v.getId()) {
            case R.id.btn_goto_xc:
                // The token request's result goes to bookingTokenCallback, which opens the Ctrip
                // page.
                bookingApi.getCtripToken(bookingTokenCallback);
                break;
            case R.id.ctvCompanyPay:
                // Tapping the tab that is already active returns early, so the list does not
                // reload needlessly.
                if (companyPayCheck.isChecked()) {
                    return;
                }
                gotoXcButton.setVisibility(View.GONE);
                companyPayCheck.setChecked(true);
                companyPayCheck.setTextColor(getResources().getColor(R.color.white));
                personalPayCheck.setChecked(false);
                personalPayCheck.setTextColor(getResources().getColor(R.color.def_blue));
                amortizeText.setVisibility(View.VISIBLE);
                // Company mode turns on row check boxes, hides the Ctrip button, and shows the
                // amortize label.
                adapter.setSelectMode(true);
                // Reloads page 1 with pay type 1.
                onRefresh();
                break;
            case R.id.ctvPersonalPay:
                if (personalPayCheck.isChecked()) {
                    return;
                }
                // In personal mode the Ctrip button shows unless tmcHidden is set.
                gotoXcButton.setVisibility(tmcHidden ? View.GONE : View.VISIBLE);
                personalPayCheck.setChecked(true);
                personalPayCheck.setTextColor(getResources().getColor(R.color.white));
                companyPayCheck.setChecked(false);
                companyPayCheck.setTextColor(getResources().getColor(R.color.def_blue));
                adapter.setSelectMode(false);
                // The selection is dropped at once, because personal mode has no check boxes. The
                // following refresh reloads with pay type 2.
                selectedOrders.clear();
                onRefresh();
                break;
            case R.id.tvAmortize:
                // At least one checked order is required before expenses are queried.
                if (selectedOrders.size() == 0) {
                    showToast(R.string.label_plase_select_order);
                    return;
                }
                // Joins the checked order ids with commas. For example, ids 12 and 34 give
                // "12,34".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedOrders.size(); i++) {
                    TmcOrderDto od = selectedOrders.get(i);
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append(od.getId());
                }
                // expensesCallback calls dismissLoadingDialog on both success and error.
                showLoadingDialog(this).show();
                bookingApi.queryExpensesList(sb.toString(), expensesCallback);
                break;
            case R.id.tvTimes:
                showTimesPopup();
                break;
        }
    }

    /**
     * Handles the Ctrip token requested by the goto button and opens the Ctrip browser on a search
     * page for the current travel type.
     */
    private HttpRequest.ResultCallback<CtripToken> bookingTokenCallback = new HttpRequest.ResultCallback<CtripToken>() {
        @Override
        public void onSuccess2(CtripToken data) {
            openCtripBooking(data);
        }

        public void openCtripBooking(CtripToken data) {
            logDebug("data===" + data.getAppkey());
            Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", data);
            // Both extras follow the pay tab: personal gives 2 and "private", company gives 1 and
            // "public".
            intent.putExtra("onBusiness", personalPayCheck.isChecked() ? 2 : 1);
            intent.putExtra("CorpPayType", personalPayCheck.isChecked() ? "private" : "public");
            // Train, flight and hotel each get a search page and list type. Any other type opens
            // "Home" without a searchType.
            switch (travelFlag) {
                case TRAIN:
                    intent.putExtra("InitPage", "TrainSearch");
                    intent.putExtra("searchType", "trainList");
                    break;
                case FLIGHT:
                    intent.putExtra("InitPage", "FlightSearch");
                    intent.putExtra("searchType", "flightList");
                    break;
                case HOTEL:
                    intent.putExtra("InitPage", "HotelSearch");
                    intent.putExtra("searchType", "hotelList");
                    break;
                default:
                    intent.putExtra("InitPage", "Home");
                    break;
            }
            startActivity(intent);
        }

        @Override
        public void onError2(int errorType, String errorMsg) {
            // Only error types 1102 and 1103 open TravelNotOpenedActivity. Any other error is
            // ignored without a message.
            if (errorType == 1102 || errorType == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TmcOrderDto order = (TmcOrderDto) parent.getItemAtPosition(position);
        // Order extras are written into the activity's own bundle, so they remain there for later
        // reads of getIntentBundle().
        Bundle bundle = getIntentBundle();
        // Keeps the order number in a field, where orderDetailCallback reads it as well.
        selectedOrderNo = order.getOrderNo();
        bundle.putInt("orderId", order.getId());
        bundle.putInt("orderType", order.getOrderType());
        bundle.putString("orderNo", selectedOrderNo);
        bundle.putString("status", order.getOrderStatus());
        // Each of the three travel types opens its own detail screen with the updated bundle.
        // Other types do nothing.
        switch (travelFlag) {
            case TRAIN:
                openActivity(TravelOrderTrainDetailActivity.class, bundle);
                break;
            case FLIGHT:
                openActivity(TravelOrderFlightDetailActivity.class, bundle);
                break;
            case HOTEL:
                openActivity(TravelOrderHotelDetailActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private List<TicketBean> ticketList = new ArrayList<>();
    private List<TicketBean> ticketCache = new ArrayList<>();

    public void toggleEmptyView(int adapterCount) {
        // With no rows, the placeholder view replaces the list.
        if (adapterCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            unamortizedList.setVisibility(View.GONE);
            // Only an empty list hides the amortize label. A non-empty list shows it again in
            // company mode and otherwise leaves it as the pay tabs set it.
            amortizeText.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            unamortizedList.setVisibility(View.VISIBLE);
            if (companyPayCheck.isChecked()) {
                amortizeText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the popup on first use and reuses it after that. Each option sets timeRange, closes
     * the popup, reloads page 1 and copies its own text into timesText.
     */
    private void showTimesPopup() {
        if (timesPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_travel_times, null);
            final TextView oneView = (TextView) view.findViewById(R.id.tvOne);
            final TextView threeView = (TextView) view.findViewById(R.id.tvThree);
            final TextView sixView = (TextView) view.findViewById(R.id.tvSix);
            oneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeRange = 1;
                    timesPopup.dismiss();
                    timesText.setText(oneView.getText());
                    onRefresh();
                }
            });
            threeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A three-range pick sets code 2. The label is set after the request starts,
                    // but both happen in the same click.
                    timeRange = 2;
                    timesPopup.dismiss();
                    onRefresh();
                    timesText.setText(threeView.getText());
                }
            });
            sixView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeRange = 3;
                    timesPopup.dismiss();
                    onRefresh();
                    timesText.setText(sixView.getText());
                }
            });
            timesPopup = new PopupWindow(view, AppUtils2.dp2px(currentActivity, 150.0F), AppUtils2
                    .dp2px(currentActivity, 145.0F));
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            // A non-null background, together with focus and outside touches, lets a tap outside
            // the popup or Back close it.
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Drops the popup below timesText, raised by 10dp so it overlaps the label.
        timesPopup.showAsDropDown(timesText, 0, -AppUtils2.dp2px(currentActivity, 10.0F));
    }

    /**
     * Order number of the last tapped row, set in onItemClick before any detail screen opens.
     */
    private String selectedOrderNo;

    /**
     * 打开携程订单详情
     */
    private HttpRequest.ResultCallback<CtripToken> orderDetailCallback =
            new HttpRequest.ResultCallback<CtripToken>() {
                @Override
                public void onSuccess2(CtripToken data) {
                    openCtripDetail(data);
                }

                public void openCtripDetail(CtripToken data) {
                    logDebug("data===" + data.getAppkey());
                    Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
                    intent.putExtra("CtripToken", data);
                    // Reads the number saved by the most recent onItemClick. It is null if no row
                    // has been tapped.
                    intent.putExtra("orderNumber", selectedOrderNo);
                    switch (travelFlag) {
                        case TRAIN:
                            intent.putExtra("InitPage", "Train");
                            break;
                        case FLIGHT:
                            intent.putExtra("InitPage", "Flight");
                            break;
                        case HOTEL:
                            intent.putExtra("InitPage", "Hotel");
                            break;
                        default:
                            intent.putExtra("InitPage", "Home");
                            break;
                    }
                    startActivity(intent);
                }

                @Override
                public void onError2(int errorType, String errorMsg) {
                    // As in bookingTokenCallback, only error types 1102 and 1103 lead to
                    // TravelNotOpenedActivity.
                    if (errorType == 1102 || errorType == 1103) {
                        Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                        startActivity(intent);
                    }
                }
            };

    HttpRequest.ResultCallback<List<ExpensesList>> expensesCallback =
            new HttpRequest.ResultCallback<List<ExpensesList>>() {
                @Override
                public void onSuccess2(List<ExpensesList> data) {
                    dismissLoadingDialog();
                    Bundle bundle = new Bundle();
                    // The claim bill opens in create mode, with the expenses handed over as one
                    // JSON string.
                    bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                    bundle.putString("expenses_list", JsonUtils.toJson(data));
                    openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                }

                @Override
                public void onError2(int errorType, String errorMsg) {
                    // An error closes the dialog without showing any message.
                    dismissLoadingDialog();
                }
            };
    private HttpRequest.ResultCallback<List<ExpensesList>> travelOrderCallback =
            new HttpRequest.ResultCallback<List<ExpensesList>>() {
                @Override
                public void onSuccess2(List<ExpensesList> data) {
                    openReimburse(data);
                }

                public void openReimburse(List<ExpensesList> data) {
                    // Adds the order list to the activity's own bundle and opens the reimburse
                    // screen with request code 0.
                    Bundle bundle = getIntentBundle();
                    bundle.putParcelableArrayList("travelOrder", (ArrayList) data);
                    openActivityForResult(TravelOrderReimburseActivity.class, bundle, 0);
                }

                @Override
                public void onError2(int errorType, String errorMsg) {
                    // Shows the server's error text as it is.
                    showToast(errorMsg);
                }
            };
}
