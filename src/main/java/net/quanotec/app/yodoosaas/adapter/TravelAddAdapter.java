/*
 * Renders each NewTravelBookDTO as a numbered trip segment row. A row holds the departure and
 * destination cities, the start and end times, a hotel-stay marker, an international marker and a
 * transport-type label. Items enter through the usual ArrayAdapter add methods, and getView does
 * all the formatting. travelTypeText turns the integer trip type into display text.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;

public class TravelAddAdapter extends ArrayAdapter<NewTravelBookDTO> {

    /**
     * Used for getString lookups; it is the same context that was handed to the superclass.
     */
    private Context context;

    public TravelAddAdapter(Context context) {
        // getView never calls super.getView, so this resource id plays no part in row creation.
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelAddHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_add, null);
            holder = new TravelAddHolder();
            holder.travelNum = (TextView) convertView.findViewById(R.id.tv_travel_num);
            holder.isStay = (TextView) convertView.findViewById(R.id.tv_travel_isstay);
            holder.departureCity = (TextView) convertView.findViewById(R.id.tv_departure_city);
            holder.toCity = (TextView) convertView.findViewById(R.id.tv_to_city);
            holder.departureTime = (TextView) convertView.findViewById(R.id.tv_departure_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.travelType = (TextView) convertView.findViewById(R.id.tv_travel_type);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_travel_remark);
            // Padding is cleared once at inflation, and recycled views keep it.
            holder.remark.setPadding(0, 0, 0, 0);
            holder.method = (TextView) convertView.findViewById(R.id.tv_travel_method);
            convertView.setTag(holder);
        } else {
            holder = (TravelAddHolder) convertView.getTag();
        }
        NewTravelBookDTO bookDTO = getItem(position);
        // The number is one-based: the row at position 2 shows 3 in the label.
        holder.travelNum.setText(context.getString(R.string.lable_adapter_travel_num, String.valueOf(position + 1)));
        holder.isStay.setVisibility(bookDTO.isHotelBooking() ? View.VISIBLE : View.GONE);
        holder.departureCity.setText(bookDTO.getStartCity());
        holder.toCity.setText(bookDTO.getToCity());
        // Start and end times are epoch milliseconds, wrapped in Date and formatted with the
        // BillStatus pattern.
        holder.departureTime.setText(DateFormats.BillStatus.format(new Date(bookDTO.getStartTime())));
        holder.endTime.setText(DateFormats.BillStatus.format(new Date(bookDTO.getEndTime())));
        // A flag equal to "I" sets the international text and shows the view. Any other value,
        // including null, sets the domestic text but hides the view, so that text is never
        // visible.
        holder.method.setText(TextUtils.equals(bookDTO.getGlobalFlag(), "I") ? context.getString(R.string.lable_international) : context.getString(R.string.lable_china));
        holder.method.setVisibility(TextUtils.equals(bookDTO.getGlobalFlag(), "I") ? View.VISIBLE : View.GONE);
        int tbType = bookDTO.getTbType();
        holder.travelType.setText(travelTypeText(tbType));
        holder.remark.setText(bookDTO.getRemark());
        return convertView;
    }

    /**
     * Codes 1 to 4 map to single labels, and codes 5 to 7 join labels with slashes. For example, 7
     * gives train, flight and other joined as "a/b/c". Any other code returns null, which leaves
     * the type view blank.
     */
    private String travelTypeText(int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.lable_travel_train);
            case 2:
                return context.getString(R.string.lable_travel_fly);
            case 3:
                return context.getString(R.string.lable_travel_flight_train);
            case 4:
                return context.getString(R.string.lable_other);
            case 5:
                return String.format("%1$s/%2$s", context.getString(R.string.lable_travel_train), context.getString(R.string.lable_other));
            case 6:
                return String.format("%1$s/%2$s", context.getString(R.string.lable_travel_fly), context.getString(R.string.lable_other));
            case 7:
                return String.format("%1$s/%2$s/%3$s", context.getString(R.string.lable_travel_train), context.getString(R.string.lable_travel_fly), context.getString(R.string.lable_other));
            default:
                break;
        }
        return null;
    }


    /**
     * Cached child views of one row, kept as the root view's tag.
     */
    static class TravelAddHolder {
        TextView travelNum;
        TextView isStay;
        TextView departureCity;
        TextView toCity;
        TextView departureTime;
        TextView endTime;
        TextView travelType;
        TextView remark;
        TextView method;
    }

}
