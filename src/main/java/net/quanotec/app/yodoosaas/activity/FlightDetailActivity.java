/*
 * Shows one flight ticket fetched by id and offers a link to the booking site. initData reads
 * ticketBeanID from the intent bundle, shows a loading dialog and asks BookingApi for the ticket.
 * ticketCallback then dismisses the dialog and either fills every view through showTicket or, on
 * error, finishes the screen. Tapping the link requests a CtripToken, and ctripCallback opens
 * CtripBrowserActivity with it; error codes 1102 and 1103 open TravelNotOpenedActivity instead.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.PassengerInfoBean;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class FlightDetailActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_detail_title)
    private TextView titleText;
    @ViewInject(id = R.id.tv_flight_startday)
    private TextView startDayText;
    @ViewInject(id = R.id.tv_flight_endday)
    private TextView endDayText;
    @ViewInject(id = R.id.tv_flight_startdate)
    private TextView startDateText;
    @ViewInject(id = R.id.tv_flight_enddate)
    private TextView endDateText;
    @ViewInject(id = R.id.tv_flight_fromaddress)
    private TextView fromAddressText;
    @ViewInject(id = R.id.tv_flight_toaddress)
    private TextView toAddressText;
    @ViewInject(id = R.id.img_status)
    private ImageView statusImage;
    @ViewInject(id = R.id.tv_orderid)
    private TextView orderIdText;
    @ViewInject(id = R.id.tv_order_count_amount)
    private TextView amountText;
    @ViewInject(id = R.id.tv_flight_price)
    private TextView priceText;
    @ViewInject(id = R.id.tv_fuel_oil)
    private TextView fuelOilText;
    @ViewInject(id = R.id.lay_peers_msg)
    private LinearLayout peersLayout;
    @ViewInject(id = R.id.tv_flight_detail_name)
    private TextView nameText;
    @ViewInject(id = R.id.tv_flight_detail_mobile)
    private TextView mobileText;
    @ViewInject(id = R.id.tv_flight_detail_payname)
    private TextView payNameText;
    @ViewInject(id = R.id.tv_flight_dispatch_msg)
    private TextView dispatchText;

    @ViewInject(id = R.id.tv_activity_to_ctrip)
    private TextView ctripText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getBackButton().setText(R.string.back);
        getTitleView().setText(R.string.lable_flight_detail_title);
        String returnStr = getResources().getString(R.string.label_return_toctrip);
        // Passed through Html.fromHtml so any markup in the resource is rendered as styling rather
        // than shown as tags.
        ctripText.setText(Html.fromHtml(returnStr));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If the key is absent, Bundle.getInt yields 0, and that id is requested anyway.
        int id = getIntentBundle().getInt("ticketBeanID");
        BookingApi bookingApi = BookingApi.getInstance(this);
        // The dialog stays up until ticketCallback answers, with either success or error.
        showLoadingDialog(this).show();
        bookingApi.getTicketDetail(id, ticketCallback);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        ctripText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three numeric arguments are sent as given; the token comes back through
                // ctripCallback.
                BookingApi.getInstance(FlightDetailActivity.this).getCtripToken(0, 0, 1, ctripCallback);
            }
        });
    }

    /**
     * Both outcomes dismiss the loading dialog; an error also finishes the activity, since the
     * screen has nothing to show without a ticket.
     */
    private HttpRequest.ResultCallback<TicketBean> ticketCallback = new HttpRequest.ResultCallback<TicketBean>() {
        public void onSuccess2(TicketBean data) {
            onTicketLoaded(data);
        }

        ;

        protected void onTicketLoaded(TicketBean data) {
            dismissLoadingDialog();
            showTicket(data);
        }

        @Override
        public void onError2(int errorCode, String msg) {
            dismissLoadingDialog();
            finish();
        }
    };

    private HttpRequest.ResultCallback<CtripToken> ctripCallback = new HttpRequest.ResultCallback<CtripToken>() {
        @Override
        public void onSuccess2(CtripToken data) {
            onTokenLoaded(data);
        }

        ;

        protected void onTokenLoaded(CtripToken data) {
            logDebug("data===");
            // The token goes along as an extra, together with InitPage set to Home.
            Intent i = new Intent(currentActivity, CtripBrowserActivity.class);
            i.putExtra("CtripToken", data);
            i.putExtra("InitPage", "Home");
            startActivity(i);
        }

        @Override
        public void onError2(int errorCode, String msg) {
            // Only codes 1102 and 1103 lead anywhere; every other error is dropped without a
            // message.
            if (errorCode == 1102||errorCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Fills every view from one TicketBean. The title joins the order name, the level name when it
     * is not empty, and the discount when it is above 0, each separated by " | ". With a level
     * name and a discount of 0, only two parts appear.
     */
    private void showTicket(TicketBean bean) {
        String orderName = bean.getOrderName();
        String eventName = bean.getLevelName();
        double discount = bean.getDiscount();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(orderName);
        if (!TextUtils.isEmpty(eventName)) {
            stringBuilder.append(" | ").append(eventName);
        }
        if (discount > 0) {
            stringBuilder.append(" | ").append(currentActivity.getString(R.string.value_discount, String.valueOf(discount)));
        }
        titleText.setText(stringBuilder.toString());
        Date startDate = new Date(bean.getStartDate());
        Date endDate = new Date(bean.getEndDate());
        String startdayTime = DateFormats.dateTimeFormat.format(startDate);
        String enddayTime = DateFormats.dateTimeFormat.format(endDate);
        String startdayDate = DateFormats.monthDayFormat.format(startDate);
        String enddayDate = DateFormats.monthDayFormat.format(endDate);
        String startWeek = AppUtils2.getWeekDay(currentActivity, startDate);
        String endWeek = AppUtils2.getWeekDay(currentActivity, endDate);
        // The formatted strings are cut to their tails. A month-day string longer than 5
        // characters loses its first 5, and a date-time string longer than 12 loses its first 10,
        // so a 16-character value keeps its last 6. Shorter values are shown whole.
        if (!TextUtils.isEmpty(startdayDate) && startdayDate.length() > 5) {
            startdayDate = startdayDate.substring(5);
        }
        if (!TextUtils.isEmpty(enddayDate) && enddayDate.length() > 5) {
            enddayDate = enddayDate.substring(5);
        }
        if (!TextUtils.isEmpty(startdayTime) && startdayTime.length() > 12) {
            startdayTime = startdayTime.substring(10);
        }
        if (!TextUtils.isEmpty(enddayTime) && enddayTime.length() > 12) {
            enddayTime = enddayTime.substring(10);
        }
        startDayText.setText(startdayTime);
        endDayText.setText(enddayTime);
        // The weekday from AppUtils2.getWeekDay is appended straight after the trimmed date, with
        // no separator.
        startDateText.setText(startdayDate + startWeek);
        endDateText.setText(enddayDate + endWeek);
        fromAddressText.setText(bean.getStartPortName());
        toAddressText.setText(bean.getEndPortName());
        int status = bean.getStatus();
        statusImage.setImageResource(getStatusIcon(status));
        orderIdText.setText(bean.getOrderId());
        // Amount, price and fuel charge share one format resource, each filled with String.valueOf
        // of the bean's number.
        amountText.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(bean.getAmount())));
        priceText.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(bean.getPrice())));
        fuelOilText.setText(getString(R.string.lable_invoice_item_amount_value,String.valueOf(bean.getFuelPrice())));    // 燃油费

        List<PassengerInfoBean> peersList = bean.getPassengers();
        // The passenger block is only rebuilt when the list has entries; a null or empty list
        // leaves peersLayout as it was inflated.
        if (peersList != null && peersList.size() > 0) {
            addPassengers(this, peersList, peersLayout);
        }
        nameText.setText(bean.getContactName());
        mobileText.setText(bean.getContactTel());
        // payType 1 shows personal payment; any other value, including 0, shows enterprise
        // payment.
        payNameText.setText(getString(bean.getPayType() == 1 ? R.string.lable_personal_payment : R.string.lable_enterprise_payment));
        dispatchText.setText(bean.getDeliveryAddress());

    }

    /**
     * 添加乘客信息
     */
    private void addPassengers(BaseActivity context,
                               List<PassengerInfoBean> lineList, LinearLayout contentLayout) {
        // Cleared first, so a second call does not append a duplicate set of rows.
        contentLayout.removeAllViews();
        int mLeftAndRightSpacing = context.getResources().getDimensionPixelSize(
                R.dimen.margin_twelve);
        int mTopAndBottomSpacing = mLeftAndRightSpacing;
        int leftPdg = contentLayout.getPaddingLeft();
        int rightPdg = contentLayout.getPaddingRight();
        for (int i = 0; i < lineList.size(); i++) {
            View tv = View.inflate(context, R.layout.item_flight_detail, null);
            TextView tvServiceName = (TextView) tv.findViewById(R.id.tv_item_name);
            TextView tvServiceTime = (TextView) tv.findViewById(R.id.tv_item_cardno);
            View topdivider = tv.findViewById(R.id.view_line);
            PassengerInfoBean ria = lineList.get(i);
            tvServiceName.setText(ria.getPassengerName());
            // The ID type and number are joined with no separator.
            tvServiceTime.setText(ria.getIdType()+ria.getIdNum());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each row shows a divider except the last; with three passengers, rows 0 and 1 show
            // it and row 2 hides it.
            topdivider.setVisibility(i == lineList.size()-1 ? View.GONE :View.VISIBLE );

            contentLayout.addView(tv, lp);
        }

    }

    /**
     * Statuses 1 and 2 get their own icons; every other status, including 0 and negatives, falls
     * back to z_confirm_img.
     */
    private int getStatusIcon(int status) {
        if (status == 1) {
            return R.drawable.z_finish_out;
        } else if (status == 2) {
            return R.drawable.z_yibaoxiao;
        }
        return R.drawable.z_confirm_img;
    }

}
