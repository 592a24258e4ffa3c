/*
 * Shows saved addresses as rows of company, city and detail address, reusing inflated rows through
 * a holder kept in each view's tag. Items are supplied through ArrayAdapter's own add methods,
 * since the constructor starts empty.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.ServerAddress;

/**
 * Common addresses saved on the server: company, city and street address.
 */
public class ServerAddressAdapter extends ArrayAdapter<ServerAddress> {

    public ServerAddressAdapter(Context context) {
        // The 1 is only the resource id ArrayAdapter requires; getView inflates its own row layout
        // instead.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // A holder is created once per inflated row, so recycled rows skip the three view lookups.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_server_address, null);
            holder = new AddressViewHolder();
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        ServerAddress address = getItem(position);
        holder.company.setText(address.getCompany());
        holder.city.setText(address.getCity());
        // The third line shows the detail address, the street-level part of the entry.
        holder.address.setText(address.getDetailAddress());
        return convertView;
    }

    static class AddressViewHolder {
        TextView company, city, address;
    }
}
