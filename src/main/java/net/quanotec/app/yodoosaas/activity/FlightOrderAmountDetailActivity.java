/*
 * Shows the cost breakdown of a flight order, using values passed in the intent bundle. It shows
 * the total amount, one fare block for adult tickets, one fare block for the "CHI"/"BAB" group,
 * and one row for each rebooked and each refunded passenger. initData parses the JSON extras
 * "passengerInfos" and "refundInfoses" through JsonUtils with Gson TypeTokens and gathers the
 * ticket, rebook and refund records. It makes each section visible only when that section has
 * data. addRebookItems and addRefundItems inflate the same item layout into a container, so the
 * two sections share one row design and differ only in labels, fields and colour.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.FlightRebookedInfo;
import net.quanotec.app.yodoosaas.entity.FlightRefundDtlInfos;
import net.quanotec.app.yodoosaas.entity.FlightRefundInfos;
import net.quanotec.app.yodoosaas.entity.PassengerFlighTicketInfo;
import net.quanotec.app.yodoosaas.entity.PassengerInfo;
import net.quanotec.app.yodoosaas.entity.SequenceInfos;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 订单计算详细页
 */
public class FlightOrderAmountDetailActivity extends BaseActivity {

    /**
     * Container for the edu fare block; initData makes it visible only when at least one passenger
     * outside the "CHI"/"BAB" types has a ticket record.
     */
    @ViewInject(id = R.id.lay_order_amount_detail_edu)
    private LinearLayout eduLayout;

    /**
     * Shows the adult per-ticket amount followed by "*" and the adult count; for example, an
     * amount of 1200.0 with three adults gives the formatted 1200.0 then "*3".
     */
    @ViewInject(id = R.id.tv_adu_amount_count)
    private TextView adultCountText;
    @ViewInject(id = R.id.tv_order_price)
    private TextView priceText;
    @ViewInject(id = R.id.tv_order_tax_fee)
    private TextView taxFeeText;
    @ViewInject(id = R.id.tv_order_oilFee)
    private TextView oilFeeText;
    @ViewInject(id = R.id.tv_order_service_amount)
    private TextView serviceAmountText;

    /**
     * Container for passengers whose ticket type name is "CHI" or "BAB"; its text fields mirror
     * the adult block field for field.
     */
    @ViewInject(id = R.id.lay_order_amount_detail_chiaba)
    private LinearLayout chiabaLayout;

    @ViewInject(id = R.id.tv_adu_amount_count_chiaba)
    private TextView chiabaCountText;
    @ViewInject(id = R.id.tv_order_price_chiaba)
    private TextView chiabaPriceText;
    @ViewInject(id = R.id.tv_order_tax_fee_chiaba)
    private TextView chiabaTaxFeeText;
    @ViewInject(id = R.id.tv_order_oilFee_chiaba)
    private TextView chiabaOilFeeText;
    @ViewInject(id = R.id.tv_order_service_amount_chiaba)
    private TextView chiabaServiceAmountText;

    /**
     * Containers filled by addRefundItems and addRebookItems; each is made visible only when its
     * list has at least one entry.
     */
    @ViewInject(id = R.id.lay_return_ticket_msg)
    private LinearLayout returnTicketLayout;
    @ViewInject(id = R.id.lay_chage_ticket_msg)
    private LinearLayout changeTicketLayout;

