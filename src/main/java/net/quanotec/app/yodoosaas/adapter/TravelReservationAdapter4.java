/*
 * Binds travel reservation orders to list rows and lets the user tick orders. getView reuses a
 * row's ViewHolder from the view tag and fills the shared title and amount. It then picks the
 * hotel, flight or train section from the order's numeric type and maps the string status code to
 * a label and a color. Checked orders live in one set: getView reads it to restore each row's
 * tick, and the click listeners write to it. Each change is then passed to the optional listener
 * set through setCheckListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.TmcOrderDto;
import net.quanotec.app.yodoosaas.entity.TmcOrderFlightDto;
import net.quanotec.app.yodoosaas.entity.TmcOrderTrainDto;

public class TravelReservationAdapter4 extends ArrayAdapter<TmcOrderDto> {
    /**
     * Kept for formatting string resources and resolving colors during binding.
     */
    private Context context;
    private boolean selectMode;
    private OnCheckChangedListener checkListener;
    private boolean enabled;
    /**
     * Orders the user has ticked. Membership goes by TmcOrderDto's equals and hashCode, and
     * nothing in this class clears the set, so a tick stays with an order across rebinds for as
     * long as an equal order is shown.
     */
    private Set<TmcOrderDto> checkedOrders = new HashSet<>();

    public TravelReservationAdapter4(Context context) {
        // -1 is passed as the layout resource because getView inflates its own row layout instead
        // of relying on one from ArrayAdapter.
        super(context, -1);
        this.context = context;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once here and cached in the holder stored as the view's tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);

            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);

            holder.supplierIcon = (ImageView) convertView.findViewById(R.id.iv_title_supplier);

            holder.hotelLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_hotel);
            holder.hotelOrderNo = (TextView) convertView.findViewById(R.id.tv_hotel_orderno);
            holder.hotelAmount = (TextView) convertView.findViewById(R.id.tv_hotel_amount);
            holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.hotelInDate = (TextView) convertView.findViewById(R.id.tv_hotel_indate);
            holder.hotelOrderDate = (TextView) convertView.findViewById(R.id.tv_travelreservation_hotel_orderdate);

            holder.flightLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_flight);
            holder.flightOrderNo = (TextView) convertView.findViewById(R.id.tv_flight_orderno);
            holder.flightAmount = (TextView) convertView.findViewById(R.id.tv_flight_amount);
            holder.flightFromCity = (TextView) convertView.findViewById(R.id.tv_flight_formcity);
            holder.flightToCity = (TextView) convertView.findViewById(R.id.tv_flight_tocity);
            holder.flightWayType = (TextView) convertView.findViewById(R.id.tv_flight_waytype);
            holder.flightStartDate = (TextView) convertView.findViewById(R.id.tv_flight_startdate);
            holder.flightType = (TextView) convertView.findViewById(R.id.tv_flight_type);
            holder.flightOrderDate = (TextView) convertView.findViewById(R.id.tv_travelreservation_flight_orderdate);

            holder.trainLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_train);
            holder.trainOrderNo = (TextView) convertView.findViewById(R.id.tv_train_orderno);
            holder.trainAmount = (TextView) convertView.findViewById(R.id.tv_train_amount);
            holder.trainFromCity = (TextView) convertView.findViewById(R.id.tv_train_formcity);
            holder.trainToCity = (TextView) convertView.findViewById(R.id.tv_train_tocity);
            holder.trainWayType = (TextView) convertView.findViewById(R.id.tv_train_waytype);
            holder.trainStartDate = (TextView) convertView.findViewById(R.id.tv_train_startdate);
            holder.trainEndDate = (TextView) convertView.findViewById(R.id.tv_train_enddate);
            holder.trainOrderDate = (TextView) convertView.findViewById(R.id.tv_travelreservation_train_orderdate);

            holder.hotelStatusLayout = (LinearLayout) convertView.findViewById(R.id.lay_hotel_status);
            holder.hotelStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_hotel_status);
            holder.flightStatusLayout = (LinearLayout) convertView.findViewById(R.id.lay_flight_status);
            holder.flightStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_flight_status);
            holder.trainStatusLayout = (LinearLayout) convertView.findViewById(R.id.lay_train_status);
            holder.trainStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_train_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the order ArrayAdapter holds at this position; the code below
        // dereferences it directly, so each position must hold a non-null order.
        final TmcOrderDto order = getItem(position);
        StringBuilder title = new StringBuilder();
        holder.title.setText(title.toString());
        String orderNo = order.getOrderNo();
        // The order number and the amount go into formatted string resources, the amount as its
        // String.valueOf text.
        holder.title.setText(context.getString(R.string.lable_travel_order_no, orderNo));
        holder.amount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(order.getAmount())));
        // The order type picks the detail section: 3 hotel, 2 flight, 1 train. Each case makes its
        // own section and status row visible and hides the other two detail layouts, because a
        // recycled row may still show the section of the order it held before. Any other type
        // binds only the shared title, amount and checkbox.
        int orderType = order.getOrderType();
        switch (orderType) {
            case 3:
                holder.hotelLayout.setVisibility(View.VISIBLE);
                holder.hotelStatusLayout.setVisibility(View.VISIBLE);
                holder.trainLayout.setVisibility(View.GONE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelAmount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(order.getAmount())));
                holder.hotelName.setText(order.getHotelName());
                String startDate = DateFormats.SHORT_DATE.format(order.getStartTime());
                String endDate = DateFormats.SHORT_DATE.format(order.getEndTime());
                // The hotel line combines start date, end date, number of room days and number of
                // rooms into one formatted string resource.
                String dateRange = context.getString(R.string.label_hotel_date_rooms, startDate, endDate, String.valueOf(order.getRoomDays()), String.valueOf(order.getRoomQuantity()));
                holder.hotelInDate.setText(dateRange);
                // The order date is a millisecond timestamp that is wrapped in a Date before
                // formatting; the flight and train cases format it the same way.
                holder.hotelOrderDate.setText(context.getString(R.string.lable_travelservation_order_date, DateFormats.DATE_TIME.format(new Date(order.getOrderDate()))));
                String orderStatus = order.getOrderStatus();
                // The color is chosen from the raw code before it is replaced by a label. Codes
                // "2" and "5" use the refuse color, and every other code, including empty or null,
                // uses the agree color.
                holder.hotelStatus.setTextColor(TextUtils.equals(orderStatus, "2") || TextUtils.equals(orderStatus, "5") ? ContextCompat.getColor(context, R.color.color_bill_status_refuse) : ContextCompat.getColor(context, R.color.color_bill_status_agree));
                // An empty or null status becomes "0" so the String switch never receives null,
                // which would throw NullPointerException; "0" then falls to the default label.
                if (TextUtils.isEmpty(orderStatus))
                    orderStatus = "0";
                // Codes "1" to "5" map to fixed hotel labels; anything else, including the "0" set
                // above, gets the default label. The flight and train cases give codes "3" to "5"
                // other labels than these.
                switch (orderStatus) {
                    case "1":
                        orderStatus = "已提交";
                        break;
                    case "2":
                        orderStatus = "已取消";
                        break;
                    case "3":
                        orderStatus = "已确定";
                        break;
                    case "4":
                        orderStatus = "已成交";
                        break;
                    case "5":
                        orderStatus = "已退单";
                        break;
                    default:
                        orderStatus = "确认中";
                        break;
                }
                holder.hotelStatus.setText(orderStatus);
                break;
            case 2:
                // The flight way decides both how the cities are found and whether the way-type
                // label is shown.
                String flightType = order.getFlightWay();
                long goTime;
                List<TmcOrderFlightDto> flightList = order.getFlightDtos();
                // These locals are declared inside the switch, so the later train case can reuse
                // them but must assign them before reading them.
                String fromCityName = null, toCityName = null;
                StringBuilder dateBuilder = new StringBuilder();
                Date flightDate;
                String dateGroup;
                String time;
                // With a null or empty segment list both cities stay null and the date text stays
                // empty, so the departure line shows its label around an empty date.
                if (flightList != null && flightList.size() > 0) {
                    // Way type "3" has segments with sequence numbers. The segment with sequence 0
                    // gives the departure city, and the one whose sequence equals the list size
                    // minus one gives the arrival city. If no segment matches, that city stays null.
                    if (TextUtils.equals(flightType, "3")) {//联程还原城市
                        for (TmcOrderFlightDto fl : flightList) {
                            if (fl.getSequence() == 0)//第一段，起飞城市
                                fromCityName = fl.getDepartCityName();
                            else if (fl.getSequence() == flightList.size() - 1)//最后一段，到达城市
                                toCityName = fl.getArriveCityName();
                        }
                    } else {
                        // For any way type other than "3", both cities come from the first segment
                        // alone, so a multi-segment list shows only the first leg's departure and
                        // arrival.
                        fromCityName = flightList.get(0).getDepartCityName();
                        toCityName = flightList.get(0).getArriveCityName();
                    }
                    // The departure time always comes from element 0 of the list, whatever its
                    // sequence number.
                    goTime = flightList.get(0).getTakeoffTime();
                    flightDate = new Date(goTime);
                    dateGroup = DateFormats.FULL_DATE.format(flightDate);
                    time = DateFormats.TIME.format(flightDate);
                    // The date keeps everything after its first five characters, and the time is
                    // appended with no separator. For example, a ten-character date text keeps its
                    // last five characters before the time. Date text of five characters or fewer
                    // is skipped, and only the time is shown.
                    if (!TextUtils.isEmpty(dateGroup) && dateGroup.length() > 5)
                        dateBuilder.append(dateGroup.substring(5));
                    dateBuilder.append(time);
                }
                holder.flightLayout.setVisibility(View.VISIBLE);
                holder.flightStatusLayout.setVisibility(View.VISIBLE);
                holder.trainLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                holder.flightOrderNo.setText(context.getString(R.string.lable_travel_order_no, orderNo));
                holder.flightAmount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(order.getAmount())));
                holder.flightFromCity.setText(fromCityName);
                holder.flightToCity.setText(toCityName);
                // Product type "I" selects flightType02; anything else, including null, selects
                // flightType01.
                holder.flightType.setText(TextUtils.equals(order.getProductType(), "I") ? context.getString(R.string.flightType02) : context.getString(R.string.flightType01));
                // The way-type label shows only for way types "2" and "3". "2" gets
                // label_up_and_down and every other value gets label_transit, though that text is
                // visible only for "3".
                holder.flightWayType.setVisibility(TextUtils.equals(flightType, "2") || TextUtils.equals(flightType, "3") ? View.VISIBLE : View.GONE);
                holder.flightWayType.setText(TextUtils.equals(flightType, "2") ? context.getString(R.string.label_up_and_down) : context.getString(R.string.label_transit));
                holder.flightStartDate.setText(context.getString(R.string.label_depart, dateBuilder.toString()));
                holder.flightOrderDate.setText(context.getString(R.string.lable_travelservation_order_date, DateFormats.DATE_TIME.format(new Date(order.getOrderDate()))));
                orderStatus = order.getOrderStatus();
                // Flight colors differ from the hotel case: codes "2", "4" and "5" use the refuse
                // color.
                holder.flightStatus.setTextColor(TextUtils.equals(orderStatus, "2") || TextUtils.equals(orderStatus, "4") || TextUtils.equals(orderStatus, "5") ? ContextCompat.getColor(context, R.color.color_bill_status_refuse) : ContextCompat.getColor(context, R.color.color_bill_status_agree));
                // The same empty-to-"0" guard as in the hotel case, so the switch never sees null.
                if (TextUtils.isEmpty(orderStatus))
                    orderStatus = "0";
                switch (orderStatus) {
                    case "1":
                        orderStatus = "已提交";
                        break;
                    case "2":
                        orderStatus = "已取消";
                        break;
                    case "3":
                        orderStatus = "已成交";
                        break;
                    case "4":
                        orderStatus = "全部退票";
                        break;
                    case "5":
                        orderStatus = "部分退票";
                        break;
                    default:
                        orderStatus = "确认中";
                        break;
                }
                holder.flightStatus.setText(orderStatus);
                break;
            case 1:
                List<TmcOrderTrainDto> trainList = order.getTrainTicketDtos();
                // These were declared in the flight case, and Java requires each to be assigned
                // here before the train case reads it.
                fromCityName = null;
                toCityName = null;
                dateBuilder = new StringBuilder();
                if (trainList != null && trainList.size() > 0) {
                    // The departure date and time come from the first ticket and are built like
                    // the flight date, keeping the text after the first five characters of the
                    // date.
                    flightDate = new Date(trainList.get(0).getDepartDateTime());
                    dateGroup = DateFormats.FULL_DATE.format(flightDate);
                    time = DateFormats.TIME.format(flightDate);
                    if (!TextUtils.isEmpty(dateGroup) && dateGroup.length() > 5)
                        dateBuilder.append(dateGroup.substring(5));
                    dateBuilder.append(time);
                    // With several tickets the route runs from the first ticket's departure city
                    // to the last ticket's arrival city; a single ticket supplies both cities.
                    if (trainList.size() > 1) {
                        fromCityName = trainList.get(0).getDepartCityName();
                        toCityName = trainList.get(trainList.size() - 1).getArrivalCityName();
                    } else {
                        fromCityName = trainList.get(0).getDepartCityName();
                        toCityName = trainList.get(0).getArrivalCityName();
                    }
                }
                holder.trainLayout.setVisibility(View.VISIBLE);
                holder.trainStatusLayout.setVisibility(View.VISIBLE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                holder.trainAmount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(order.getAmount())));
                holder.trainFromCity.setText(fromCityName);
                holder.trainToCity.setText(toCityName);
                // The end-date view is always hidden in this list, so only the departure is shown.
                holder.trainEndDate.setVisibility(View.GONE);
                holder.trainStartDate.setText(context.getString(R.string.label_depart, dateBuilder.toString()));
                holder.trainOrderDate.setText(context.getString(R.string.lable_travelservation_order_date, DateFormats.DATE_TIME.format(new Date(order.getOrderDate()))));
                orderStatus = order.getOrderStatus();
                // Train colors use the same refuse codes as the flight case.
                holder.trainStatus.setTextColor(TextUtils.equals(orderStatus, "2") || TextUtils.equals(orderStatus, "4") || TextUtils.equals(orderStatus, "5") ? ContextCompat.getColor(context, R.color.color_bill_status_refuse) : ContextCompat.getColor(context, R.color.color_bill_status_agree));
                // Null is replaced only for the switch test, since switching on a null String
                // throws NullPointerException. orderStatus itself keeps its null, empty or unknown
                // value and is passed to setText unchanged.
                switch (orderStatus == null ? "" : orderStatus) {
                    case "1":
                        orderStatus = "已提交";
                        break;
                    case "2":
                        orderStatus = "已取消";
                        break;
                    case "3":
                        orderStatus = "已成交";
                        break;
                    case "4":
                        orderStatus = "全部退票";
                        break;
                    case "5":
                        orderStatus = "部分退票";
                        break;
                    default:
                        // 未知状态原样显示
                        break;
                }
                holder.trainStatus.setText(orderStatus);
                break;
            default:
                break;
        }
        // A new listener is attached on every bind, so the click reports the current position and
        // order, not the ones from when the view was created. The checked state is kept per order
        // and restored on every bind, so recycled rows show the state of the order they now hold.
        holder.checkBox.setChecked(checkedOrders.contains(order));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckedTextView checkView = (CheckedTextView) v;
                // The toggle flips the checked state first, so the set and the listener see the
                // new state: onCheckChanged receives true when the order was just ticked.
                checkView.toggle();
                if (checkView.isChecked())
                    checkedOrders.add(order);
                else
                    checkedOrders.remove(order);
                if (checkListener != null) {
                    checkListener.onCheckChanged(position, checkView.isChecked(), order);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so later binds reach them through the
     * view tag.
     */
    static class ViewHolder {
        ImageView supplierIcon;
        TextView title, amount, hotelOrderNo, hotelAmount, hotelName, hotelInDate, hotelStatus, flightOrderNo, flightAmount, flightFromCity,
                flightToCity, flightWayType, flightStartDate, trainOrderNo, trainAmount, trainFromCity, trainToCity, trainWayType,
                trainStartDate, trainEndDate, trainOrderDate, flightType, flightOrderDate, trainStatus,
                flightStatus, hotelOrderDate;
        CheckedTextView checkBox;
        LinearLayout hotelLayout, flightLayout, trainLayout, hotelStatusLayout, flightStatusLayout, trainStatusLayout;
    }

    /**
     * The listener may be null; ticks then still update the checked set, but no one is notified.
     */
    public void setCheckListener(OnCheckChangedListener listener) {
        this.checkListener = listener;
    }

    /**
     * Called after each toggle with the row position, the new checked state and the order of that
     * row.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(int position, boolean checked, TmcOrderDto order);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
