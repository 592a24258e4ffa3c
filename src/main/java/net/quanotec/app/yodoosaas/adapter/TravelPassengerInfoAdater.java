/*
 * Binds passenger entries into rows that show the name, the card number, an employee tag and,
 * optionally, the first ticket number with its status. getView inflates each row once, caches the
 * children in a ViewHolder kept as the view tag, and reuses the row when it is recycled. The
 * hideTicketNo flag, set through setHideTicketNo, switches between a compact row with a margin
 * between entries and a row that includes the ticket section. getStatusText turns the ticket's
 * status code into display text.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.PassengerInfo;

/**
 * 出行人信息
 *
 */
public class TravelPassengerInfoAdater extends ArrayAdapter<PassengerInfo> {

    private Context context;
    /**
     * When true, the ticket section is hidden. It is read on every bind, so a change affects only
     * rows bound afterwards.
     */
    private boolean hideTicketNo;

    public TravelPassengerInfoAdater(Context context) {
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_passengerinfo, null);
            holder = new ViewHolder();
            holder.topLine = convertView.findViewById(R.id.view_top_line);
            holder.passengerName = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.cardNumber = (TextView) convertView.findViewById(R.id.tv_passenger_card);
            holder.employeeTag = (TextView) convertView.findViewById(R.id.tv_passenger_employee);
            holder.middleMargin = convertView.findViewById(R.id.view_middle_margin);
            holder.ticketNoLayout = (RelativeLayout) convertView.findViewById(R.id.rela_ticket_no);
            holder.ticketNo = (TextView) convertView.findViewById(R.id.tv_passenger_ticket);
            holder.ticketStatus = (TextView) convertView.findViewById(R.id.tv_passenger_ticket_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The divider above a row is hidden for the first row only, so lines appear only
            // between entries.
            holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            PassengerInfo info = getItem(position);
            holder.passengerName.setText(info.getPassengerName());
            holder.cardNumber.setText(info.getCardTypeNumber());
            // The employee tag appears only for passengers that carry an employee id.
            holder.employeeTag.setVisibility(TextUtils.isEmpty(info.getEmployeeId()) ? View.GONE : View.VISIBLE);

            holder.ticketNoLayout.setVisibility(hideTicketNo ? View.GONE : View.VISIBLE);

            if (hideTicketNo) {
                holder.ticketNoLayout.setVisibility(View.GONE);
                // In the compact layout the margin separates rows, so it is dropped after the last
                // one. With three passengers, positions 0 and 1 show it and position 2 does not.
                holder.middleMargin.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            } else {
                holder.ticketNoLayout.setVisibility(View.VISIBLE);
                // With the ticket section visible, the margin is always hidden.
                holder.middleMargin.setVisibility(View.GONE);

                // Only the first ticket of the first sequence is shown. If getSequenceInfos()
                // returns null, the NullPointerException is caught and the ticket fields are cleared.
                if (info.getSequenceInfos().size() > 0
                        && info.getSequenceInfos().get(0).getPassengerFlighTicketInfos().size() > 0) {//机票
                    holder.ticketNo.setText(info.getSequenceInfos().get(0).getPassengerFlighTicketInfos().get(0).getTicketNo());
                    String ticketStatus = info.getSequenceInfos().get(0).getPassengerFlighTicketInfos().get(0).getStatus();
                    holder.ticketStatus.setText(getStatusText(ticketStatus));
                } else {
                    holder.ticketNo.setText("");
                    holder.ticketStatus.setText("");
                }
            }
        } catch (Exception e) {
            // Cleared so a recycled row does not keep another passenger's ticket.
            holder.ticketNo.setText("");
            holder.ticketStatus.setText("");
            // The message may be null, so it is converted before logging.
            Log.e("加载出行人适配器数据出现异常", String.valueOf(e.getMessage()));
        }

        return convertView;
    }

    static class ViewHolder {
        View topLine;
        TextView passengerName;
        TextView cardNumber;
        TextView employeeTag;

        View middleMargin;
        RelativeLayout ticketNoLayout;
        TextView ticketNo;
        TextView ticketStatus;
    }

    /**
     * Accepts either a word code or its numeric string, and each pair maps to the same text. Any
     * value not listed keeps the default text assigned first. A null status throws from the
     * switch, and getView's catch then leaves the ticket fields empty.
     */
    private String getStatusText(String status) {
        String statusText = "未知";
        switch (status) {
            case "UnKnow":
            case "-1":
                statusText = "未知";
                break;
            case "OpenForUse":
            case "1":
                statusText = "待使用";
                break;
            case "USED/FLOWN":
            case "2":
                statusText = "已使用";
                break;
            case "CHECKED-IN":
            case "3":
                statusText = "已经办理登记";
                break;
            case "LIFT/BOARDED":
            case "4":
                statusText = "已离港";
                break;
            case "VOID":
            case "5":
                statusText = "已作废";
                break;
            case "REFUNDED":
            case "6":
                statusText = "已退票";
                break;
            case "EXCHANGED":
            case "7":
                statusText = "已改签";
                break;
            case "SUSPENDED":
            case "8":
                statusText = "挂起";
                break;
            case "AIRPORT CNTL":
            case "9":
                statusText = "机场控制";
                break;
            case "CPN NOTE":
            case "10":
                statusText = "机场控制";
                break;
            case "NOT FOUND":
            case "11":
                statusText = "机场控制";
                break;
        }
        return statusText;
    }

    /**
     * Call this before the list is drawn, or refresh the list, for the chosen layout to apply to
     * every row.
     */
    public void setHideTicketNo(boolean hideTicketNo) {
        this.hideTicketNo = hideTicketNo;
    }
}
