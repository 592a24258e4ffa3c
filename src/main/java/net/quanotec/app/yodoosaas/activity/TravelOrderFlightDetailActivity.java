/*
 * Shows one flight order. initView reads the order's id, number, type and status from the intent
 * bundle and requests its detail. The callback parses the returned JSON string into
 * TravelOrderFlightDetail and passes it to showOrderDetail. showOrderDetail fills the header, the
 * fares of the first flight segment, the original segment list, the rebooked segment list with
 * ticket statuses gathered from each passenger's sequences, and the passenger list, and decides
 * whether rating is offered. It uses the adapters made in initData, so the response must arrive
 * after initData has run. Fields it sets, such as orderNumber, amount, passengerSize and the
 * lists, are read later by click handlers that open the amount breakdown, the rating screen or a
 * browser after fetching a token.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.adapter.TravelOrderFlightDetailTicketAdater;
import net.quanotec.app.yodoosaas.adapter.TravelPassengerInfoAdater;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.FlightInfo;
import net.quanotec.app.yodoosaas.entity.FlightItemDetailMsg;
import net.quanotec.app.yodoosaas.entity.FlightRebookedInfo;
import net.quanotec.app.yodoosaas.entity.FlightRefundInfos;
import net.quanotec.app.yodoosaas.entity.PassengerFlighTicketInfo;
import net.quanotec.app.yodoosaas.entity.PassengerInfo;
import net.quanotec.app.yodoosaas.entity.SequenceInfos;
import net.quanotec.app.yodoosaas.entity.TravelOrderFlightDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 机票订单详情
 */
public class TravelOrderFlightDetailActivity extends BaseActivity {

    /**
     * Passenger rows, filled with the order's passenger list.
     */
    private TravelPassengerInfoAdater passengerAdapter;
    /**
     * Lists the order's own flight segments, without per-ticket status.
     */
    private TravelOrderFlightDetailTicketAdater ticketAdapter;
    /**
     * Lists the rebooked segments and is switched to show each ticket's status from the
     * number-to-status map.
     */
    private TravelOrderFlightDetailTicketAdater ticketUpdateAdapter;

    @ViewInject(R.id.scrollview_root)
    private ScrollView scrollRoot;

    @ViewInject(R.id.img_top_bg)
    private ImageView topBg;

    @ViewInject(R.id.tv_orderid)
    private TextView orderIdText; // 订单号

    @ViewInject(R.id.tv_order_count_amount)
    private TextView orderCountAmountText; // 金额

    @ViewInject(R.id.lay_travel_query_detail_amount)
    private LinearLayout amountLayout;

    @ViewInject(R.id.tv_order_price)
    private TextView priceText;

    @ViewInject(R.id.tv_order_fuel_oil)
    private TextView fuelOilText;

    @ViewInject(R.id.tv_order_service_amount)
    private TextView serviceAmountText;

    @ViewInject(R.id.lay_order_date)
    private LinearLayout orderDateLayout; // 订单时间布局

    @ViewInject(R.id.lay_travel_ticket_update)
    private LinearLayout ticketUpdateLayout; // 变更布局

    @ViewInject(R.id.tv_order_date)
    private TextView orderDateText; // 订单时间

    @ViewInject(R.id.lv_travel_detail_ticket)
    private ListView ticketListView;

    @ViewInject(R.id.lv_travel_detail_ticket_update)
    private ListView ticketUpdateListView;

    @ViewInject(R.id.lv_travel_passenger)
    private ListView passengerListView;

    @ViewInject(R.id.tv_travel_detail_payname)
    private TextView payNameText; // 支付方式

    @ViewInject(R.id.tv_cancel_hotel)
    private TextView cancelHotelText;

    @ViewInject(R.id.tv_travel_return)
    private TextView returnText;

    @ViewInject(R.id.tv_travel_update)
    private TextView updateText;

    @ViewInject(R.id.tv_tmc_rating)
    private TextView ratingText; // 评价

    private String ticketNo;
    /**
     * Set from the order number in showOrderDetail. Until the response arrives it is null, and the
     * rating and browser intents carry null.
     */
    private String orderNumber;
    /**
     * Each of the three browser buttons sets this to "flightDetail" before asking for a token, and
     * openCtripBrowser passes it on.
     */
    private String searchType;

