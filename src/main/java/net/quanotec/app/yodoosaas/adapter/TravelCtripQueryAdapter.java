/*
 * Lists TicketBean orders and picks one of three detail layouts by ticket type: 1 for train, 2 for
 * flight and 3 for hotel. Every row gets a summary title made from the order fields and an amount
 * line. Start and end dates are formatted and trimmed to their tail. The switch then shows the
 * chosen layout and fills it, and hides the other two.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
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

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.TicketBean;

public class TravelCtripQueryAdapter extends ArrayAdapter<TicketBean> {

    private Context context;

    public TravelCtripQueryAdapter( Context context) {
        // getView never calls super.getView, so this -1 resource id is not used to build rows.
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelCtripHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new TravelCtripHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);
            holder.supplierIcon = (ImageView) convertView.findViewById(R.id.iv_title_supplier);
            holder.hotelLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_hotel);
            holder.hotelOrderNo = (TextView) convertView.findViewById(R.id.tv_hotel_orderno);
            holder.hotelAmount = (TextView) convertView.findViewById(R.id.tv_hotel_amount);
            holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.hotelInDate = (TextView) convertView.findViewById(R.id.tv_hotel_indate);
            holder.flightLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_flight);
            holder.flightOrderNo = (TextView) convertView.findViewById(R.id.tv_flight_orderno);
            holder.flightAmount = (TextView) convertView.findViewById(R.id.tv_flight_amount);
            holder.flightFromCity = (TextView) convertView.findViewById(R.id.tv_flight_formcity);
            holder.flightToCity = (TextView) convertView.findViewById(R.id.tv_flight_tocity);
            holder.flightStartDate = (TextView) convertView.findViewById(R.id.tv_flight_startdate);
            holder.flightType = (TextView) convertView.findViewById(R.id.tv_flight_type);
            holder.trainLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_train);
            holder.trainOrderNo = (TextView) convertView.findViewById(R.id.tv_train_orderno);
            holder.trainAmount = (TextView) convertView.findViewById(R.id.tv_train_amount);
            holder.trainFromCity = (TextView) convertView.findViewById(R.id.tv_train_formcity);
            holder.trainToCity = (TextView) convertView.findViewById(R.id.tv_train_tocity);
            holder.trainStartDate = (TextView) convertView.findViewById(R.id.tv_train_startdate);
            holder.trainEndDate = (TextView) convertView.findViewById(R.id.tv_train_enddate);
            convertView.setTag(holder);
        } else {
            holder = (TravelCtripHolder) convertView.getTag();
        }
        // Reset on every bind so that a recycled hotel row does not keep its hotel block. For a
        // ticket type outside 1 to 3, the train and flight layouts keep the visibility from their
        // last use.
        holder.checkbox.setVisibility(View.GONE);
        holder.hotelLayout.setVisibility(View.GONE);
        TicketBean ctripResponse = getItem(position);
        holder.amount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(ctripResponse.getAmount())));
        String orderName = ctripResponse.getOrderName();
        String levelName = ctripResponse.getLevelName();

        // The room and breakfast strings are built for every row but used only for hotels; any
        // breakfast value above zero counts as included.
        String room = context.getString(R.string.label_hotel_roomnum, String.valueOf(ctripResponse.getRoomNum()));
        String isBreak = ctripResponse.getBreakfast() > 0 ? context.getString(R.string.label_yes_breakfast) : context.getString(R.string.label_un_breakfast);
        double discount = ctripResponse.getDiscount();

        // A hotel title is "room | breakfast". Other titles are the order name, then the level
        // name if not empty, then the discount if above zero, all joined by " | ". For example,
        // name A, empty level and discount 0.8 give "A | " plus the discount text for 0.8.
        StringBuilder b = new StringBuilder();
        if(ctripResponse.getTicketType() == 3) { // 酒店
            b.append(room);
            b.append(" | ");
            b.append(isBreak);
        }else {
            b.append(orderName);
            if (!TextUtils.isEmpty(levelName)) {
                b.append(" | ");
                b.append(levelName);
            }
            if(discount > 0) {
                b.append(" | ");
                b.append(context.getString(R.string.value_discount, String.valueOf(discount)));
            }
        }
        holder.title.setText(b.toString());


        Date startDate = new Date(ctripResponse.getStartDate());
        String fromDate = DateFormats.shortDate.format(startDate);
        String toDate = DateFormats.shortDate.format(new Date(ctripResponse.getEndDate()));
        // Only strings longer than five characters are trimmed, dropping the first five. A
        // ten-character date keeps its last five characters, and shorter ones stay whole.
        if(!TextUtils.isEmpty(fromDate) && fromDate.length() > 5) {
            fromDate = fromDate.substring(5);
        }
        if(!TextUtils.isEmpty(toDate) && toDate.length() > 5) {
            toDate = toDate.substring(5);
        }

        switch (ctripResponse.getTicketType()) {
            case 1://火车
                holder.trainLayout.setVisibility(View.VISIBLE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                holder.trainFromCity.setText(ctripResponse.getStartPortName());
                holder.trainToCity.setText(ctripResponse.getEndPortName());
                holder.trainStartDate.setText(fromDate);
                holder.trainEndDate.setText(toDate);
                break;
            case 2://机票
                holder.flightLayout.setVisibility(View.VISIBLE);
                holder.trainLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                // The flight rows use the city fields rather than the port names, and no dates are
                // written into the flight layout.
                holder.flightFromCity.setText(ctripResponse.getCity());
                holder.flightToCity.setText(ctripResponse.getToCity());

                break;
            case 3://酒店
                holder.trainLayout.setVisibility(View.GONE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.VISIBLE);
                holder.hotelName.setText(ctripResponse.getOrderName());
                // The check-in date uses the full BillStatus format of the start date, not the
                // trimmed short date.
                String time = context.getString(R.string.lable_adapter_hotel_indate, DateFormats.BillStatus.format(startDate));
                holder.hotelInDate.setText(time);
                break;
        }

        return convertView;
    }


    /**
     * Views for all three detail layouts plus the shared title, amount, checkbox and supplier
     * icon, looked up once per inflated row.
     */
    static class TravelCtripHolder {
        TextView title;
        TextView amount;
        CheckedTextView checkbox;
        ImageView supplierIcon;

        LinearLayout hotelLayout;
        TextView hotelOrderNo;
        TextView hotelAmount;
        TextView hotelName;
        TextView hotelInDate;

        LinearLayout flightLayout;
        TextView flightOrderNo;
        TextView flightAmount;
        TextView flightFromCity;
        TextView flightToCity;
        TextView flightStartDate;
        TextView flightType;

        LinearLayout trainLayout;
        TextView trainOrderNo;
        TextView trainAmount;
        TextView trainFromCity;
        TextView trainStartDate;
        TextView trainToCity;
        TextView trainEndDate;

    }

}
