/*
 * Displays one flight order, read from the Serializable "FlightOrder" intent extra, as a read-only
 * detail page. initView looks up each TextView by id, and initData copies the order's fields into
 * them, so initData relies on initView having run first. Money values are formatted through
 * BookingUtils.formatAmount, and the payment method is turned into a name by
 * BookingUtils.getPaymentMethodName. No listeners are set.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.util.BookingUtils;

public class FlightOrderDetail extends BaseActivity {

    /**
     * 订单号
     */
    private TextView orderIdText;
    /**
     * 订单状态
     */
    private TextView orderStatusText;
    /**
     * 公/私
     */
    private TextView publicPrivateText;
    /**
     * 支付方式
     */
    private TextView paymentMethodText;
    /**
     * 订单时间
     */
    private TextView orderTimeText;
    /**
     * 乘机人
     */
    private TextView passengerText;
    /**
     * 证件号码
     */
    private TextView identityCardsText;
    /**
     * 联系电话
     */
    private TextView telText;
    /**
     * 航空公司
     */
    private TextView airlineText;
    /**
     * 班次
     */
    private TextView flightText;
    /**
     * 起飞时间
     */
    private TextView departureTimeText;
    /**
     * 起飞城市-机场
     */
    private TextView dCityAirportText;
    /**
     * 抵达时间
     */
    private TextView arrivalTimeText;
    /**
     * 抵达城市-机场
     */
    private TextView aCityAirportText;
    /**
     * 舱位等级
     */
    private TextView classLevelText;
    /**
     * 票价
     */
    private TextView priceText;
    /**
     * 币种
     */
    private TextView currencyText;
    /**
     * 折扣
     */
    private TextView discountText;
    /**
     * 实付
     */
    private TextView amountText;

    /**
     * The title and back label are applied in onCreate right after the layout, not in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_order_detail);
        setTitle(R.string.title_flight_order_detail);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        orderIdText = (TextView) findViewById(R.id.tv_orderID);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        publicPrivateText = (TextView) findViewById(R.id.tv_public_private);
        paymentMethodText = (TextView) findViewById(R.id.tv_payment_method);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        passengerText = (TextView) findViewById(R.id.tv_passenger);
        identityCardsText = (TextView) findViewById(R.id.tv_identity_cards);
        telText = (TextView) findViewById(R.id.tv_tel);
        airlineText = (TextView) findViewById(R.id.tv_airline);
        flightText = (TextView) findViewById(R.id.tv_flight);
        departureTimeText = (TextView) findViewById(R.id.tv_departure_time);
        dCityAirportText = (TextView) findViewById(R.id.tv_DCity_airport);
        arrivalTimeText = (TextView) findViewById(R.id.tv_arrival_time);
        aCityAirportText = (TextView) findViewById(R.id.tv_ACity_airport);
        classLevelText = (TextView) findViewById(R.id.tv_class);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountText = (TextView) findViewById(R.id.tv_discount);
        amountText = (TextView) findViewById(R.id.tv_amount);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The starting intent must carry a FlightOrder under "FlightOrder", because every line
        // below dereferences it.
        FlightOrder flightOrder = (FlightOrder) getIntent().getSerializableExtra("FlightOrder");
        orderIdText.setText(flightOrder.orderID);
        orderStatusText.setText(flightOrder.orderStatus);
        publicPrivateText.setText(flightOrder.publicOrPrivate);
        // The stored payment method value is converted to a display name, with the activity as
        // context.
        paymentMethodText.setText(BookingUtils.getPaymentMethodName(currentActivity, flightOrder.paymentMethod));
        orderTimeText.setText(flightOrder.orderTime);
        passengerText.setText(flightOrder.passenger);
        identityCardsText.setText(flightOrder.identityCards);
        telText.setText(flightOrder.tel);
        airlineText.setText(flightOrder.airline);
        flightText.setText(flightOrder.flight);
        departureTimeText.setText(flightOrder.departureTime);
        // City and airport are joined with "-" and followed by the lable_airport string; for
        // example, dCity "X" and dCityAirport "Y" give "X-Y" plus that label.
        dCityAirportText.setText(flightOrder.dCity + "-" + flightOrder.dCityAirport + getString(R.string.lable_airport));
        // arrivalTime must be non-null here, because toString is called on it.
        arrivalTimeText.setText(flightOrder.arrivalTime.toString());
        aCityAirportText.setText(flightOrder.aCity + "-" + flightOrder.aCityAirport + getString(R.string.lable_airport));
        classLevelText.setText(flightOrder.classLevel);
        currencyText.setText(flightOrder.currency);
        // Price, discount and paid amount all go through BookingUtils.formatAmount; the currency
        // is shown in its own field.
        priceText.setText(BookingUtils.formatAmount(flightOrder.price));
        discountText.setText(BookingUtils.formatAmount(flightOrder.discoun));
        amountText.setText(BookingUtils.formatAmount(flightOrder.amount));
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
