/*
 * Shows one travel booking and lets the user go on to a hotel, train or flight booking, or open an
 * existing ticket, in CtripBrowserActivity. initData reads the booking id and flags from the
 * intent bundle and loads the booking. hotelBookingCallback then fills the views and decides which
 * reserve buttons show. A reserve tap records the clicked view and a trip type letter, and
 * openCtrip asks for a booking token; tokenCallback builds the browser intent from that shared
 * state. Tapping a ticket row instead asks for an order token, and ctripCallback opens the browser
 * at the page for that ticket type. For error codes 1102 or 1103, each token path opens its own
 * separate screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelCtripQueryAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

public class TravelCtripQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    @ViewInject(value = R.id.tv_departure_time)
    private TextView departureTimeView;
    @ViewInject(value = R.id.tv_end_time)
    private TextView endTimeView;
    @ViewInject(value = R.id.tv_departure_city)
    private TextView departureCityView;
    @ViewInject(value = R.id.tv_to_city)
    private TextView toCityView;
    @ViewInject(value = R.id.tv_travel_ctrip_query_remark)
    private TextView remarkView;
    @ViewInject(value = R.id.btn_ctrip_hotel_reserve)
    private Button hotelReserveButton;
    @ViewInject(value = R.id.btn_ctrip_tomark_reserve)
    private Button tomarkReserveButton;
    @ViewInject(value = R.id.lv_ctrip_query)
    private ListView queryListView;
    @ViewInject(value = R.id.ll_ctrip_query_outtype)
    private LinearLayout outTypeLayout;
    @ViewInject(value = R.id.tv_ctrip_query_outtype)
    private TextView outTypeView;
    @ViewInject(value = R.id.view_line)
    private View lineView;
    @ViewInject(value = R.id.ll_ctrip_query_hotel)
    private LinearLayout hotelLayout;
    @ViewInject(value = R.id.tv_ctrip_query_hotel)
    private TextView hotelView;
    /**
     * Set on every onClick; getInitPage and getSearchType read it later, when the token arrives.
     * While it is null they give Home and an empty search type.
     */
    private View clickedView;
    private TravelCtripQueryAdapter queryAdapter;
    /**
     * Booking type: 1 train, 2 flight, 3 lets the user choose between them.
     */
    private int travelType;
    /**
     * Read from the bundle key travelBookID in initData; openCtrip writes it back under
     * travelBookId.
     */
    private int travelBookId;
    /**
     * Both reserve buttons stay hidden unless this is true.
     */
    private boolean singEdit;
    /**
     * Controls whether the out type, hotel and divider rows are shown.
     */
    private boolean tripModeHotel;
    /**
     * Holds the intent bundle. openCtrip adds to it, and tokenCallback passes it to
     * CtripUnOpenActivity on error.
     */
    private Bundle arguments;

    /**
     * Receives the booking requested in initData. Both branches close the loading dialog opened
     * there, and on error both reserve buttons are hidden so no booking can start.
     */
    private HttpRequest.ResultCallback<NewTravelBookDTO> hotelBookingCallback = new HttpRequest.ResultCallback<NewTravelBookDTO>() {

        @Override
        public void onSuccess2(NewTravelBookDTO result) {
            onTravelBookLoaded(result);
        }

        public void onTravelBookLoaded(NewTravelBookDTO hotelBooking) {
            dismissLoadingDialog();
            showTravelBook(hotelBooking);
        }

        @Override
        public void onError2(int errorCode, String message) {
            dismissLoadingDialog();
            hotelReserveButton.setVisibility(View.GONE);
            tomarkReserveButton.setVisibility(View.GONE);
        }
    };
    /**
     * Receives the booking token requested in openCtrip and opens the browser with the trip
     * details gathered so far.
     */
    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken result) {
            onTokenLoaded(result);
        }

        public void onTokenLoaded(CtripToken token) {
            dismissLoadingDialog();
            logDebug((Object) ("data===" + token.getAppkey() + "-" + token.getToken()));
            Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
            // Attaches the approval order number read from the bundle to the token passed along.
            token.setApprovalOrderNo(approvalOrderNo);
            intent.putExtra("CorpPayType", "public");
            intent.putExtra("CtripToken", token);
            // The start page and search type are worked out now, from clickedView and travelType
            // at the moment the token arrives.
            intent.putExtra("InitPage", getInitPage());
            intent.putExtra("searchType", getSearchType());
            // tripId joins order id, trip type letter and booking id, for example "A1-F42" for
            // order A1, flight, booking 42. Each reserve path sets tripType before opening.
            intent.putExtra("tripId", orderId + "-" + tripType + travelBookId);
            // Same as tripId but without the type letter, for example "A1-42".
            intent.putExtra("ctripId", orderId + "-" + travelBookId);
            startActivity(intent);
        }

        @Override
        public void onError2(int errorCode, String message) {
            dismissLoadingDialog();
            // For error codes 1102 or 1103, CtripUnOpenActivity opens with the argument bundle;
            // other errors only close the dialog.
            if (errorCode == 1102 || errorCode == 1103) {
                openActivity(CtripUnOpenActivity.class, arguments);
            }
        }
    };
    /**
     * Read from the bundle and used as the prefix of both tripId and ctripId.
     */
    private String orderId;
    /**
     * Holds H, T or F once a reserve path sets it, and is null before that.
     */
    private String tripType;
    private String approvalOrderNo;
    /**
     * ticketType and orderNumber are set in onItemClick before the order token is requested, and
     * ctripCallback reads them when the token arrives.
     */
    private int ticketType;
    private String orderNumber;
    /**
     * Receives the order token requested from a ticket row; no loading dialog is shown for this
     * request, and none is closed here.
     */
    private HttpRequest.ResultCallback<CtripToken> ctripCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken result) {
            onTokenLoaded(result);
        }

        public void onTokenLoaded(CtripToken token) {
            logDebug((Object) ("data===" + token.getAppkey() + "-" + token.getToken()));
            Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", token);
            intent.putExtra("orderNumber", orderNumber);
            // Ticket type 1 opens Train, 2 Flight and 3 Hotel; any other value falls back to Home.
            switch (ticketType) {
                case 1:
                    intent.putExtra("InitPage", "Train");
                    break;
                case 2:
                    intent.putExtra("InitPage", "Flight");
                    break;
                case 3:

                    intent.putExtra("InitPage", "Hotel");
                    break;
                default:

                    intent.putExtra("InitPage", "Home");

                    break;
            }
            startActivity(intent);

        }

        @Override
        public void onError2(int errorCode, String message) {
            // Error codes 1102 or 1103 open TravelNotOpenedActivity without the bundle; other
            // errors are ignored.
            if (errorCode == 1102 || errorCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }

        }
    };
    /**
     * Shown only when the booking type is 3, so the user picks the kind of ticket.
     */
    private SelectListMenu travelTypeMenu;
    private SelectListMenu.SingleSelectListener menuSelectListener = new SelectListMenu.SingleSelectListener() {

        @Override
        public void onSingleSelect(SelectListMenu menu, int index) {
            // Index 1 gives T, and every other index, including 0, gives F; the choice then
            // follows the non-hotel booking path.
            tripType = index == 1 ? "T" : "F";
            openCtrip(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_ctrip_query);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryAdapter = new TravelCtripQueryAdapter(this);
        queryListView.setAdapter(queryAdapter);
        // The screen needs an intent bundle, because every value below is read from it. A missing
        // travelBookID reads as 0.
        arguments = getIntentBundle();
        travelBookId = arguments.getInt("travelBookID");
        singEdit = arguments.getBoolean("sing_edit", false);
        tripModeHotel = arguments.getBoolean("tripmode_hotel", false);
        orderId = arguments.getString("orderId");
        approvalOrderNo = arguments.getString("approvalOrderNo");
        logDebug((Object) ("singEdit=" + singEdit + "=tripmode_hotel==" + tripModeHotel));
        // This dialog is closed by either branch of hotelBookingCallback.
        showLoadingDialog(this).show();
        BillApi.getInstance(this).getTravelBook(travelBookId, hotelBookingCallback);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.lable_travel_title);
        setBackTitleRes(R.string.back);
        travelTypeMenu = new SelectListMenu(this);
        travelTypeMenu.setItemsFromResource(R.array.travel_tbtype);
        travelTypeMenu.setCancelVisible(true);
        travelTypeMenu.setAlignment(SelectListMenu.Alignment.CENTER);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        queryListView.setOnItemClickListener(this);
        travelTypeMenu.setSelectListener(menuSelectListener);
    }

    /**
     * A null booking leaves every view as it was.
     */
    private void showTravelBook(NewTravelBookDTO book) {
        if (book != null) {
            long timeStart = book.getStartTime();
            long timeEnd = book.getEndTime();
            // A time of 0 or less counts as unset and leaves the field's text unchanged; otherwise
            // it is formatted as epoch milliseconds.
            if (timeStart > 0) {
                departureTimeView.setText(DateFormats.BillStatus.format(new Date(timeStart)));
            }
            if (timeEnd > 0) {
                endTimeView.setText(DateFormats.BillStatus.format(new Date(book.getEndTime())));
            }
            departureCityView.setText(book.getStartCity());
            toCityView.setText(book.getToCity());
            String remarkStr = getResources().getString(R.string.value_remark, book.getRemark());
            remarkView.setText(remarkStr);
            boolean isHotel = book.isHotelBooking();
            // Stored for onClick, getInitPage and getSearchType, which all read it after the
            // booking loads.
            travelType = book.getTbType();

            outTypeLayout.setVisibility(tripModeHotel ? View.VISIBLE : View.GONE);
            hotelLayout.setVisibility(tripModeHotel ? View.VISIBLE : View.GONE);
            lineView.setVisibility(tripModeHotel ? View.VISIBLE : View.GONE);
            if (tripModeHotel) {
                hotelView.setText(isHotel ? R.string.btn_yes : R.string.btn_no);
                String travelTypeStr = null;
                // Only types 1 and 2 have labels; for type 3 or any other value, outTypeView keeps
                // its current text.
                if (travelType == 1) {
                    travelTypeStr = getString(R.string.lable_travel_train);
                } else if (travelType == 2) {
                    travelTypeStr = getString(R.string.lable_travel_fly);
                }
                if (!TextUtils.isEmpty(travelTypeStr)) {
                    outTypeView.setText(travelTypeStr);
                }


            }

            // For example, with singEdit true, type 3 and no hotel booking, only the train or
            // flight button shows.
            hotelReserveButton.setVisibility(singEdit && isHotel ? View.VISIBLE : View.GONE);
            tomarkReserveButton.setVisibility(singEdit && (travelType == 1 || travelType == 2 || travelType == 3) ? View.VISIBLE : View.GONE);
            List<TicketBean> ticketBeans = book.getTicketBean();
            // Tickets are appended to the adapter, so the list shows only those added through
            // here.
            if (ticketBeans != null && ticketBeans.size() > 0) {
                queryAdapter.addAll(ticketBeans);
                queryAdapter.notifyDataSetChanged();

                // The height is set after the data change so that it counts the new rows.
                AppUtils2.setListViewHeight(this, queryListView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Recorded first, so the start page and search type computed later match the button
        // tapped.
        clickedView = v;
        switch (v.getId()) {
            case R.id.btn_ctrip_hotel_reserve:
                tripType = "H";
                openCtrip(1);

                break;
            case R.id.btn_ctrip_tomark_reserve:
                // Type 3 defers to the menu, whose listener sets tripType and calls openCtrip;
                // type 1 gives T, and any other type gives F.
                if (travelType == 3) {
                    travelTypeMenu.show();
                } else {
                    tripType = travelType == 1 ? "T" : "F";
                    openCtrip(0);
                }
                break;
            case R.id.btn_confirm:
                break;
            default:
                break;
        }
    }

    /**
     * Writes the booking id, hotel flag and start page into the shared bundle, then asks for a
     * booking token. The dialog shown here is closed by tokenCallback.
     */
    private void openCtrip(int hotelBooking) {
        arguments.putInt("travelBookId", travelBookId);
        arguments.putInt("hotelBooking", hotelBooking);
        arguments.putString("InitPage", getInitPage());
        BookingApi bookingApi = BookingApi.getInstance(this);
        showLoadingDialog(this).show();
        bookingApi.requestBookingToken(tokenCallback);
    }

    /**
     * For example, the hotel button gives HotelSearch, the other reserve button with type 1 gives
     * TrainSearch, any other type gives FlightSearch, and anything else gives Home.
     */
    private String getInitPage() {
        String combination = "Home";
        if (clickedView != null) {
            switch (clickedView.getId()) {
                case R.id.btn_ctrip_hotel_reserve:
                    combination = "HotelSearch";
                    break;
                case R.id.btn_ctrip_tomark_reserve:
                    combination = travelType == 1 ? "TrainSearch" : "FlightSearch";
                    break;

                default:
                    break;
            }

        }
        return combination;
    }

    /**
     * Follows the same choice as getInitPage, but yields list names and an empty string when no
     * reserve button was tapped.
     */
    private String getSearchType() {
        String combination = "";
        if (clickedView != null) {
            switch (clickedView.getId()) {
                case R.id.btn_ctrip_hotel_reserve:
                    combination = "hotelList";
                    break;
                case R.id.btn_ctrip_tomark_reserve:
                    combination = travelType == 1 ? "trainList" : "flightList";
                    break;

                default:
                    break;
            }

        }
        return combination;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each row item is taken to be a TicketBean; its order id and type are kept for
        // ctripCallback.
        TicketBean ticketBean = (TicketBean) parent.getItemAtPosition(position);
        getIntentBundle().putInt("ticketBeanID", ticketBean.getId());
        orderNumber = ticketBean.getOrderId();
        ticketType = ticketBean.getTicketType();
        // Types 1 and 2 send the same token request and type 3 sends a different second argument;
        // any other type sends nothing, so ctripCallback never runs.
        switch (ticketType) {
            case 1:
                BookingApi.getInstance(this).requestOrderToken(0, 0, 1, ctripCallback);

                break;
            case 2:
                BookingApi.getInstance(this).requestOrderToken(0, 0, 1, ctripCallback);

                break;
            case 3:
                BookingApi.getInstance(this).requestOrderToken(0, 1, 1, ctripCallback);
                break;

            default:
                break;
        }
    }
}
