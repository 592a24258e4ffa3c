/*
 * Binds each train ticket order item into a reusable row that shows the train name and seat, the
 * departure and arrival stations, the times with the travel duration, the passenger, the ticket
 * number, the price and a colored status label. getView inflates a row once and caches its child
 * views in a TicketViewHolder stored as the view tag, then fills the row from the item and its
 * nested TrainTicketInfo. The status text and color come from two helpers. Each checks the refund
 * status first, then the change status, then the order status given through setOrderStatus. Button
 * clicks pass the ticket's order id to the listener set through setActionListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.TrainTicketInfo;
import net.quanotec.app.yodoosaas.entity.TrainTicketOrderInfo;

/**
 * 火车票订单明细
 *
 */
public class TravelOrderTrainDetailTicketAdater extends ArrayAdapter<TrainTicketOrderInfo> {

    /**
     * Used for string and color resource lookups while rows are bound.
     */
    private Context context;
    /**
     * Order-level status code. Both status helpers read it only when the ticket has neither a
     * refund status nor a change status.
     */
    private String orderStatus;

    public TravelOrderTrainDetailTicketAdater(Context context) {
        // The base class never inflates resource id -1, because getView builds every row itself.
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder;
        View view;
        // A row is inflated only when no recycled view is offered. The holder lookups run once per
        // inflated view, and later binds reach the same views through the tag.
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.item_travel_detail_ticket, null);
            holder = new TicketViewHolder();

