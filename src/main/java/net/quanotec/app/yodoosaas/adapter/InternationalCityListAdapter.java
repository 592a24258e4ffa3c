/*
 * Shows international cities in an ArrayAdapter, one name per row from the city item layout, with
 * a divider under every row but the last.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.InternationalCity;

/**
 * Plain list of international cities found by a name or pinyin search.
 */
public class InternationalCityListAdapter extends ArrayAdapter<InternationalCity> {

    public InternationalCityListAdapter(Context context) {
        // The resource id given here is never used, since getView inflates its own layout and does
        // not call the parent's.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_international_city, null);
            holder = new CityViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        InternationalCity city = getItem(position);
        holder.name.setText(city.getName());
        // Example: with 5 cities only position 4 hides its divider.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class CityViewHolder {
        TextView name;
        View line;
    }
}
