/*
 * Shows a train order passed whole in the intent as a serializable TrainOrder under the key
 * "TrainOrder". initView looks up seventeen text views, and initData copies the order's fields
 * into them, formatting price and amount through BookingUtils.formatPrice; no network request or
 * listener is involved.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.util.BookingUtils;

public class TrainOrderDetail extends BaseActivity{
    private TextView orderIdView,//订单号
            orderStatusView,//订单状态
            paymentMethodView,//付款方式
            orderTimeView,//下单时间
            passengerNameView,//乘客姓名
            identityCardsView,//身份证
            telView,//电话
            departureCityView,//出发城市
            departureTimeView,//出发时间
            arriveCityView,//到达城市
            arrivalTimeView,//到达时间
            trainNumberView,//车次
            seatNumberView,//坐席号
            seatLevelView,//坐席等级
            currencyView,//币种
            priceView,//价格
            amountView;//金额
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_order_detail);
        setTitle(R.string.title_train_order_detail);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initData writes through these fields, so this lookup has to run before it; an id missing
        // from the layout leaves its field null.
        orderIdView = (TextView)findViewById(R.id.tv_orderID);
        orderStatusView = (TextView)findViewById(R.id.tv_order_status);
        paymentMethodView = (TextView)findViewById(R.id.tv_payment_method);
        orderTimeView = (TextView)findViewById(R.id.tv_order_time);
        passengerNameView = (TextView)findViewById(R.id.tv_passenger_name);
        identityCardsView = (TextView)findViewById(R.id.tv_identity_cards);
        telView = (TextView)findViewById(R.id.tv_tel);
        departureCityView = (TextView)findViewById(R.id.tv_departure_place);
        departureTimeView = (TextView)findViewById(R.id.tv_departure_time);
        arriveCityView = (TextView)findViewById(R.id.tv_arrive_place);
        arrivalTimeView = (TextView)findViewById(R.id.tv_arrival_time);
        trainNumberView = (TextView)findViewById(R.id.tv_train_number);
        seatNumberView = (TextView)findViewById(R.id.tv_seat_number);
        seatLevelView = (TextView)findViewById(R.id.tv_seat_level);
        currencyView = (TextView)findViewById(R.id.tv_currency);
        priceView = (TextView)findViewById(R.id.tv_price);
        amountView = (TextView)findViewById(R.id.tv_amount);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The extra must be present and be a TrainOrder, since the value is cast and dereferenced
        // with no null check; its departure and arrival times must be non-null too, because
        // toString is called on each.
        TrainOrder flightOrder = (TrainOrder) getIntent().getSerializableExtra("TrainOrder");
        orderIdView.setText(flightOrder.orderID);
        orderStatusView.setText(flightOrder.orderStatus);
        paymentMethodView.setText(flightOrder.paymentMethod);
        orderTimeView.setText(flightOrder.orderTime);
        passengerNameView.setText(flightOrder.passengerName);
        identityCardsView.setText(flightOrder.identityCards);
        telView.setText(flightOrder.tel);
        departureCityView.setText(flightOrder.dCity);
        // The shown text is whatever toString of the time's type returns; no date pattern is
        // applied here.
        departureTimeView.setText(flightOrder.departureTime.toString());
        arriveCityView.setText(flightOrder.aCity);
        arrivalTimeView.setText(flightOrder.arrivalTime.toString());
        trainNumberView.setText(flightOrder.trainNumber);
        seatNumberView.setText(flightOrder.seatNumber);
        seatLevelView.setText(flightOrder.seatLevel);
        currencyView.setText(flightOrder.currency);
        // Price and amount go through formatPrice, while every other field is shown exactly as
        // stored.
        priceView.setText(BookingUtils.formatPrice(flightOrder.price));
        amountView.setText(BookingUtils.formatPrice(flightOrder.amount));
    }

    /**
     * The screen only displays data, so no listeners are set.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