            holder.detailTitle = (TextView) view.findViewById(R.id.tv_detail_title);
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.trainTicketLayout = (LinearLayout) view.findViewById(R.id.lay_train_ticket);
            holder.fromCity = (TextView) view.findViewById(R.id.tv_train_formcity);
            holder.toCity = (TextView) view.findViewById(R.id.tv_train_tocity);
            holder.dateTime = (TextView) view.findViewById(R.id.tv_train_datetime);
            holder.startDate = (TextView) view.findViewById(R.id.tv_train_startdate);
            holder.endDate = (TextView) view.findViewById(R.id.tv_train_enddate);
            holder.username = (TextView) view.findViewById(R.id.tv_train_username);
            holder.passengerEmployee = (TextView) view.findViewById(R.id.tv_train_passenger_employee);
            holder.userCard = (TextView) view.findViewById(R.id.tv_train_usercard);
            holder.ticketStatus = (TextView) view.findViewById(R.id.tv_train_status);
            holder.ticketNo = (TextView) view.findViewById(R.id.tv_train_ticketno);
            holder.amount = (TextView) view.findViewById(R.id.tv_train_amount);
            holder.returnTicket = (TextView) view.findViewById(R.id.tv_train_return_ticket);
            holder.updateTicket = (TextView) view.findViewById(R.id.tv_train_update_ticket);
            holder.cancelHotel = (TextView) view.findViewById(R.id.tv_cancel_hotel);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TicketViewHolder) view.getTag();
        }

        // Visibility is reset on every bind because a recycled view may carry an earlier state.
        holder.trainTicketLayout.setVisibility(View.VISIBLE);
        // Any exception while binding, such as one caused by a null item, is printed. The row is
        // then returned with only the fields already set, and the others may still hold values
        // from the recycled row.
        try {
            final TrainTicketOrderInfo info = getItem(position);

            // The nested train ticket may be null. Each value derived from it below then falls
            // back to an empty string, time zero or a zero price.
            final TrainTicketInfo trainTicket = info.getTrainTicketInfo();
            String trainNo = "";
            if (trainTicket != null) {
                trainNo = trainTicket.getTrainName();
            }

            // The ticket's own seat type takes priority, and the order's seat type is used only
            // when the ticket's is empty. Nothing is shown when there is no ticket.
            String roomType = "";
            if (trainTicket != null) {
                if (!TextUtils.isEmpty(trainTicket.getSeatType())) {
                    roomType = trainTicket.getSeatType();
                } else {
                    roomType = info.getSeatType();
                }
            }

            String cabin = "";
            if (!TextUtils.isEmpty(info.getDealSeatName())) {
                cabin = info.getDealSeatName();
            }
            // The first format argument is always empty, so the train name and the seat type are
            // the visible parts of the title.
            holder.detailTitle.setText(context.getString(R.string.label_travel_detail_title, "",
                    TextUtils.isEmpty(trainNo) ? "" : trainNo, TextUtils.isEmpty(roomType) ? "" : roomType));

            // Ticket type C shows the extra badge. Every other type hides it, so a recycled row
            // does not keep it.
            if (TextUtils.equals("C", info.getTicketType())) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("改");
            } else {
                holder.status.setVisibility(View.GONE);
            }

            String startCityName = "";
            if (trainTicket != null)
                startCityName = trainTicket.getDepartStationName();

            String endCityName = "";
            if (trainTicket != null)
                endCityName = trainTicket.getArrivalStationName();

            holder.fromCity.setText(startCityName);
            holder.toCity.setText(endCityName);

            // With no ticket, both dates become epoch time zero. Both then show the same formatted
            // moment and the duration comes out as 0h0m.
            Date startDate = new Date(trainTicket != null ? trainTicket.getDepartDateTime() : 0);
            String starDatetime = DateFormats.DATE_TIME.format(startDate);
            holder.startDate.setText(starDatetime);
            Date endDate = new Date(trainTicket != null ? trainTicket.getArrivalDateTime() : 0);
            holder.endDate.setText(DateFormats.DATE_TIME.format(endDate));

            // The duration is whole hours plus the leftover minutes, both cut toward zero. A
            // 345-minute trip gives 345 / 60 = 5.75, truncated to 5 hours, and 345 % 60 = 45
            // minutes, printed as 5h45m.
            double diffMillis = endDate.getTime() - startDate.getTime();
            double diffMinute = diffMillis / 60000.0;
            BigDecimal bigDecimalHour = new BigDecimal(diffMinute / 60.0);
            BigDecimal hour = bigDecimalHour.setScale(0, RoundingMode.DOWN);
            BigDecimal bigDecimalDay = new BigDecimal(diffMinute % 60.0);
            BigDecimal minute = bigDecimalDay.setScale(0, RoundingMode.DOWN);
            holder.dateTime.setText(String.format("%1$sh%2$sm", hour, minute));

            holder.username.setText(context.getString(R.string.label_city_address,
                    info.getPassengerName(),
                    TextUtils.isEmpty(cabin) ? "" : cabin));

            // The employee tag is shown only for passengers that carry an employee id.
            holder.passengerEmployee.setVisibility(TextUtils.isEmpty(info.getEmployeeId()) ? View.GONE : View.VISIBLE);

            String refundTicketStatus = info.getRefundTicketStatus(); //退票状态
            String changeStatus = info.getChangeStatus(); //改签状态
            String orderTicketId = info.getOrderTicketId();

            // Color and text are chosen by separate helpers, and each applies its own rule for a
            // status of 0.
            int statusTextColor = getStatusColor(orderTicketId, changeStatus, refundTicketStatus);

            holder.ticketStatus.setTextColor(ContextCompat.getColor(context, statusTextColor));
            holder.ticketStatus.setText(getStatusText(orderTicketId, changeStatus, info.getTicketType(), refundTicketStatus));

            holder.userCard.setText(info.getPassengerCard());

            // The price is formatted with String.valueOf, so a price of 500 appears as 500.0
            // inside the amount string.
            double amount = 0.0d;
            if (trainTicket != null)
                amount = trainTicket.getTicketPrice();

            holder.ticketNo.setText(context.getString(R.string.label_ticket_numbe_fromat,
                    TextUtils.isEmpty(orderTicketId) ? "" : orderTicketId));
            holder.amount.setText(context.getString(R.string.lable_invoice_item_amount_value,
                    String.valueOf(amount)));


            // Listeners are replaced on every bind, so a recycled row always acts on the ticket it
            // currently shows. A click does nothing while no listener is set or the ticket is
            // null.
            holder.returnTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && trainTicket != null)
                        actionListener.onReturnTicket(trainTicket.getOrderId());
                }
            });

            // This view reports through the same onReturnTicket callback as the return button.
            holder.cancelHotel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && trainTicket != null)
                        actionListener.onReturnTicket(trainTicket.getOrderId());
                }
            });

            holder.updateTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && trainTicket != null)
                        actionListener.onUpdateTicket(trainTicket.getOrderId());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Receives the click callbacks. It may stay null, and the buttons then do nothing.
     */
    private TicketActionListener actionListener;

    public void setActionListener(TicketActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class TicketViewHolder {
        TextView detailTitle;
        TextView status;
        LinearLayout trainTicketLayout;
        TextView fromCity;
        TextView toCity;
        TextView dateTime;

        TextView startDate;
        TextView endDate;
        TextView username;
        TextView passengerEmployee;
        TextView userCard;
        TextView ticketStatus;
        TextView ticketNo;
        TextView amount;
        TextView returnTicket;
        TextView updateTicket;
        TextView cancelHotel;
    }

    /**
     * Implemented by whoever calls setActionListener. Both callbacks receive the order id taken
     * from the row's train ticket.
     */
    public interface TicketActionListener {

        /**
         * 退票
         *
         * @param orderId 订单ID
         */
        void onReturnTicket(int orderId);

        /**
         * 改签
         *
         * @param orderId 订单ID
         */
        void onUpdateTicket(int orderId);
    }

    /**
     * Returns a color resource id, which getView resolves through ContextCompat.getColor. A
     * non-empty refund status decides alone: 0 gives gray and 1 to 4 give the refuse color.
     * Otherwise a non-empty change status decides, and only 4 uses the refuse color. Otherwise
     * orderStatus decides, and 2, 4 and 5 use the refuse color. Unknown codes at every level fall
     * back to gray.
     */
    private int getStatusColor(String orderTicketId, String changeStatus, String refundTicketStatus) {
        if (!TextUtils.isEmpty(refundTicketStatus)) {
            switch (refundTicketStatus) {
                case "0":
                    return R.color.text_gray;
                case "1":
                    return R.color.color_bill_status_refuse;
                case "2":
                    return R.color.color_bill_status_refuse;
                case "3":
                    return R.color.color_bill_status_refuse;
                case "4":
                    return R.color.color_bill_status_refuse;
                default:
                    return R.color.text_gray;
            }
        } else if (!TextUtils.isEmpty(changeStatus)) {
            switch (changeStatus) {
                case "0":
                    return R.color.text_gray;
                case "1":
                    return R.color.text_gray;
                case "2":
                    return R.color.text_gray;
                case "3":
                    return R.color.text_gray;
                case "4":
                    return R.color.color_bill_status_refuse;
                default:
                    return R.color.text_gray;
            }
        } else {
            // This branch is reached only when both ticket statuses are empty, so setOrderStatus
            // must have been given a non-null value before such a row is bound.
            switch (orderStatus) {
                case "0":
                    return R.color.text_gray;
                case "1":
                    return R.color.text_gray;
                case "2":
                    return R.color.color_bill_status_refuse;
                case "3":
                    return R.color.text_gray;
                case "4":
                    return R.color.color_bill_status_refuse;
                case "5":
                    return R.color.color_bill_status_refuse;
                default:
                    return R.color.text_gray;
            }
        }
    }

    /**
     * A refund or change status of 0 counts as absent here, so it falls through to the next level.
     * This differs from the color helper. For example, refund 0, change 4 and ticket type D give
     * the text for issued, while the color comes from the refund branch and is gray. For change
     * statuses 1 and 4 the ticket type matters only if it equals D; for 2 and 3, only if it equals
     * C. Unmatched codes at every level return the same default text.
     */
    private String getStatusText(String orderTicketId, String changeStatus, String orderType, String refundTicketStatus) {
        if (!TextUtils.isEmpty(refundTicketStatus) && !TextUtils.equals("0", refundTicketStatus)) {
            switch (refundTicketStatus) {
                case "1": //退票申请
                    return "退票申请";
                case "2": //退票中
                    return "退票中";
                case "3": //退票成功
                    return "退票成功";
                case "4": //退票撤销
                    return "退票撤销";
                default:
                    return "待出票";
            }
        } else if (!TextUtils.isEmpty(changeStatus) && !TextUtils.equals("0", changeStatus)) {
            switch (changeStatus) {
                case "1":
                    if (TextUtils.equals("D", orderType)) {
                        return "改签申请";
                    } else {
                        return "待出票";
                    }
                case "2":
                    if (TextUtils.equals("C", orderType)) {
                        return "改签失败";
                    } else {
                        return "已出票";
                    }
                case "3":
                    if (TextUtils.equals("C", orderType)) {
                        return "已出票";
                    } else {
                        return "部分改签";
                    }
                case "4":
                    if (TextUtils.equals("D", orderType)) {
                        return "已出票";
                    } else {
                        return "改签成功";
                    }
                default:
                    return "待出票";
            }
        } else {
            switch (orderStatus) {
                case "1": //已提交
                    return "已提交";
                case "2": //已取消
                    return "已取消";
                case "3": //已出票
                    return "已出票";
                case "4": //全部退票
                    return "全部退票";
                case "5": //部分退票
                    return "部分退票";
                default:
                    return "待出票";
            }
        }
    }

    /**
     * Read by both status helpers for rows whose ticket has no refund or change status, so it
     * should be set before the list binds such rows.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
