/*
 * Renders travel orders as list rows joined by connector lines, with the layout chosen by order
 * type: 1 for train, 2 for flight and 3 for hotel. Train and flight rows show a departure time and
 * start and end cities taken from their segment lists. Hotel rows show the hotel name and check-in
 * time instead. Every time string is built the same way: the monthDay format with its first five
 * characters dropped, followed by the time format, then placed into a string resource. Orders are
 * added through ArrayAdapter methods, and other order types change nothing beyond the connector
 * lines.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.TmcOrderDto;
import net.quanotec.app.yodoosaas.entity.TmcOrderFlightDto;
import net.quanotec.app.yodoosaas.entity.TmcOrderTrainDto;

public class WorkTravelAdapter extends ArrayAdapter<TmcOrderDto> {

    private Context context;

    public WorkTravelAdapter(Context context) {
        // getView inflates its own layout, so the resource id passed to ArrayAdapter is not used
        // for rows.
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkTravelViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_work_travel_order_adapter, null);
            holder = new WorkTravelViewHolder();
            // Setting the tag before the holder is filled still works, because the tag holds the
            // same holder object that the lines below fill in.
            convertView.setTag(holder);
            holder.topLine = (ImageView) convertView.findViewById(R.id.view_top_line);
            holder.lastLine = (ImageView) convertView.findViewById(R.id.img_last_line);
            holder.ticketType = (ImageView) convertView.findViewById(R.id.img_ticket_type);
            holder.startTime = (TextView) convertView.findViewById(R.id.tv_travel_start_time);
            holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.hotelLayout = (LinearLayout) convertView.findViewById(R.id.lay_unhotel);
            holder.startCity = (TextView) convertView.findViewById(R.id.tv_order_start_city);
            holder.endCity = (TextView) convertView.findViewById(R.id.tv_order_end_tocity);
            holder.travelTicketType = (ImageView) convertView.findViewById(R.id.img_travel_ticket_type);
        } else {
            holder = (WorkTravelViewHolder) convertView.getTag();
        }

        String startCity = null;
        String endCity = null;
        StringBuilder time;

        TmcOrderDto order = getItem(position);
        // INVISIBLE rather than GONE keeps the connector's space, so the first row has no line
        // above and the last none below while all rows stay aligned.
        holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.lastLine.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        switch (order.getOrderType()) {
        case 1:// 火车票
            holder.ticketType.setImageResource(R.drawable.z_crec_order_train);
            holder.travelTicketType.setImageResource(R.drawable.z_crec_travel_order_train);
            holder.hotelLayout.setVisibility(View.VISIBLE);
            holder.hotelName.setVisibility(View.GONE);
            List<TmcOrderTrainDto> orderTrainDtos = order.getTrainTicketDtos();
            time = new StringBuilder();
            long departTime;
            Date trainTime;
            String trainStartDate;
            String trainDepartTime;
            // With no train segments, time stays empty and both cities stay null, yet the depart
            // label is still set.
            if (orderTrainDtos != null && orderTrainDtos.size() > 0) {
                TmcOrderTrainDto tmcOrderTrainDto = orderTrainDtos.get(0);
                departTime = tmcOrderTrainDto.getDepartDateTime();
                trainTime = new Date(departTime);
                trainStartDate = DateFormats.monthDay.format(trainTime);
                trainDepartTime = DateFormats.time.format(trainTime);
                // The month-day text contributes only what follows its fifth character, and a
                // string of five or fewer characters adds nothing; the time text follows directly.
                if (!TextUtils.isEmpty(trainStartDate) && trainStartDate.length() > 5) {
                    time.append(trainStartDate.substring(5));
                }
                time.append(trainDepartTime);
                // With several segments the route runs from the first segment's departure city to
                // the last segment's arrival city, while the departure time always comes from the
                // first segment.
                if (orderTrainDtos.size() > 1) {
                    startCity = tmcOrderTrainDto.getDepartCityName();
                    endCity = orderTrainDtos.get(orderTrainDtos.size() - 1).getArrivalCityName();
                } else {
                    startCity = tmcOrderTrainDto.getDepartCityName();
                    endCity = tmcOrderTrainDto.getArrivalCityName();
                }
            }
            holder.startTime.setText(context.getString(R.string.label_depart, time.toString()));
            holder.startCity.setText(startCity);
            holder.endCity.setText(endCity);
            break;
        case 2:// 机票
            holder.ticketType.setImageResource(R.drawable.z_crec_order_flight);
            holder.travelTicketType.setImageResource(R.drawable.z_crec_travel_order_flight);
            holder.hotelLayout.setVisibility(View.VISIBLE);
            holder.hotelName.setVisibility(View.GONE);
            String flightWay = order.getFlightWay();
            List<TmcOrderFlightDto> flightDtos = order.getFlightDtos();
            time = new StringBuilder();
            if (flightDtos != null && flightDtos.size() > 0) {
                // departTime is declared in the train case, and all cases of a switch share one
                // scope, so it must be assigned here before use.
                departTime = 0L;
                // For flightWay "3", the segment with sequence 0 gives the start city and
                // departure time, and the segment whose sequence equals the list size minus one
                // gives the end city. Example: three segments need sequences 0 and 2; when neither matches,
                // that city stays null and the departure time stays 0.
                if (TextUtils.equals(flightWay, "3")) {
                    for (TmcOrderFlightDto dto : flightDtos) {
                        if (dto.getSequence() == 0) {
                            startCity = dto.getDepartCityName();
                            departTime = dto.getTakeoffTime();
                        } else if (dto.getSequence() == flightDtos.size() - 1) {
                            endCity = dto.getArriveCityName();
                        }
                    }
                } else {
                    // For any other flightWay only the first segment is read, for cities and
                    // take-off time alike.
                    TmcOrderFlightDto flightDto = flightDtos.get(0);
                    startCity = flightDto.getDepartCityName();
                    endCity = flightDto.getArriveCityName();
                    departTime = flightDto.getTakeoffTime();
                }
                // If flightWay is "3" and no segment has sequence 0, departTime stays 0 and the
                // shown time is formatted from Date(0).
                Date flighttime = new Date(departTime);
                String startDate = DateFormats.monthDay.format(flighttime);// 起飞时间
                String flightTime = DateFormats.time.format(flighttime);
                if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
                    time.append(startDate.substring(5));
                }
                time.append(flightTime);
            }
            holder.startCity.setText(startCity);
            holder.endCity.setText(endCity);
            holder.startTime.setText(context.getString(R.string.label_depart, time.toString()));
            break;
        case 3:// 酒店
            holder.ticketType.setImageResource(R.drawable.z_crec_order_hotel);
            // Hotel rows swap the city layout for the hotel name line, the reverse of the train
            // and flight cases.
            holder.hotelLayout.setVisibility(View.GONE);
            holder.hotelName.setVisibility(View.VISIBLE);
            holder.hotelName.setText(order.getHotelName());
            time = new StringBuilder();
            // The check-in time comes from the order's start time in milliseconds and is formatted
            // just like the departure times.
            Date indate = new Date(order.getStartTime());
            String indateDate = DateFormats.monthDay.format(indate);// 入住时间
            String indateTime = DateFormats.time.format(indate);
            if (!TextUtils.isEmpty(indateDate) && indateDate.length() > 5) {
                time.append(indateDate.substring(5));
            }
            time.append(indateTime);
            String indatestr = context.getString(R.string.lable_adapter_hotel_indate, time);
            holder.startTime.setText(indatestr);
            break;
        default:
            break;
        }
        return convertView;
    }

    static class WorkTravelViewHolder {

        ImageView topLine;

        ImageView lastLine;

        ImageView ticketType;

        ImageView travelTicketType;

        TextView startTime;

        LinearLayout hotelLayout;

        TextView hotelName;

        TextView startCity;

        TextView endCity;

    }
}
