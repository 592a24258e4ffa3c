/*
 * Shows the price breakdown of a train ticket order from data passed in the launching intent: a
 * total amount, a price block for each of two ticket groups, and lists of changed and refunded
 * tickets. initData parses the ticket list from a JSON extra and sorts each ticket into the edu,
 * chiaba, change and refund lists. It then turns on only the sections whose list is non-empty.
 * renderRefundItems and renderChangeItems each inflate one shared row layout per ticket and hide
 * the parts that do not apply. C tickets are matched to earlier original tickets through a map
 * keyed by order ticket id, so the order of the parsed list matters.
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
import java.util.HashMap;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.TrainTicketOrderInfo;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TrainAmountDetailActivity extends BaseActivity {

  @ViewInject(id = R.id.lay_order_amount_detail_edu)
  private LinearLayout eduLayout;
  @ViewInject(id = R.id.tv_adu_amount_count)
  private TextView eduCountText;
  @ViewInject(id = R.id.tv_edu_order_price)
  private TextView eduPriceText;
  @ViewInject(id = R.id.tv_edu_order_service_amount)
  private TextView eduServiceText;

  @ViewInject(id = R.id.lay_order_amount_detail_chiaba)
  private LinearLayout chiabaLayout;
  @ViewInject(id = R.id.tv_adu_amount_count_chiaba)
  private TextView chiabaCountText;
  @ViewInject(id = R.id.tv_order_price_chiaba)
  private TextView chiabaPriceText;
  @ViewInject(id = R.id.tv_order_service_amount_chiaba)
  private TextView chiabaServiceText;

  @ViewInject(id = R.id.lay_return_ticket_msg)
  private LinearLayout refundLayout;
  @ViewInject(id = R.id.lay_chage_ticket_msg)
  private LinearLayout changeLayout;
  @ViewInject(id = R.id.tv_count_amount)
  private TextView totalAmountText;

  /**
   * Fee shown in both price blocks; it starts from the intent extra and is replaced by the first
   * ticket's fee whenever any tickets were parsed.
   */
  private double serviceFee;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_train_amount_detail);
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    setTitle(R.string.lable_order_count_amount);
    setBackTitleRes(R.string.back);
  }

  @Override
  public void initListener(Bundle savedInstanceState) {}

  @Override
  public void initData(Bundle savedInstanceState) {
    Bundle bundle = getIntentBundle();
    double amount = bundle.getDouble("amount");
    serviceFee = bundle.getDouble("serviceFee");
    // Non-positive amounts are shown as "0", and positive ones use Double's own text, so 120.5
    // appears as 120.5.
    totalAmountText.setText(getString(R.string.lable_invoice_item_amount_value,(amount > 0 ? String.valueOf(amount) : "0")));

    // The ticket list arrives as a JSON string extra and is parsed against the generic List type
    // captured by the TypeToken.
    List<TrainTicketOrderInfo> trainTicketOrderInfos =
        JsonUtils.fromJson(bundle.getString("trainTicketOrderInfos"),
            new TypeToken<List<TrainTicketOrderInfo>>() {}.getType());

    List<TrainTicketOrderInfo> lstChangeTkt = new ArrayList<TrainTicketOrderInfo>();
    List<TrainTicketOrderInfo> lstEduTkt = new ArrayList<TrainTicketOrderInfo>();
    List<TrainTicketOrderInfo> lstChiabaTkt = new ArrayList<TrainTicketOrderInfo>();
    List<TrainTicketOrderInfo> lstRet = new ArrayList<TrainTicketOrderInfo>();
    // Original (non-C) tickets by order ticket id, so a later C ticket with the same id can be
    // compared with its original.
    HashMap<String, TrainTicketOrderInfo> hashMap = new HashMap<String, TrainTicketOrderInfo>();

    if (trainTicketOrderInfos != null && trainTicketOrderInfos.size() > 0) {
      // The first ticket's fee overrides the extra, even when that ticket is a C ticket.
      serviceFee = trainTicketOrderInfos.get(0).getServiceFee();
    }
    String chiabaStr = getString(R.string.lable_chiaba_ticket);
    double dealTicketPrice;
    // A missing or unparsable extra is treated as an empty ticket list.
    if (trainTicketOrderInfos == null) {
      trainTicketOrderInfos = new ArrayList<TrainTicketOrderInfo>();
    }
    for (TrainTicketOrderInfo orderInfo : trainTicketOrderInfos) {
      String ticketTypeName = orderInfo.getTicketTypeName();
      String changeStatus = orderInfo.getChangeStatus();
      String refundTicketStatus = orderInfo.getRefundTicketStatus();

      String orderTicketId = orderInfo.getOrderTicketId();
      // C tickets go only into the change or refund lists, never into the two price blocks; a C
      // ticket whose change and refund statuses both match, for example both "3", is listed in
      // both sections.
      if (TextUtils.equals("C", orderInfo.getTicketType())) {
        if (TextUtils.equals("1", refundTicketStatus) || TextUtils.equals("3", refundTicketStatus)) {
          lstRet.add(orderInfo);
        }
        if (TextUtils.equals("1", changeStatus) || TextUtils.equals("3", changeStatus)) {
          lstChangeTkt.add(orderInfo);
          // The original is found only if it came earlier in the list, because the map is filled
          // as the loop runs; a C ticket listed before its original keeps its own price.
          TrainTicketOrderInfo trainTicketOrderInfo = hashMap.get(orderTicketId);
          if (trainTicketOrderInfo != null
              && TextUtils.equals(trainTicketOrderInfo.getOrderTicketId(), orderTicketId)) {
            if (trainTicketOrderInfo.getDealTicketPrice() < orderInfo.getDealTicketPrice()) {
              // A changed ticket dearer than its first one keeps its price; like every changed
              // ticket, it is already in the change list.
            }
            else if (trainTicketOrderInfo.getDealChangeServiceFee() != 0) {
              // Reached when the new ticket is not dearer than its original and the original
              // carries a change service fee; zeroing the price makes renderChangeItems hide the
              // price line, so an original at 100 with fee 5 and a new ticket at 80 leaves the new
              // price at 0.
              orderInfo.setDealTicketPrice(0);
            }
          }
        }
      }
      else {
        // The chiaba group is chosen by comparing the type name with a string resource's text;
        // every other name falls into the edu list.
        if (TextUtils.equals(chiabaStr, ticketTypeName)) {
          lstChiabaTkt.add(orderInfo);
        }
        else {
          lstEduTkt.add(orderInfo);
        }
        // Any nonzero refund amount lists the ticket under refunds, whichever group it is in.
        if (orderInfo.getRefund() != 0) {
          lstRet.add(orderInfo);
        }
        // Stored after grouping so C tickets later in the list can find this original.
        hashMap.put(orderTicketId, orderInfo);
      }
    }

    int size = lstEduTkt.size();
    if (size > 0) {
      eduLayout.setVisibility(View.VISIBLE);
      // Each block shows only the first ticket's price together with the group's ticket count, for
      // example price 100 and count 3; prices of later tickets in the group are not shown.
      TrainTicketOrderInfo orderInfo = lstEduTkt.get(0);
      dealTicketPrice = orderInfo.getDealTicketPrice();
      eduCountText.setText(getString(R.string.lable_amount_count,(dealTicketPrice > 0 ? String.valueOf(dealTicketPrice) : "0"),String.valueOf(size)));
      eduPriceText.setText(getString(R.string.lable_invoice_item_amount_value,(dealTicketPrice > 0 ? String.valueOf(dealTicketPrice) : "0")));
      // The block's fee is the order-wide serviceFee, not a value from this group's tickets.
      eduServiceText.setText(getString(R.string.lable_invoice_item_amount_value,(serviceFee > 0 ? String.valueOf(serviceFee) : "0")));
    }

    if (lstChiabaTkt.size() > 0) {
      chiabaLayout.setVisibility(View.VISIBLE);
      TrainTicketOrderInfo orderInfo = lstChiabaTkt.get(0);
      dealTicketPrice = orderInfo.getDealTicketPrice();
      chiabaCountText.setText(getString(R.string.lable_amount_count,(dealTicketPrice > 0 ? String.valueOf(dealTicketPrice) : "0"),String.valueOf(lstChiabaTkt.size())));
      chiabaPriceText.setText(getString(R.string.lable_invoice_item_amount_value,(dealTicketPrice > 0 ? String.valueOf(dealTicketPrice) : "0")));
      chiabaServiceText.setText(getString(R.string.lable_invoice_item_amount_value,(serviceFee > 0 ? String.valueOf(serviceFee) : "0")));
    }
    // Each section is made visible only when its list has entries.
    if (lstChangeTkt.size() > 0) {
      changeLayout.setVisibility(View.VISIBLE);
      renderChangeItems(this, changeLayout, lstChangeTkt);
    }

    if (lstRet.size() > 0) {
      refundLayout.setVisibility(View.VISIBLE);
      renderRefundItems(this, refundLayout, lstRet);
    }
  }

  /**
   * 退票信息
   */
  private void renderRefundItems(Context context, LinearLayout refundLayout,
      List<TrainTicketOrderInfo> refundOrderInfos) {
    // The container is cleared first so it holds only this list's rows.
    refundLayout.removeAllViews();
    for (TrainTicketOrderInfo info : refundOrderInfos) {
      View view = View.inflate(context, R.layout.item_flight_chage_return_ticket, null);

      TextView tvName = (TextView) view.findViewById(R.id.tv_name);
      TextView amountCountText = (TextView) view.findViewById(R.id.tv_amount_count);

      TextView leftOneText = (TextView) view.findViewById(R.id.tv_lable_left_one);
      TextView rightOneText = (TextView) view.findViewById(R.id.tv_value_right_one);

      LinearLayout servicefeeLay = (LinearLayout) view.findViewById(R.id.lay_chage_ticket_servicefee);
      TextView leftTwoText = (TextView) view.findViewById(R.id.tv_lable_left_two);
      TextView rightTwoText = (TextView) view.findViewById(R.id.tv_value_right_two);

      View bottomline = view.findViewById(R.id.view_buttom_line);

      // Refund rows show a single amount line, so the fee line and bottom divider are hidden.
      bottomline.setVisibility(View.GONE);
      servicefeeLay.setVisibility(View.GONE);
      tvName.setText(String.format(context.getString(R.string.lable_return_count), info.getPassengerName()));
      double refundPrice = info.getRefund();
      // The label distinguishes a refunded C ticket from a refunded original ticket.
      if (TextUtils.equals("C", info.getTicketType())) {
        leftOneText.setText(context.getString(R.string.lable_change_return_ticket));
      }
      else {
        leftOneText.setText(context.getString(R.string.lable_old_return_ticket));
      }
      // The amount is the ticket's refund value, coloured with a different resource from the
      // change rows.
      rightOneText.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(refundPrice)));
      rightOneText.setTextColor(ContextCompat.getColor(this, R.color.color_ff2323));
      refundLayout.addView(view, new LinearLayout.LayoutParams(-1, -2));
    }
  }

  /**
   * 改签信息
   */
  private void renderChangeItems(Context context, LinearLayout changeLayout,
      List<TrainTicketOrderInfo> changeOrderInfos) {
    changeLayout.removeAllViews();
    String chiabaStr = getString(R.string.lable_chiaba_ticket);
    for (TrainTicketOrderInfo info : changeOrderInfos) {
      View view = View.inflate(context, R.layout.item_flight_chage_return_ticket, null);
      // 乘机人姓名
      TextView tvName = (TextView) view.findViewById(R.id.tv_name);
      TextView amountCountText = (TextView) view.findViewById(R.id.tv_amount_count);
      // 改签金额
      LinearLayout ticketChageLay = (LinearLayout) view.findViewById(R.id.lay_ticket_chage_price);
      TextView leftOneText = (TextView) view.findViewById(R.id.tv_lable_left_one);
      TextView rightOneText = (TextView) view.findViewById(R.id.tv_value_right_one);
      // 服务费
      LinearLayout servicefeeLay = (LinearLayout) view.findViewById(R.id.lay_chage_ticket_servicefee);
      TextView leftTwoText = (TextView) view.findViewById(R.id.tv_lable_left_two);
      TextView rightTwoText = (TextView) view.findViewById(R.id.tv_value_right_two);

      View middleline = view.findViewById(R.id.view_middle_line);
      View bottomline = view.findViewById(R.id.view_buttom_line);

      tvName.setText(String.format(context.getString(R.string.lable_chage_count), info.getPassengerName()));
      // This local serviceFee is the ticket's own change fee and shadows the field.
      double changePrice = info.getDealTicketPrice();
      double serviceFee = info.getDealChangeServiceFee();
      // Each line shows only for a positive amount, and the middle divider only when both lines
      // show; a price zeroed in initData leaves just the fee line, and a ticket with neither
      // amount shows only the passenger name.
      ticketChageLay.setVisibility(changePrice > 0 ? View.VISIBLE : View.GONE);
      servicefeeLay.setVisibility(serviceFee > 0 ? View.VISIBLE : View.GONE);
      middleline.setVisibility((changePrice > 0 && serviceFee > 0) ? View.VISIBLE : View.GONE);
      bottomline.setVisibility(serviceFee > 0 ? View.VISIBLE : View.GONE);

      String ticketTypeName = info.getTicketTypeName();
      // Labels use the same chiaba-or-else-edu test on the type name that initData uses for
      // grouping.
      if (TextUtils.equals(chiabaStr, ticketTypeName)) {
        leftOneText.setText(context.getString(R.string.lable_chiaba_change));
      }
      else {
        leftOneText.setText(context.getString(R.string.lable_edu_change));
      }
      rightOneText.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(changePrice)));
      rightOneText.setTextColor(ContextCompat.getColor(this, R.color.color_abec));
      // 服务费
      if (TextUtils.equals(chiabaStr, ticketTypeName)) {
        leftTwoText.setText(context.getString(R.string.lable_chiaba_change_service));
      }
      else {
        leftTwoText.setText(context.getString(R.string.lable_edu_change_service));
      }
      // The fee text is set even when its line is hidden.
      rightTwoText.setText(context.getString(R.string.lable_invoice_item_amount_value,
          String.valueOf(serviceFee)));
      rightTwoText.setTextColor(ContextCompat.getColor(this, R.color.color_abec));
      changeLayout.addView(view, new LinearLayout.LayoutParams(-1, -2));
    }
  }
}
