/*
 * Turns a list of flight ticket entries into list rows. Each row shows the flight title, the
 * departure and arrival cities, times and airports, and the flight duration. When the entry has a
 * passenger name, the row also shows the passenger details and a ticket status. Callers set the
 * header-status flag with setShowStatus and the status overrides with setTicketStatusMap, and
 * getView reads both fields on every bind. A status override is keyed by ticket number and
 * replaces the ticket's own status. getTicketStatusText maps both numeric codes and word codes to
 * display text, and an exception during binding is printed rather than thrown.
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
import java.util.Map;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.FlightInfo;
import net.quanotec.app.yodoosaas.entity.FlightItemDetailMsg;
import net.quanotec.app.yodoosaas.util.AppUtils2;

/**
 * 机票Adapter
 */
public class TravelOrderFlightDetailTicketAdater extends ArrayAdapter<FlightItemDetailMsg> {
    /**
     * Used for every string and colour lookup during binding.
     */
    private Context context;
    private TicketCallback callback;
    /**
     * Controls whether the header status view is shown; it stays false, and the view hidden, until
     * setShowStatus(true) is called.
     */
    private boolean show;
    /**
     * Maps a ticket number to a status code that getTicketStatusText accepts; it is null until
     * setTicketStatusMap is called.
     */
    private Map<String, String> ticketStatusMap;

    public interface TicketCallback {
    }

    public TravelOrderFlightDetailTicketAdater(Context context) {
        // getView inflates its own row layout, so no row resource id is given to ArrayAdapter.
        super(context, -1);
        this.context = context;
    }

