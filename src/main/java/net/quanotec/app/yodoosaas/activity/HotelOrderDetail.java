/*
 * Displays a HotelOrder passed in whole as the serializable extra "HotelOrder"; nothing is
 * fetched. initView binds each TextView by id, and initData copies one order field into each, so
 * initView must run first. Price and total go through BookingUtils.formatAmount, while star, day
 * and room counts are turned into plain strings.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.util.BookingUtils;

/**
 * 酒店订单详情
 */
public class HotelOrderDetail extends BaseActivity {
    private TextView orderIdText;                // 订单ID
    private TextView orderStatusText;            // 订单状态

    private TextView publicPrivateText;            // 公/私差
    private TextView paymentMethodText;            // 支付方式
    private TextView paymentTypeText;            // 支付类型

    private TextView orderTimeText;            // 预订时间
    private TextView checkInText;                // 入住人
    private TextView telText;                    // 电话

    private TextView checkInTimeText;            // 入住时间
    private TextView arriveTimeText;            // 到店时间

    private TextView cityText;                    // 城市名
    private TextView hotelNameText;            // 酒店名
    private TextView starText;                    // 星级

    private TextView roomTypeText;                // 房间类型
    private TextView checkInDayText;            // 入住天数

    private TextView roomNumberText;            // 房间数量

    private TextView currencyText;                // 币种
    private TextView roomPriceText;            // 房间价格
    private TextView amountText;                // 总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_order_detail);
        setTitle(R.string.title_hotel_order_detail);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Each id must exist in activity_hotel_order_detail; otherwise findViewById returns null
        // and initData fails on that field.
        orderIdText = (TextView) findViewById(R.id.tv_orderID);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        publicPrivateText = (TextView) findViewById(R.id.tv_public_private);
        paymentMethodText = (TextView) findViewById(R.id.tv_payment_method);
        paymentTypeText = (TextView) findViewById(R.id.tv_payment_type);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        checkInText = (TextView) findViewById(R.id.tv_checkIn);
        telText = (TextView) findViewById(R.id.tv_tel);
        checkInTimeText = (TextView) findViewById(R.id.tv_check_in_time);
        arriveTimeText = (TextView) findViewById(R.id.tv_arrive_hotel_time);
        cityText = (TextView) findViewById(R.id.tv_city_name);
        hotelNameText = (TextView) findViewById(R.id.tv_hotel_name);
        starText = (TextView) findViewById(R.id.tv_hotel_star);
        roomTypeText = (TextView) findViewById(R.id.tv_hotel_room_type);
        checkInDayText = (TextView) findViewById(R.id.tv_checkIn_day);
        roomNumberText = (TextView) findViewById(R.id.tv_room_number);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        roomPriceText = (TextView) findViewById(R.id.tv_room_price);
        amountText = (TextView) findViewById(R.id.tv_amount);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra is required: without it hotelOrder is null and the first setText throws.
        HotelOrder hotelOrder = (HotelOrder) intent.getSerializableExtra("HotelOrder");
        orderIdText.setText(hotelOrder.orderID);
        orderStatusText.setText(hotelOrder.orderStatus);
        publicPrivateText.setText(hotelOrder.publicOrPrivate);
        paymentMethodText.setText(hotelOrder.paymentMethod);
        paymentTypeText.setText(hotelOrder.paymentType);
        orderTimeText.setText(hotelOrder.orderTime);
        checkInText.setText(hotelOrder.checkIn);
        telText.setText(hotelOrder.tel);
        // checkInTime and arriveTime must not be null, since toString is called on them directly.
        checkInTimeText.setText(hotelOrder.checkInTime.toString());
        arriveTimeText.setText(hotelOrder.arriveTime.toString());
        cityText.setText(hotelOrder.cityName);
        hotelNameText.setText(hotelOrder.hotelName);
        // Appending "" makes a String, so setText never treats a number as a string resource id.
        starText.setText(hotelOrder.star + "");
        roomTypeText.setText(hotelOrder.roomType);
        checkInDayText.setText(hotelOrder.checkInDay + "");
        roomNumberText.setText(hotelOrder.roomNumber + "");
        currencyText.setText(hotelOrder.currency);
        // Price and total use the same amount formatting.
        roomPriceText.setText(BookingUtils.formatAmount(hotelOrder.price));
        amountText.setText(BookingUtils.formatAmount(hotelOrder.amount));
    }

    /**
     * Read-only screen, so no listeners are attached.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