    private String orderStatus;
    /**
     * Number of passengers, used as the multiplier in the fare labels and sent to the amount
     * screen. It is 1 when the passenger list is null and 0 when the list is empty.
     */
    private int passengerSize;
    /**
     * Taken from the first flight segment only, even when the order has several.
     */
    private double price, tax, oilFee, serviceFee;
    private double amount;

    private List<PassengerInfo> passengerInfos;
    private List<FlightRefundInfos> refundInfos;
    private List<FlightInfo> flightInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        Bundle bundle = getIntentBundle();
        setTitle(R.string.title_flight_order_detail);
        // The return and update buttons are hidden here and nothing in this class shows them
        // again. The cancel text is relabelled as the order-detail entry, and showOrderDetail
        // decides whether it appears.
        topBg.setBackgroundResource(R.drawable.z_flight_title_bg);
        orderDateLayout.setVisibility(View.VISIBLE);
        cancelHotelText.setText(getResources().getString(R.string.lable_order_detail));
        returnText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);

        // orderId and orderType are read as ints and orderNo and the order's "status" as strings,
        // matching what the order lists put.
        int id = bundle.getInt("orderId");
        String orderNo = bundle.getString("orderNo");
        int orderType = bundle.getInt("orderType");
        orderStatus = bundle.getString("status");

        BookingApi bookingApi = BookingApi.getInstance(this);

        // The dialog is shown before the request, and both orderDetailCallback outcomes dismiss
        // it.
        showLoadingDialog(TravelOrderFlightDetailActivity.this).show();
        bookingApi.getOrderDetail(id,orderNo,orderType, orderDetailCallback);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ticketAdapter = new TravelOrderFlightDetailTicketAdater(this);
        ticketUpdateAdapter = new TravelOrderFlightDetailTicketAdater(this);
        passengerAdapter = new TravelPassengerInfoAdater(this);

        passengerListView.setAdapter(passengerAdapter);
        ticketListView.setAdapter(ticketAdapter);
        ticketUpdateListView.setAdapter(ticketUpdateAdapter);

        // Focus is given to the top image. Together with the scroll and setFocusable(false) calls
        // in showOrderDetail, this keeps the ScrollView at the top rather than jumping to a
        // focused list.
        topBg.setFocusable(true);
        topBg.setFocusableInTouchMode(true);
        topBg.requestFocus();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        ticketAdapter.setCallback(new TravelOrderFlightDetailTicketAdater.TicketCallback() {
        });

        // The return, update and cancel-text buttons all do the same thing: fetch a token, then
        // open the browser.
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = "flightDetail";
                BookingApi.getInstance(currentActivity).getCtripToken(tokenCallback);
            }
        });

        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = "flightDetail";
                BookingApi.getInstance(currentActivity).getCtripToken(tokenCallback);
            }
        });

        cancelHotelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchType = "flightDetail";
                BookingApi.getInstance(currentActivity).getCtripToken(tokenCallback);
            }
        });

        amountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the detail arrives this sends passengerSize 0 and amount 0. The lists are
                // sent as JSON strings, or null when they are unset.
                Bundle bundle = new Bundle();
                bundle.putInt("passengerSize",passengerSize);
                bundle.putDouble("amount",amount);
                bundle.putString("passengerInfos",passengerInfos == null ? null : JsonUtils.toJson(passengerInfos));
                bundle.putString("refundInfoses",refundInfos == null ? null : JsonUtils.toJson(refundInfos));
                openActivity(FlightOrderAmountDetailActivity.class, bundle);
            }
        });

        ratingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("orderNumber",orderNumber);
                // Opens the rating screen with the order number and the booking-type code "F".
                bundle.putString("tbType","F");
                openActivity(TmcRatingActivity.class, bundle);
            }
        });
    }

    /**
     * 获取ctrip token
     */
    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback() {
        @Override
        public void onSuccess2(Object object) {
            CtripToken ctripToken = (CtripToken) object;
            openCtripBrowser(ctripToken);
        }

        @Override
        public void onError2(int code, String msg) {
            // Codes 1102 and 1103 open TravelNotOpenedActivity. Any other error is ignored, so the
            // tap appears to do nothing.
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(TravelOrderFlightDetailActivity.this.currentActivity, TravelNotOpenedActivity.class);
                TravelOrderFlightDetailActivity.this.currentActivity.startActivity(intent);
            }
        }

        public void openCtripBrowser(CtripToken ctripToken) {
            // ticketNo is passed as is. It is not assigned anywhere in this class.
            Intent intent = new Intent(TravelOrderFlightDetailActivity.this.currentActivity, CtripBrowserActivity.class);
            intent.putExtra("ticketNo", ticketNo);
            intent.putExtra("orderNumber", orderNumber);
            intent.putExtra("CtripToken", ctripToken);
            intent.putExtra("InitPage", "Flight");
            intent.putExtra("searchType", searchType);
            TravelOrderFlightDetailActivity.this.currentActivity.startActivity(intent);
        }
    };

    HttpRequest.ResultCallback<String> orderDetailCallback = new HttpRequest.ResultCallback() {
        @Override
        public void onSuccess2(Object object) {
            // The detail arrives as a raw JSON string and is parsed here, not in the API layer.
            String ordersStr = (String) object;
            dismissLoadingDialog();
            try {
                // A parse failure is routed to onError2 with code 500. That only dismisses the
                // dialog again, so the screen stays unfilled.
                TravelOrderFlightDetail travelOrderFlight = JsonUtils.fromJson(ordersStr,TravelOrderFlightDetail.class);
                showOrderDetail(travelOrderFlight);
            } catch (Exception e) {
                e.printStackTrace();
                onError2(500, ErrorMessages.getMessage(500));
            }
        }


        @Override
        public void onError2(int errorCode, String errorMessage) {
            dismissLoadingDialog();
        }
    };

    private void showOrderDetail(TravelOrderFlightDetail model) {
        // A null model leaves the screen unfilled, and the loading dialog is already dismissed.
        if (model != null){
            int currentLoginPersonId = YodooApplication.getInstance().getLoginUser().getId();
            int orderUserId = model.getCreatedBy();
            // The cancel text is shown only when the logged-in user's id equals the order's
            // createdBy id.
            cancelHotelText.setVisibility(currentLoginPersonId == orderUserId ? View.VISIBLE : View.GONE);
            orderIdText.setText(model.getOrderNo());
            orderNumber = model.getOrderNo();
            amount = model.getAmount();
            orderCountAmountText.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(amount)));
            String payType = model.getPayType();
            // Pay type "C" shows company pay, "P" shows personal pay, and any other value, null
            // included, shows unknown.
            payNameText.setText(TextUtils.equals("C", payType) ? R.string.lable_company_pay : TextUtils.equals("P", payType) ? R.string.lable_person_pay : R.string.lable_unknown);
            // orderDate is read as epoch milliseconds and shown as a date plus a weekday.
            Date startTime = new Date(model.getOrderDate());
            String startDate = DateFormats.DATE_FORMAT.format(startTime);
            String startDateWeek = DateFormats.WEEK_FORMAT.format(startTime);
            orderDateText.setText(getString(R.string.label_city_address, startDate, startDateWeek));

            passengerInfos = model.getPassengerInfos();
            refundInfos = model.getFlightRefundInfos();
            // Maps ticket number to ticket status. A later ticket with the same number replaces
            // the earlier status.
            Map<String, String> ticketNoList = new HashMap<String, String>();
            List<FlightItemDetailMsg> list = new ArrayList<FlightItemDetailMsg>();
            List<FlightItemDetailMsg> updateList = new ArrayList<FlightItemDetailMsg>();
            flightInfos = model.getFlightInfos();
            if (flightInfos != null && flightInfos.size() > 0){
                FlightInfo item = flightInfos.get(0);
                passengerSize = passengerInfos == null ? 1   : passengerInfos.size();
                price = item.getPrice();
                tax = item.getTax();
                oilFee = item.getOilFee();
                serviceFee = item.getServerFee();
                // Each label is the formatted amount followed by "X" and the passenger count. For
                // example, price 800, tax 50, oilFee 30 and 2 passengers give "800.0" then "X2",
                // and "80.0" then "X2", with tax and oil fee summed into one line.
                priceText.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(price)) + "X" + passengerSize);
                fuelOilText.setText(getString(R.string.lable_invoice_item_amount_value,String.valueOf(tax + oilFee)) + "X" + passengerSize);
                serviceAmountText.setText(getString(R.string.lable_invoice_item_amount_value,String.valueOf(serviceFee)) + "X" + passengerSize);

                // Every original segment becomes a row holding only its FlightInfo, with no
                // passenger, ticket or status.
                for (FlightInfo flightInfo : flightInfos){
                    FlightItemDetailMsg flightItemDetailMsg = new FlightItemDetailMsg();
                    flightItemDetailMsg.setFlightInfo(flightInfo);
                    list.add(flightItemDetailMsg);
                }
            }
            if (passengerInfos != null && passengerInfos.size() > 0){
                for (PassengerInfo passengerInfo : passengerInfos) {
                    List<SequenceInfos> sequenceInfos = passengerInfo.getSequenceInfos();
                    List<FlightRebookedInfo> flightRebookedInfos = passengerInfo.getFlightRebookedInfos();
                    // Each segment of each rebooking becomes its own row carrying the passenger's
                    // name and card, the new ticket number, status and rebook id. For example, two
                    // passengers each rebooked onto one segment give two rows.
                    if (flightRebookedInfos != null && flightRebookedInfos.size() > 0){
                        for (FlightRebookedInfo flightRebotifo : flightRebookedInfos){
                            List<FlightInfo> flightInfos = flightRebotifo.getFlightInfos();
                            if (flightInfos != null && flightInfos.size() > 0) {
                                for (FlightInfo flightInfo : flightInfos) {
                                    FlightItemDetailMsg flightItemDetailMsg = new FlightItemDetailMsg();
                                    flightItemDetailMsg.setPassengerName(passengerInfo.getPassengerName());
                                    flightItemDetailMsg.setPassengerCard(passengerInfo.getCardTypeNumber());
                                    flightItemDetailMsg.setFlightInfo(flightInfo);
                                    flightItemDetailMsg.setId(flightInfo != null ? flightInfo.getId() : 0);
                                    flightItemDetailMsg.setOrderId(flightInfo != null ? flightInfo.getOrderid() : 0);
                                    flightItemDetailMsg.setTicketNo(flightRebotifo.getChTicketNo());
                                    flightItemDetailMsg.setStatus(flightRebotifo.getChStatus());
                                    flightItemDetailMsg.setRebookId(flightRebotifo.getRebookId());
                                    flightItemDetailMsg.setAgeType(flightInfo.getAgeType());
                                    updateList.add(flightItemDetailMsg);
                                }
                            }
                        }
                    }
                    // Ticket statuses come from every passenger's sequences, so the rebooked list
                    // can look up status by ticket number.
                    if (sequenceInfos != null && sequenceInfos.size() > 0){
                        for (SequenceInfos sequenceInfo : sequenceInfos){
                            if (sequenceInfo.getPassengerFlighTicketInfos() != null && sequenceInfo.getPassengerFlighTicketInfos().size() > 0){
                                for (PassengerFlighTicketInfo ticketInfo : sequenceInfo.getPassengerFlighTicketInfos()) {
                                    ticketNoList.put(ticketInfo.getTicketNo(), ticketInfo.getStatus());
                                }
                            }
                        }
                    }
                }
            }
            // With no rebooked rows the whole change section is hidden. Nothing here shows it
            // again.
            if (updateList.size() == 0){
                ticketUpdateLayout.setVisibility(View.GONE);
            }
            passengerAdapter.addAll(passengerInfos);
            // Each list's height is reset through AppUtils2 right after its adapter is filled, so
            // these calls must follow their addAll.
            AppUtils2.setListViewHeight(TravelOrderFlightDetailActivity.this, passengerListView);
            ticketAdapter.addAll(list);
            AppUtils2.setListViewHeight(TravelOrderFlightDetailActivity.this, ticketListView);
            // The status map and flag are set before addAll, so the rebooked rows are added with
            // statuses already available.
            ticketUpdateAdapter.setTicketStatusMap(ticketNoList);
            ticketUpdateAdapter.setShowStatus(true);
            ticketUpdateAdapter.addAll(updateList);
            AppUtils2.setListViewHeight(TravelOrderFlightDetailActivity.this, ticketUpdateListView);
            scrollRoot.scrollTo(0, 0);
            ticketListView.setFocusable(false);
            ticketUpdateListView.setFocusable(false);
            // 状态为2或4，或改签航班到达已超过一天时可评价
            if (TextUtils.equals(orderStatus, "2") || TextUtils.equals(orderStatus, "4")){
                ratingText.setVisibility(View.VISIBLE);
            }else {
                if (updateList.size() > 0){
                    FlightItemDetailMsg eitem = updateList.get(0);
                    long landingTime = eitem.getFlightInfo().getArrivalTime();
                    if (System.currentTimeMillis() > (landingTime + 24 * 60 * 60 * 1000L))
                        ratingText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
