/*
 * Binds travel reservation entries into rows with a type icon, a formatted start time, an
 * over-standard marker and a route line. The entry's type code goes to the shared
 * TravelIconController instance, which supplies both the icon and the type name that begins the
 * route. Each row is inflated once and reused through a ViewHolder stored as its tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.controller.TravelIconController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.TravelReserve;

public class TravelReservationAdapter extends ArrayAdapter<TravelReserve> {

    public TravelReservationAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_reservation, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.route = (TextView) convertView.findViewById(R.id.tv_route);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TravelReserve info = getItem(position);

        int type = info.getTbType();

        // The same controller instance maps the type code to both the icon resource and the
        // display name.
        TravelIconController controller = TravelIconController.getInstance();
        holder.icon.setImageResource(controller.getIconRes(type));


        holder.time.setText(DateFormats.DATE_TIME.format(info.getStartTime()));

        // The marker appears only for entries flagged by isIfBeyondStandard. Hiding it otherwise
        // also resets recycled rows.
        holder.name.setVisibility(info.isIfBeyondStandard() ? View.VISIBLE : View.GONE);


        // The route is built by appending to the type name. With a start city it reads Name-A->B;
        // with an empty start city it reads only Name-B.
        holder.route.setText(controller.getTypeName(type));
        holder.route.append("-");

        String onCity = info.getStartCity();
        String endCity = info.getToCity();
        if (!TextUtils.isEmpty(onCity)) {
            holder.route.append(onCity);
            holder.route.append("->");
            holder.route.append(endCity);
        } else {
            holder.route.append(endCity);
        }

        // The number view is hidden on every bind, whatever the entry holds.
        holder.number.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;

        TextView time;
        TextView name;
        TextView route;
        TextView number;
    }
}