    public void setCallback(TicketCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the tag, so a recycled row only
        // casts its tag back to a ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_flight_detail_ticket, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_detail_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.ticketLayout = (LinearLayout) convertView.findViewById(R.id.lay_flight_ticket);
            holder.middleLine = convertView.findViewById(R.id.view_middle_line);
            holder.passengerLayout = (LinearLayout) convertView.findViewById(R.id.ll_flight_passenger);
            // 起飞
            holder.fromCity = (TextView) convertView.findViewById(R.id.tv_flight_from);
            // 到达
            holder.toCity = (TextView) convertView.findViewById(R.id.tv_flight_to);
            holder.departDate = (TextView) convertView.findViewById(R.id.tv_flight_depart_date);
            holder.arriveDate = (TextView) convertView.findViewById(R.id.tv_flight_arrive_date);
            holder.departAddress = (TextView) convertView.findViewById(R.id.tv_flight_depart_address);
            holder.arriveAddress = (TextView) convertView.findViewById(R.id.tv_flight_arrive_address);
            holder.username = (TextView) convertView.findViewById(R.id.tv_flight_username);
            holder.ticketStatus = (TextView) convertView.findViewById(R.id.tv_flight_ticket_status);
            holder.card = (TextView) convertView.findViewById(R.id.tv_flight_card);
            holder.ticketNo = (TextView) convertView.findViewById(R.id.tv_flight_ticket_no);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_flight_amount);
            holder.needTime = (TextView) convertView.findViewById(R.id.tv_flight_need_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If any step throws, for example on a null item or null flight info, binding stops there
        // and fields not yet set keep the values of the recycled row's previous item.
        try {
            // This is reapplied on every bind so that a recycled row follows the current flag.
            holder.statusView.setVisibility(getShowStatus() ? View.VISIBLE : View.GONE);
            FlightItemDetailMsg msg = getItem(position);
            FlightInfo flightInfo = msg.getFlightInfo();
            String lineCode = flightInfo.getAirLineCode();
            String flightNo = flightInfo.getFlight();
            // When the flight number fails the check, the airline code is passed as empty to the
            // title.
            if (!AppUtils2.checkFlightNo(flightNo)) {
                lineCode = "";
            }
            // The result is not used; the title shows the raw class code. A null class name is
            // skipped, since the switch would throw on it.
            if (flightInfo.getClassName() != null) {
                getFlightClassName(flightInfo.getClassName()); // 舱位
            }
            flightInfo.getPriceRate();// 折扣
            String fromPortName = flightInfo.getDepartPortName();
            String toPortName = flightInfo.getArrivePortName();
            String departAirportName = flightInfo.getDepartAirportName();
            String arriveAirportName = flightInfo.getArriveAirportName();
            // Takeoff and arrival values are read as epoch milliseconds.
            Date fromTime = new Date(flightInfo.getTakeoffTime());
            Date toTime = new Date(flightInfo.getArrivalTime());
            String departDate = DateFormats.DATE_TIME_FORMAT.format(fromTime);
            String arriveDate = DateFormats.DATE_TIME_FORMAT.format(toTime);

            // For example, a 08:00 takeoff and a 10:35 arrival differ by 9,300,000 ms, which is
            // 155 minutes, so needHours is about 2.58 and needMinute is 35, and the row shows
            // "2h35m".
            double minute = (toTime.getTime() - fromTime.getTime()) / (1000 * 60d);
            double needHours = minute / 60d;
            double needMinute = minute % 60d;
            // RoundingMode.DOWN truncates toward zero, so 2.58 hours becomes 2 and only the whole
            // minutes are kept.
            BigDecimal hours = new BigDecimal(needHours).setScale(0, RoundingMode.DOWN);
            BigDecimal minutes = new BigDecimal(needMinute).setScale(0, RoundingMode.DOWN);
            holder.needTime.setText(String.format("%1$sh%2$sm", hours, minutes));

            // The title is filled from the airline code, the flight number and the raw class code.
            holder.titleView.setText(context.getString(R.string.label_travel_detail_title, lineCode, flightNo, flightInfo.getClassName()));
            holder.fromCity.setText(flightInfo.getDepartCityName());
            holder.toCity.setText(flightInfo.getArriveCityName());
            holder.departDate.setText(departDate);
            holder.arriveDate.setText(arriveDate);
            // The port name is followed directly by the airport name with no separator; an empty
            // or null airport name adds nothing.
            holder.departAddress.setText(String.format("%1$s%2$s", fromPortName, TextUtils.isEmpty(departAirportName) ? "" : departAirportName));
            holder.arriveAddress.setText(String.format("%1$s%2$s", toPortName, TextUtils.isEmpty(arriveAirportName) ? "" : arriveAirportName));

            // Without a passenger name, the passenger block and its divider are hidden and the
            // status text is cleared, so a recycled row shows no earlier status.
            if (TextUtils.isEmpty(msg.getPassengerName())) {
                holder.passengerLayout.setVisibility(View.GONE);
                holder.middleLine.setVisibility(View.GONE);
                holder.ticketStatus.setText("");
            } else {
                holder.passengerLayout.setVisibility(View.VISIBLE);
                holder.middleLine.setVisibility(View.VISIBLE);
                String status = msg.getStatus();    // 机票状态
                // Skipped if setTicketStatusMap was never called, so the ticket's own status is
                // shown.
                if (ticketStatusMap != null && ticketStatusMap.containsKey(msg.getTicketNo())) {
                    // 如果存在退票单 则不显示机票状态 由退款状态决定
                    status = ticketStatusMap.get(msg.getTicketNo());
                }
                // Only the refunded status, given as "REFUNDED" or "6", uses the refuse colour;
                // any other status, including an override from the map, is gray.
                holder.ticketStatus.setTextColor(TextUtils.equals(status, "REFUNDED") ||
                        TextUtils.equals(status, "6") ? ContextCompat.getColor(context, R.color.color_bill_status_refuse) : ContextCompat.getColor(context, R.color.text_gray));
                // A null status shows as empty text, since the switch in getTicketStatusText
                // cannot take null.
                holder.ticketStatus.setText(status == null ? "" : getTicketStatusText(status));
            }

            // These fields are set in both branches, from the current item.
            holder.username.setText(msg.getPassengerName());
            holder.card.setText(msg.getPassengerCard());
            holder.ticketNo.setText(msg.getTicketNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Maps class codes F, C and S to their own string resources; any other non-null code gets
     * flightClass01.
     */
    private String getFlightClassName(String className) {
        switch (className) {
            case "F":
                return context.getString(R.string.flightClass04);
            case "C":
                return context.getString(R.string.flightClass03);
            case "S":
                return context.getString(R.string.flightClass02);
            default:
                return context.getString(R.string.flightClass01);
        }
    }

    /**
     * Holds the views found in one inflated row so that rebinding avoids repeated findViewById
     * calls.
     */
    static class ViewHolder {
        TextView titleView, statusView;
        LinearLayout ticketLayout, passengerLayout;
        TextView fromCity, toCity;
        TextView departDate, arriveDate;
        TextView departAddress, arriveAddress;
        TextView username, ticketStatus, card, ticketNo, amount, needTime;
        View middleLine;
    }

    /**
     * Each numeric code shares its case with a word code, so "6" and "REFUNDED" give the same
     * text; codes 9 to 11 and any unmatched code give the same text as the default branch.
     */
    private String getTicketStatusText(String ticketStatus) {
        String ticketStatusStr = "";
        switch (ticketStatus) {
            case "-1":
            case "UnKnow":
                ticketStatusStr = "未知";
                break;
            case "1":
            case "OpenForUse":
                ticketStatusStr = "待使用";
                break;
            case "2":
            case "USED/FLOWN":
                ticketStatusStr = "已使用";
                break;
            case "3":
            case "CHECKED-IN":
                ticketStatusStr = "已经办理登记";
                break;
            case "4":
            case "LIFT/BOARDED":
                ticketStatusStr = "已离港";
                break;
            case "5":
            case "VOID":
                ticketStatusStr = "已作废";
                break;
            case "6":
            case "REFUNDED":
                ticketStatusStr = "已退票";
                break;
            case "7":
            case "EXCHANGED":
                ticketStatusStr = "已改签";
                break;
            case "8":
            case "SUSPENDED":
                ticketStatusStr = "挂起";
                break;
            case "9":
            case "AIRPORT CNTL":
                ticketStatusStr = "机场控制";
                break;
            case "10":
            case "CPN NOTE":
                ticketStatusStr = "机场控制";
                break;
            case "11":
            case "NOT FOUND":
                ticketStatusStr = "机场控制";
                break;
            default:
                ticketStatusStr = "机场控制";
                break;
        }
        return ticketStatusStr;
    }

    /**
     * The map is kept by reference and consulted on each later bind.
     */
    public void setTicketStatusMap(Map<String, String> ticketStatusMap) {
        this.ticketStatusMap = ticketStatusMap;
    }

    public boolean getShowStatus() {
        return show;
    }

    public void setShowStatus(boolean show) {
        this.show = show;
    }
}
