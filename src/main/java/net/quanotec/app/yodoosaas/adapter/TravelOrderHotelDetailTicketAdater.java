/*
 * Turns a list of hotel room entries into list rows. Each row shows a room title with a breakfast
 * flag, the order number and hotel name, the address, the phone, the stay dates, the last
 * cancellation time, the check-in date and a status. The order number and hotel name are set once
 * for the whole list through setters. The status text and colour are taken from the refund status
 * when it is non-empty, and from the order status otherwise. Tapping the phone line passes the
 * number to a PhoneClickListener, and a failed bind clears the date and status fields.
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

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.HotelRoomInfo;

/**
 * 酒店Adapter
 */
public class TravelOrderHotelDetailTicketAdater extends ArrayAdapter<HotelRoomInfo> {
    private Context context;
    private PhoneClickListener phoneClickListener;
    /**
     * orderNo and hotelName are shared by every row, so they should be set before the list binds;
     * until then they are null.
     */
    private String orderNo;
    private String hotelName;

    public interface PhoneClickListener {
        void onPhoneClick(String phone);
    }

    public TravelOrderHotelDetailTicketAdater(Context context) {
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_detail_ticket, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_detail_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.lay_hotel_ticket);
            holder.orderNoView = (TextView) convertView.findViewById(R.id.tv_hotel_orderno);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_hotel_amount);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_hotel_address);
            holder.telView = (TextView) convertView.findViewById(R.id.tv_hotel_tel);
            holder.countDateView = (TextView) convertView.findViewById(R.id.tv_hotel_count_date);
            holder.cancelDateView = (TextView) convertView.findViewById(R.id.tv_hotel_cancel_date);
            holder.indateView = (TextView) convertView.findViewById(R.id.tv_hotel_indate);
            holder.cancelHotelView = (TextView) convertView.findViewById(R.id.tv_cancel_hotel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row layout is made visible again on every bind.
        holder.layout.setVisibility(View.VISIBLE);
        try {
            HotelRoomInfo info = getItem(position);
            // A breakfast count above zero gives the breakfast label; zero or a negative count
            // gives the no-breakfast label.
            String isBreak = info.getBreakfast() > 0 ? context.getString(R.string.label_yes_breakfast) : context.getString(R.string.label_un_breakfast);
            String roomName = info.getRoomName();
            StringBuilder title = new StringBuilder();
            // The title joins the room name (empty if missing), the room-count label and the
            // breakfast label, in that order.
            title.append(TextUtils.isEmpty(roomName) ? "" : roomName).append(context.getString(R.string.label_hotel_one_roomnum)).append(isBreak);
            holder.titleView.setText(title.toString());
            holder.orderNoView.setText(context.getString(R.string.lable_travel_order_no, orderNo));
            // The amount view is hidden on every row.
            holder.amountView.setVisibility(View.GONE);
            holder.nameView.setText(hotelName);
            holder.addressView.setText(context.getString(R.string.label_hotel_address, info.getAddress()));
            // The phone number is final so that the anonymous click listener below can capture
            // this row's number.
            final String phone = info.getHotelPhone();
            holder.telView.setText(context.getString(R.string.lable_phone_) + (TextUtils.isEmpty(phone) ? "" : phone));
            String startDate = DateFormats.DATE_FORMAT.format(info.getStartTime());
            String endDate = DateFormats.DATE_FORMAT.format(info.getEndTime());
            String count = context.getString(R.string.label_hotel_date_rooms, startDate, endDate, String.valueOf(info.getRoomDays()), String.valueOf(info.getRoomQuantity()));
            holder.countDateView.setText(count);

            long lastCancelTime = info.getLastCancelTime();
            // A last cancellation time of zero or less shows a fallback string; a positive value
            // is formatted as a date-time, for example inside the label_hotel_max_cancel_date
            // text.
            String maxDate = lastCancelTime > 0 ? DateFormats.DATE_TIME_FORMAT.format(lastCancelTime) : context.getString(R.string.lable_last_cancel_time);
            holder.cancelDateView.setText(context.getString(R.string.label_hotel_max_cancel_date, maxDate));
            holder.indateView.setText(context.getString(R.string.lable_adapter_hotel_indate, DateFormats.DATE_FORMAT.format(new Date(info.getCheckTime()))));

            String refundStatus = info.getRefundStatus();
            String status = info.getOrderStatus();
            // getRefundStatusColor returns a colour resource id, and ContextCompat resolves it to
            // a colour value.
            holder.statusView.setTextColor(ContextCompat.getColor(context, getRefundStatusColor(refundStatus, status)));
            holder.statusView.setText(getRefundStatusText(refundStatus, status));
            // A new listener is set on each bind, replacing the one on a recycled row, so a tap
            // uses the number of the item now shown.
            holder.telView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when the number is empty or no listener has been set.
                    if (!TextUtils.isEmpty(phone) && phoneClickListener != null) {
                        phoneClickListener.onPhoneClick(phone);
                    }
                }
            });
        } catch (Exception e) {
            // The catch clears the date and status texts and removes the click listener, so a row
            // that failed to bind does not keep a previous item's values or dial its number.
            e.printStackTrace();
            holder.countDateView.setText("");
            holder.cancelDateView.setText("");
            holder.indateView.setText("");
            holder.statusView.setText("");
            holder.telView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * The listener field is read when the phone line is tapped, so setting it later still affects
     * rows already bound.
     */
    public void setPhoneClickListener(PhoneClickListener phoneClickListener) {
        this.phoneClickListener = phoneClickListener;
    }

    static class ViewHolder {
        TextView titleView, statusView, orderNoView, amountView, nameView, indateView,
                addressView, telView, countDateView, cancelDateView, cancelHotelView;
        LinearLayout layout;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    /**
     * refundStatus有值的话取refundStatus，没有的话取orderStatus
     */
    private String getRefundStatusText(String refundStatus, String orderStatus) {
        // A non-empty refund status decides the text on its own; an unmatched refund code such as
        // "9" returns "" and does not fall back to the order status.
        if (!TextUtils.isEmpty(refundStatus)) {
            switch (refundStatus) {
                case "1":
                    return "退单申请";
                case "2":
                    return "退单中";
                case "3":
                    return "退单成功";
                case "4":
                    return "退单取消";
                default:
            }
        } else {
            if (TextUtils.isEmpty(orderStatus)) {
                return "";
            }
            switch (orderStatus) {//预订状态：1已提交 2已取消 3已确定 4已成交 5已退单
                case "1":
                    return "已提交";
                case "2":
                    return "已取消";
                case "3":
                    return "已确定";
                case "4":
                    return "已成交";
                case "5":
                    return "已退单";
                default:

            }
        }
        return "";
    }

    /**
     * Refund codes 1 to 4 give the refuse colour. Unlike the text method, an empty or unmatched
     * refund status falls through to the order status, which gives the refuse colour for 2 or 5
     * and color_bd1f otherwise. For example, refund status "9" with order status "2" gets empty
     * text but the refuse colour.
     */
    private int getRefundStatusColor(String refundStatus, String orderStatus) {
        if (!TextUtils.isEmpty(refundStatus)) {
            switch (refundStatus) {
                case "1":
                case "2":
                case "3":
                case "4":
                    return R.color.color_bill_status_refuse;
                default:
            }
        }

        if (TextUtils.isEmpty(orderStatus)) {
            return R.color.color_bd1f;
        }
        switch (orderStatus) {//预订状态：1已提交 2已取消 3已确定 4已成交 5已退单
            case "2":
            case "5":
                return R.color.color_bill_status_refuse;
            default:
        }
        return R.color.color_bd1f;
    }

}
