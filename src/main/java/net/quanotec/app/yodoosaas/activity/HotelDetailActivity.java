/*
 * Shows one hotel booking, loaded by the "ticketBeanID" int from the intent bundle. initData shows
 * a loading dialog and asks BookingApi for the ticket. ticketCallback closes the dialog, then
 * either fills every view through bindTicket or closes the screen on error. The link at the bottom
 * asks BookingApi for a Ctrip token and, on success, opens CtripBrowserActivity at its Home page;
 * error codes 1102 and 1103 open TravelNotOpenedActivity instead. Both callbacks are fields
 * created with the instance, so they already exist when initData runs.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 酒店订单详情
 */
public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_detail_title)
    private TextView titleText;
    @ViewInject(id = R.id.tv_hotel_name)
    private TextView hotelNameText;
    @ViewInject(id = R.id.tv_hotel_indate)
    private TextView checkInText;
    @ViewInject(id = R.id.tv_hotel_address)
    private TextView addressText;
    @ViewInject(id = R.id.img_status)
    private ImageView statusImage;
    @ViewInject(id = R.id.tv_hotel_phoe)
    private TextView phoneText;
    @ViewInject(id = R.id.tv_orderid)
    private TextView orderIdText;
    @ViewInject(id = R.id.tv_order_count_amount)
    private TextView amountText;
    @ViewInject(id = R.id.lay_peers_msg)
    private LinearLayout passengersLayout;
    @ViewInject(id = R.id.tv_flight_detail_name)
    private TextView nameText;
    @ViewInject(id = R.id.tv_flight_detail_mobile)
    private TextView mobileText;
    @ViewInject(id = R.id.tv_flight_detail_payname)
    private TextView payNameText;
    @ViewInject(id = R.id.tv_flight_detail_payno)
    private TextView payNoText;
    @ViewInject(id = R.id.tv_hotel_todate)
    private TextView toDateText;
    @ViewInject(id = R.id.tv_activity_to_ctrip)
    private TextView ctripButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getBackButton().setText(R.string.back);
        getTitleView().setText(R.string.title_hotel_detail_title);
        // The pay number and hotel phone stay hidden; bindTicket never fills or shows them.
        payNoText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        String value = getResources().getString(R.string.label_return_toctrip);
        // The label string holds HTML markup, which is parsed into styled text.
        ctripButton.setText(Html.fromHtml(value));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing key reads as 0, since Bundle.getInt defaults to zero.
        int id = getIntentBundle().getInt("ticketBeanID");
        BookingApi bookingApi = BookingApi.getInstance(this);
        // Only ticketCallback closes this dialog, on success and on failure alike.
        showLoadingDialog(this).show();
        bookingApi.getHotelTicket(id, ticketCallback);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        ctripButton.setOnClickListener(this);
    }

    private void bindTicket(TicketBean ticketBean) {
        ticketBean.getCityName();
        ticketBean.getRoomName();
        String roomNum = getString(R.string.label_hotel_roomnum, ticketBean.getRoomNum());
        // Any breakfast count above zero shows the with-breakfast label; zero or less shows the
        // other one.
        String Breakfast = getString(ticketBean.getBreakfast() > 0 ? R.string.label_yes_breakfast : R.string.label_un_breakfast);
        ticketBean.getDiscount();
        // The title reads as the room-count label and the breakfast label joined by " | ".
        titleText.setText(roomNum + " | " + Breakfast);
        hotelNameText.setText(ticketBean.getOrderName());
        // Start and end dates are epoch milliseconds, wrapped in Date before formatting with
        // DATE_FORMAT.
        Date cdate = new Date(ticketBean.getStartDate());
        CharSequence cradte = DateFormats.DATE_FORMAT.format(cdate);
        checkInText.setText(getString(R.string.lable_hotel_indate, cradte));
        addressText.setText(getString(R.string.lable_hotel_address, ticketBean.getDetailAddress()));
        int status = ticketBean.getStatus();
        statusImage.setImageResource(getStatusDrawable(status));
        orderIdText.setText(ticketBean.getOrderId());
        amountText.setText(getString(R.string.lable_invoice_item_amount_value, ticketBean.getAmount()));
        List<PassengerInfoBean> passengers = ticketBean.getPassengers();
        // Passenger rows are built only when the list has entries; otherwise the layout keeps what
        // it already holds.
        if (passengers != null && passengers.size() > 0) {
            addPassengers(this, passengers, passengersLayout);
        }
        nameText.setText(ticketBean.getContactName());
        mobileText.setText(ticketBean.getContactTel());
        // Pay type 1 shows personal payment; every other value shows enterprise payment.
        payNameText.setText(getString(ticketBean.getPayType() == 1 ? R.string.lable_personal_payment : R.string.lable_enterprise_payment));
        toDateText.setText(DateFormats.DATE_FORMAT.format(new Date(ticketBean.getEndDate())));
    }

    /**
     * 添加出行人
     */
    private void addPassengers(BaseActivity activity, List<PassengerInfoBean> list, LinearLayout passengersLayout) {
        // Removes old rows so that binding again does not duplicate passengers.
        passengersLayout.removeAllViews();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        int screenWidth = activity.screenWidth;
        int lays = passengersLayout.getPaddingLeft();
        int layr = passengersLayout.getPaddingRight();
        for (int i = 0; i < list.size(); i++) {
            View v = View.inflate(activity, R.layout.item_flight_detail, null);
            // 查找控件，并赋值
            TextView tv_item_name = (TextView) v.findViewById(R.id.tv_item_name);
            TextView tv_item_cardno = (TextView) v.findViewById(R.id.tv_item_cardno);
            View view = v.findViewById(R.id.view_line);
            PassengerInfoBean infoBean = list.get(i);
            tv_item_name.setText(infoBean.getPassengerName());
            String cardName = infoBean.getIdType();
            String cardNo = infoBean.getIdNum();
            // The id type and number are joined with no separator, and the line is hidden whenever
            // the number is empty, even if a type is set.
            tv_item_cardno.setText(cardName + cardNo);
            if (TextUtils.isEmpty(cardNo)) {
                tv_item_cardno.setVisibility(View.GONE);
            } else {
                tv_item_cardno.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With three passengers, only the third row hides its divider line.
            if (i == list.size() - 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            passengersLayout.addView(v, params);
        }
    }

    /**
     * 根据状态获取对应的图片
     */
    private int getStatusDrawable(int status) {
        // Status 1 gives the check-in image and 2 the other image; any other value, including 0,
        // falls through to the confirm image.
        if (status == 1) {
            return R.drawable.z_checkin_hotel;
        } else if (status == 2) {

            return R.drawable.z_yibaoxiao;
        }
        return R.drawable.z_confirm_img;
    }

    /**
     * 酒店详情数据回调
     */
    private HttpRequest.ResultCallback<TicketBean> ticketCallback = new HttpRequest.ResultCallback() {
        @Override
        public void onSuccess2(Object o) {
            onTicketLoaded((TicketBean) o);
        }

        public void onTicketLoaded(TicketBean ticketBean) {
            // Closes the dialog opened in initData, then fills the views.
            dismissLoadingDialog();
            bindTicket(ticketBean);
        }

        @Override
        public void onError2(int errCode, String message) {
            dismissLoadingDialog();
            // On failure the screen closes, so an empty detail page never stays on screen.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == ctripButton) {
            BookingApi bookingApi = BookingApi.getInstance(this);
            // The three numbers are passed as they stand; the answer goes to ctripTokenCallback.
            bookingApi.getCtripToken(0, 1, 1, ctripTokenCallback);
        }
    }

    private HttpRequest.ResultCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResultCallback() {
        @Override
        public void onSuccess2(Object o) {
            onTokenLoaded((CtripToken) o);

        }

        public void onTokenLoaded(CtripToken ctripToken) {
            logDebug("data===" + ctripToken.getAppkey());
            Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
            // The browser receives the token and the start page "Home" as extras under these keys.
            intent.putExtra("CtripToken", ctripToken);
            intent.putExtra("InitPage", "Home");
            startActivity(intent);
        }

        @Override
        public void onError2(int errCode, String message) {
            // Only these two codes lead anywhere; any other error is dropped without feedback.
            if (errCode == 1102 || errCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };
}