    /**
     * Holds the order total from the "amount" extra, formatted with the same amount string
     * resource as the fare figures.
     */
    @ViewInject(id = R.id.tv_count_amount)
    private TextView totalAmountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_amount_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.lable_order_count_amount);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Bundle.getDouble returns 0.0 for a missing key, so an absent "amount" shows as "0".
        Bundle bundle = getIntentBundle();
        // 乘机人数
        bundle.getInt("passengerSize", 1);
        // 计算总额
        double amount = bundle.getDouble("amount");
        // Zero or negative totals show as "0" instead of the number: -5.0 becomes "0", while 350.5
        // stays "350.5". The fare figures below follow the same rule.
        String amountString = amount > 0 ? String.valueOf(amount) : "0";
        totalAmountText.setText(getString(R.string.lable_invoice_item_amount_value, amountString));

        // Both extras are JSON text; an empty or missing string skips its whole section and leaves
        // those layouts untouched.
        String passengerInfosString = bundle.getString("passengerInfos");
        String refundInfoses = bundle.getString("refundInfoses");

        // 乘机人信息
        if (!TextUtils.isEmpty(passengerInfosString)) {
            // The anonymous TypeToken subclass keeps the generic List<PassengerInfo> type at
            // runtime, so the parser builds PassengerInfo elements instead of untyped maps; the
            // cast itself is unchecked.
            List<PassengerInfo> passengerInfos = (List<PassengerInfo>) JsonUtils.fromJson(passengerInfosString,
                    new TypeToken<List<PassengerInfo>>() {
                    }.getType());

            // 改签所有乘机人集合
            List<FlightRebookedInfo> flightRebookedInfos = new ArrayList<>();

            // Each group keeps only the ticket record of its last matching passenger, and that
            // record's figures are shown as the per-ticket price. The counters record how many
            // passengers fell into each group.
            PassengerFlighTicketInfo adultPassengerFlightTicketInfo = null;
            PassengerFlighTicketInfo chiabaPassengerFlightTicketInfo = null;
            int adultCount = 0; // 成人比重(有几个成人)
            int chiabaCount = 0; // 儿童比重(有几个儿童)
            for (PassengerInfo passengerInfo : passengerInfos) {
                String type = passengerInfo.getTicketTypeName();
                List<SequenceInfos> sequenceInfoses = passengerInfo.getSequenceInfos();
                // Only the first sequence and its first ticket record are read; a passenger with
                // no sequence or no ticket record is counted in neither group.
                if (null != sequenceInfoses && sequenceInfoses.size() > 0) {
                    SequenceInfos sequenceInfos = sequenceInfoses.get(0);
                    if (null != sequenceInfos) {
                        List<PassengerFlighTicketInfo> passengerFlighTicketInfos =
                                sequenceInfos.getPassengerFlighTicketInfos();
                        if (null != passengerFlighTicketInfos && passengerFlighTicketInfos.size() > 0) {
                            // A null ticket type name falls into the adult branch, because
                            // TextUtils.equals with null matches only null.
                            if (TextUtils.equals(type, "CHI") || TextUtils.equals(type, "BAB")) {
                                chiabaPassengerFlightTicketInfo = passengerFlighTicketInfos.get(0);
                                chiabaCount++;
                            } else {
                                adultPassengerFlightTicketInfo = passengerFlighTicketInfos.get(0);
                                adultCount++;
                            }
                        }
                    }
                }

                // Rebook records from every passenger, whatever their ticket type, are merged into
                // one list in passenger order.
                List<FlightRebookedInfo> flightRebookedInfoList = passengerInfo.getFlightRebookedInfos();
                for (FlightRebookedInfo flightRebookedInfo : flightRebookedInfoList) {
                    flightRebookedInfos.add(flightRebookedInfo);
                }
            }

            // 成人信息
            if (adultPassengerFlightTicketInfo != null) {
                eduLayout.setVisibility(View.VISIBLE);

                // getAmount feeds the count line, while price, tax, oil fee and server fee fill
                // the four breakdown rows.
                double totalAduAmount = adultPassengerFlightTicketInfo.getAmount();
                double aduPrice = adultPassengerFlightTicketInfo.getPrice();
                double aduTax = adultPassengerFlightTicketInfo.getTax();
                double aduOilFee = adultPassengerFlightTicketInfo.getOilFee();
                double aduServiceAmount = adultPassengerFlightTicketInfo.getServerFee();

                priceText.setText(getString(R.string.lable_invoice_item_amount_value,
                        aduPrice > 0 ? String.valueOf(aduPrice) : "0"));
                taxFeeText.setText(getString(R.string.lable_invoice_item_amount_value,
                        aduTax > 0 ? String.valueOf(aduTax) : "0"));
                oilFeeText.setText(getString(R.string.lable_invoice_item_amount_value,
                        aduOilFee > 0 ? String.valueOf(aduOilFee) : "0"));
                serviceAmountText.setText(getString(R.string.lable_invoice_item_amount_value,
                        aduServiceAmount > 0 ? String.valueOf(aduServiceAmount) : "0"));

                // For example, an amount of 980.0 for two adults yields the formatted "980.0"
                // followed by "*2"; the multiplication is only displayed, never computed.
                adultCountText.setText(getString(R.string.lable_invoice_item_amount_value, totalAduAmount > 0 ? String.valueOf(totalAduAmount) : "0") +
                        "*" + adultCount);
            }

            // 儿童信息
            if (chiabaPassengerFlightTicketInfo != null) {

                // Same figures as the adult block, filled from the last "CHI"/"BAB" ticket record,
                // with chiabaCount as the multiplier.
                chiabaLayout.setVisibility(View.VISIBLE);

                double totalChiaba = chiabaPassengerFlightTicketInfo.getAmount();
                double chiabaPrice = chiabaPassengerFlightTicketInfo.getPrice();
                double chiabaTax = chiabaPassengerFlightTicketInfo.getTax();
                double chiabaOilFee = chiabaPassengerFlightTicketInfo.getOilFee();
                double chiabaServiceAmount = chiabaPassengerFlightTicketInfo.getServerFee();

                chiabaPriceText.setText(getString(R.string.lable_invoice_item_amount_value,
                        chiabaPrice > 0 ? String.valueOf(chiabaPrice) : "0"));
                chiabaTaxFeeText.setText(getString(R.string.lable_invoice_item_amount_value,
                        chiabaTax > 0 ? String.valueOf(chiabaTax) : "0"));
                chiabaOilFeeText.setText(getString(R.string.lable_invoice_item_amount_value,
                        chiabaOilFee > 0 ? String.valueOf(chiabaOilFee) : "0"));
                chiabaServiceAmountText.setText(getString(R.string.lable_invoice_item_amount_value,
                        chiabaServiceAmount > 0 ? String.valueOf(chiabaServiceAmount) : "0"));

                chiabaCountText.setText(getString(R.string.lable_invoice_item_amount_value,
                        totalChiaba > 0 ? String.valueOf(totalChiaba) : "0") +
                        "*" + chiabaCount);
            }

            // 改签信息
            if (flightRebookedInfos.size() > 0) {
                // addRebookItems clears the container before adding rows, so filling it again
                // would not duplicate entries.
                changeTicketLayout.setVisibility(View.VISIBLE);
                addRebookItems(this, changeTicketLayout, flightRebookedInfos);
            }
        }

        // 退票信息
        if (!TextUtils.isEmpty(refundInfoses)) {
            // Same TypeToken parse as for passengers; it produces refund groups whose detail lists
            // are flattened next.
            List<FlightRefundInfos> flightRefundInfoses = (List<FlightRefundInfos>) JsonUtils.fromJson(refundInfoses,
                    new TypeToken<List<FlightRefundInfos>>() {
                    }.getType());

            List<FlightRefundDtlInfos> refundDtlInfoses = new ArrayList<>();
            for (FlightRefundInfos flightRefundInfos : flightRefundInfoses) {
                List<FlightRefundDtlInfos> refundDtlInfos = flightRefundInfos.getFlightRefundDtlInfos();
                for (FlightRefundDtlInfos refundDtlInfos1 : refundDtlInfos) {
                    // Only details with a refund fee above zero are listed; for example, a detail
                    // with fee 0.0 and a service fee of 50.0 is skipped entirely.
                    if (refundDtlInfos1.getRefundFee() > 0) {
                        refundDtlInfoses.add(refundDtlInfos1);
                    }
                }
            }

            // If every detail had a fee of zero or less, the refund section stays hidden even
            // though refund data was passed.
            if (refundDtlInfoses.size() > 0) {
                returnTicketLayout.setVisibility(View.VISIBLE);
                addRefundItems(this, returnTicketLayout, refundDtlInfoses);
            }
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    /**
     * 订单计算详情中，退票乘机人信息
     *
     * @param context             上下文
     * @param returnMsgRoot       根布局
     * @param flightRefundDtlInfos 退票乘机人集合
     */
    private void addRefundItems(Context context, LinearLayout returnMsgRoot, List<FlightRefundDtlInfos>
            flightRefundDtlInfos) {
        // Clears earlier rows so the container holds exactly one row per detail in the given list.
        returnMsgRoot.removeAllViews();

        for (FlightRefundDtlInfos flightRebookedInfo : flightRefundDtlInfos) {
            // Inflated with a null parent, so the layout params are supplied explicitly at addView
            // below.
            View returnTicketItemView = View.inflate(context, R.layout.item_flight_chage_return_ticket, null);

            TextView nameText = (TextView) returnTicketItemView.findViewById(R.id.tv_name);
            TextView returnAmountCountText = (TextView) returnTicketItemView.findViewById(R.id.tv_amount_count);
            TextView lableLeftOne = (TextView) returnTicketItemView.findViewById(R.id.tv_lable_left_one);
            TextView valueRightOne = (TextView) returnTicketItemView.findViewById(R.id.tv_value_right_one);
            TextView lableLeftTwo = (TextView) returnTicketItemView.findViewById(R.id.tv_lable_left_two);
            TextView valueRightTwo = (TextView) returnTicketItemView.findViewById(R.id.tv_value_right_two);

            nameText.setText(String.format(context.getString(R.string.lable_return_count), flightRebookedInfo.getPassengerName()));

            // The row total is the refund fee plus the refund service fee; for example, 300.0 +
            // 20.0 shows 320.0. Unlike the fare blocks, there is no "0" substitution here: values
            // print exactly as String.valueOf gives them.
            double returnTicketAmount = flightRebookedInfo.getRefundFee();
            double returnFee = flightRebookedInfo.getRefundServiceFee();
            double totalAmount = returnTicketAmount + returnFee;
            returnAmountCountText.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf
                    (totalAmount)));

            lableLeftOne.setText(context.getString(R.string.lable_return_ticket));
            valueRightOne.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf
                    (returnTicketAmount)));
            // Both refund amounts use color_abec, while rebook rows use color_ff2323; apart from
            // the labels, that is the only visual difference between the two kinds of row.
            valueRightOne.setTextColor(ContextCompat.getColor(this, R.color.color_abec));

            lableLeftTwo.setText(context.getString(R.string.lable_refund_service_fee));
            valueRightTwo.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(returnFee)));
            valueRightTwo.setTextColor(ContextCompat.getColor(this, R.color.color_abec));

            returnMsgRoot.addView(returnTicketItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * 订单计算详情中，改签乘机人信息
     *
     * @param context               上下文
     * @param changeMsgRoot         根布局
     * @param flightRebookedInfoses 改签乘机人集合
     */
    private void addRebookItems(Context context, LinearLayout changeMsgRoot, List<FlightRebookedInfo>
            flightRebookedInfoses) {
        // Same row-building steps as addRefundItems on the same item layout, but using the change
        // fee (getChFee) and the rebook service fee; clearing first keeps one row per record.
        changeMsgRoot.removeAllViews();

        for (FlightRebookedInfo flightRebookedInfo : flightRebookedInfoses) {
            View changeTicketItemView = View.inflate(context, R.layout.item_flight_chage_return_ticket, null);

            TextView nameText = (TextView) changeTicketItemView.findViewById(R.id.tv_name);
            TextView changeAmountCountText = (TextView) changeTicketItemView.findViewById(R.id.tv_amount_count);
            TextView lableLeftOne = (TextView) changeTicketItemView.findViewById(R.id.tv_lable_left_one);
            TextView valueRightOne = (TextView) changeTicketItemView.findViewById(R.id.tv_value_right_one);
            TextView lableLeftTwo = (TextView) changeTicketItemView.findViewById(R.id.tv_lable_left_two);
            TextView valueRightTwo = (TextView) changeTicketItemView.findViewById(R.id.tv_value_right_two);

            nameText.setText(String.format(context.getString(R.string.lable_chage_count), flightRebookedInfo.getPassengerName()));

            double changeTicketAmount = flightRebookedInfo.getChFee();
            double serviceFee = flightRebookedInfo.getRebookServiceFee();
            // For example, a change fee of 150.0 and a service fee of 30.0 give a row total of
            // 180.0.
            double totalAmount = changeTicketAmount + serviceFee;
            changeAmountCountText.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf
                    (totalAmount)));

            lableLeftOne.setText(context.getString(R.string.lable_update_ticket));
            valueRightOne.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf
                    (changeTicketAmount)));
            valueRightOne.setTextColor(ContextCompat.getColor(this, R.color.color_ff2323));

            lableLeftTwo.setText(context.getString(R.string.lable_chage_service_fee));
            valueRightTwo.setTextColor(ContextCompat.getColor(this, R.color.color_ff2323));
            valueRightTwo.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(serviceFee)));

            changeMsgRoot.addView(changeTicketItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
