/*
 * Loads one train ticket by the integer id passed in the intent bundle and fills a detail screen
 * with it: title, times, stations, status badge, order number, total, passengers, contact, payment
 * type and delivery address. initData shows a loading dialog and requests the ticket. On success
 * the ticket callback closes the dialog and renders the ticket through showTicket; on error it
 * closes the dialog and the screen. showTicket also stores the order number in orderId, and the
 * Ctrip link later sends it with a freshly fetched token to CtripBrowserActivity.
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

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.PassengerInfoBean;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TrainDetailActivity extends BaseActivity {

    /**
     * The annotated fields are never assigned in this class, yet initView and showTicket read them
     * directly, so they must be bound before either of those runs.
     */
    @ViewInject(id = R.id.tv_detail_title)
    private TextView titleView;
    @ViewInject(id = R.id.tv_flight_startday)
    private TextView startDayView;
    @ViewInject(id = R.id.tv_flight_endday)
    private TextView endDayView;
    @ViewInject(id = R.id.tv_flight_startdate)
    private TextView startDateView;
    @ViewInject(id = R.id.tv_flight_enddate)
    private TextView endDateView;
    @ViewInject(id = R.id.tv_flight_fromaddress)
    private TextView fromAddressView;
    @ViewInject(id = R.id.tv_flight_toaddress)
    private TextView toAddressView;
    @ViewInject(id = R.id.img_status)
    private ImageView statusImage;
    @ViewInject(id = R.id.tv_orderid)
    private TextView orderIdView;
    @ViewInject(id = R.id.tv_order_count_amount)
    private TextView orderCountAmountView;
    @ViewInject(id = R.id.lay_peers_msg)
    private LinearLayout peersLayout;
    @ViewInject(id = R.id.tv_flight_detail_name)
    private TextView detailNameView;
    @ViewInject(id = R.id.tv_flight_detail_mobile)
    private TextView detailMobileView;
    @ViewInject(id = R.id.tv_flight_detail_payname)
    private TextView detailPayNameView;
    @ViewInject(id = R.id.tv_flight_detail_payno)
    private TextView detailPayNoView;
    @ViewInject(id = R.id.tv_flight_dispatch_msg)
    private TextView dispatchMsgView;
    @ViewInject(id = R.id.lay_to_ctrip_cancel)
    private LinearLayout toCtripCancelLayout;
    @ViewInject(id = R.id.tv_activity_to_ctrip)
    private TextView toCtripView;

    /**
     * Set only in showTicket, so it stays null until a ticket has loaded; the Ctrip link sends it
     * as orderNumber.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getBackButton().setText(R.string.back);
        getTitleView().setText(R.string.lable_train_detail_title);
        // The payment number row is always hidden on this screen, and showTicket never fills it.
        detailPayNoView.setVisibility(View.GONE);

        String valueStr = getResources().getString(
                R.string.label_return_toctrip);
        // The string resource holds HTML markup, so it is parsed with Html.fromHtml instead of
        // being set as plain text.
        toCtripView.setText(Html.fromHtml(valueStr));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a missing id still sends a request,
        // with id 0.
        int id = getIntentBundle().getInt("ticketBeanID");
        BookingApi api = BookingApi.getInstance(this);
        // Both branches of ticketCallback dismiss this dialog, so it closes whether the request
        // succeeds or fails.
        showLoadingDialog(this).show();
        api.getTrainTicket(id, ticketCallback);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        //回到ctrip
        toCtripView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends a new token request; its result goes to ctripTokenCallback,
                // which opens the browser screen.
                BookingApi.getInstance(TrainDetailActivity.this).getCtripToken(0, 0, 1, ctripTokenCallback);
            }
        });
    }

    /**
     * On error the screen closes itself, so no half-filled detail view stays on screen.
     */
    private HttpRequest.ResultCallback<TicketBean> ticketCallback = new HttpRequest.ResultCallback<TicketBean>() {
        @Override
        public void onSuccess2(TicketBean bean) {
            dismissLoadingDialog();
            showTicket(bean);
        }

        @Override
        public void onError2(int code, String result) {
            dismissLoadingDialog();
            finish();
        }
    };

    /**
     * Fills every detail view from the loaded ticket and records its order number; it is called
     * only from the success branch of ticketCallback.
     */
    private void showTicket(TicketBean bean) {
        // 订单标题
        String title = bean.getOrderName();
        String levelName = bean.getLevelName();
        double discount = bean.getDiscount();
        // Title pieces are joined with " | ": with an empty level name and a discount of 0 only
        // the order name shows; with both present the text is name | level | discount text.
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        if (!TextUtils.isEmpty(levelName)) {
            sb.append(" | ").append(levelName);
        }
        if (discount > 0) {
            sb.append(" | ").append(
                    currentActivity.getString(R.string.value_discount,
                            discount));
        }
        titleView.setText(sb.toString());

        // 时间
        Date sDate = new Date(bean.getStartDate());
        Date eDate = new Date(bean.getEndDate());
        String startTime = DateFormats.DATE_TIME_FORMAT.format(sDate);
        String endTime = DateFormats.DATE_TIME_FORMAT.format(eDate);

        String startTimeDay = DateFormats.DATE_FORMAT.format(sDate);
        String endTimeDay = DateFormats.DATE_FORMAT.format(eDate);
        String startDay = AppUtils2.getDayText(currentActivity,sDate);
        String endDay = AppUtils2.getDayText(currentActivity,eDate);
        // Only day strings longer than five characters are cut; substring(5) drops their first
        // five characters, while empty or shorter strings are shown whole.
        if (!TextUtils.isEmpty(startTimeDay) && startTimeDay.length() > 5) {
            startTimeDay = startTimeDay.substring(5);
        }
        if (!TextUtils.isEmpty(endTimeDay) && endTimeDay.length() > 5) {
            endTimeDay = endTimeDay.substring(5);
        }
        // Times longer than twelve characters lose their first ten, so a sixteen-character text
        // keeps its last six. The cut time text fills startDayView and endDayView, while the date
        // views get the cut day text followed by the text from AppUtils2.getDayText.
        if (!TextUtils.isEmpty(startTime) && startTime.length() > 12) {
            startTime = startTime.substring(10);
        }
        if (!TextUtils.isEmpty(endTime) && endTime.length() > 12) {
            endTime = endTime.substring(10);
        }
        startDayView.setText(startTime);
        endDayView.setText(endTime);
        startDateView.setText(startTimeDay +startDay);
        endDateView.setText(endTimeDay +endDay);

        // 地点
        fromAddressView.setText(bean.getStartPortName());
        toAddressView.setText(bean.getEndPortName());

        // 订单状态
        int status = bean.getStatus();
        // getStatusDrawable gives statuses 1 and 2 their own images and every other value the
        // default one.
        statusImage.setImageResource(getStatusDrawable(status));

        // 订单号
        orderIdView.setText(bean.getOrderId());

        // 合计
        orderCountAmountView.setText(getString(R.string.lable_invoice_item_amount_value,
                bean.getAmount()));

        // 乘客
        List<PassengerInfoBean> peers = bean.getPassengers();
        // With a null or empty list addPassengerViews is skipped, so peersLayout keeps whatever
        // children it already had.
        if (peers != null && peers.size() > 0) {
            addPassengerViews(this, peers, peersLayout);
        }
        detailNameView.setText(bean.getContactName());
        detailMobileView.setText(bean.getContactTel());
        // Pay type 1 shows the personal payment label; every other value, 0 included, shows the
        // enterprise label.
        detailPayNameView
                .setText(getString(bean.getPayType() == 1 ? R.string.lable_personal_payment
                        : R.string.lable_enterprise_payment));
        dispatchMsgView.setText(bean.getDeliveryAddress());

        orderId = bean.getOrderId();

        // Only status 0 shows the cancel layout; any other status, including 1 and 2, hides it.
        toCtripCancelLayout.setVisibility(status != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds peersLayout with one inflated row per passenger in list order, each row full width
     * and wrapping its content height.
     */
    private void addPassengerViews(BaseActivity activity,
                                   List<PassengerInfoBean> passengers, LinearLayout peersLayout) {
        // Clearing first keeps a second call from adding the rows a second time.
        peersLayout.removeAllViews();
        int leftMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.margin_twelve);
        int screenWidth = activity.screenWidth;
        int layoutPadding = peersLayout.getPaddingLeft()
                + peersLayout.getPaddingRight();
        for (int i = 0; i < passengers.size(); i++) {
            View pView = View.inflate(activity, R.layout.item_flight_detail,
                    null);
            TextView nameTextView = (TextView) pView
                    .findViewById(R.id.tv_item_name);
            TextView cardnoTextView = (TextView) pView
                    .findViewById(R.id.tv_item_cardno);

            View lineView = pView.findViewById(R.id.view_line);

            PassengerInfoBean peer = passengers.get(i);
            nameTextView.setText(peer.getPassengerName());
            // Id type and id number are joined with no separator between them.
            cardnoTextView.setText(peer.getIdType() + peer.getIdNum());

            LinearLayout.LayoutParams pViewLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row but the last shows its divider: with three passengers rows 0 and 1 show it
            // and row 2 hides it.
            lineView.setVisibility(i == passengers.size() - 1 ? View.GONE
                    : View.VISIBLE);
            peersLayout.addView(pView, pViewLp);
        }
    }

    /**
     * Status 1 and 2 map to their own drawables; 0 and every other value fall through to the
     * default drawable.
     */
    private int getStatusDrawable(int status) {
        int id;
        switch (status) {
            case 1:
                id = R.drawable.z_finish_out;
                break;
            case 2:
                id = R.drawable.z_yibaoxiao;
                break;
            default:
                id = R.drawable.z_confirm_img;
                break;
        }
        return id;
    }

    private HttpRequest.ResultCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken result) {
            // the token itself is not written to the log
            logDebug("data===" + result.getAppkey()
                    + "-***");
            // The intent carries the token, the fixed start page "Train" and orderId; orderId is
            // null if the link was clicked before the ticket loaded.
            Intent i = new Intent(currentActivity, CtripBrowserActivity.class);
            i.putExtra("CtripToken", result);
            i.putExtra("InitPage", "Train");
            i.putExtra("orderNumber", orderId);
            startActivity(i);
        }

        @Override
        public void onError2(int code, String result) {
            // Only codes 1102 and 1103 open TravelNotOpenedActivity; any other error is dropped
            // without a message.
            if (code == 1102 || code == 1103) {
                Intent i = new Intent(currentActivity,
                        TravelNotOpenedActivity.class);
                startActivity(i);
            }
        }
    };

}
