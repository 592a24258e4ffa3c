/*
 * Binds a list in which, unless it is filtered, the first cachedCount rows are common cities
 * grouped under one history header and the rest are sorted cities under letter headers.
 * firstSortedPosition marks where the sorted part begins. getView and getPositionForSection both
 * start from it, so a letter index never jumps into the cached block.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.CitySortModel;

/**
 * Domestic cities sorted by pinyin initial, with a letter header opening each section. The first
 * cachedCount rows are the cached common cities and sit under their own header.
 */
public class CitySortAdapter extends BaseAdapter {

    private Context context;
    private List<CitySortModel> cities;
    /**
     * Does not redraw on its own; the count takes effect on the next bind.
     */
    private int cachedCount;
    /** A filtered list holds no cached rows. */
    private boolean filtered;

    public CitySortAdapter(Context context, List<CitySortModel> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setCachedCount(int cachedCount) {
        this.cachedCount = cachedCount;
    }

    public void updateListView(boolean filtered, List<CitySortModel> cities) {
        this.filtered = filtered;
        this.cities = cities;
        notifyDataSetChanged();
    }

    private int firstSortedPosition() {
        // Capped at the list size, so a list shorter than cachedCount is made up only of cached
        // rows.
        return filtered ? 0 : Math.min(cachedCount, cities.size());
    }

    private static String sectionOf(CitySortModel city) {
        String head = city.getSpellHead();
        // Cities without a spell head go under "#". Otherwise the section is the first letter
        // uppercased, so "beijing" falls under "B".
        return TextUtils.isEmpty(head) ? "#" : head.substring(0, 1).toUpperCase();
    }

    /** Position of the first city under this letter, or -1 when no city has it. */
    public int getPositionForSection(char section) {
        String letter = String.valueOf(section).toUpperCase();
        // A linear scan, so the first match marks the section's start only because the sorted rows
        // are ordered by letter.
        for (int i = firstSortedPosition(), count = cities.size(); i < count; i++) {
            if (sectionOf(cities.get(i)).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public CitySortModel getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_city_sort, null);
            holder = new CityHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }

        CitySortModel city = getItem(position);
        int first = firstSortedPosition();
        if (position < first) {
            // Cached common cities: one header above the block.
            holder.letter.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.letter.setText(R.string.lable_history_city);
        } else {
            String section = sectionOf(city);
            // Example: with three cached rows, row 3 always opens a section, and row 4 shows a
            // header only if its letter differs from row 3's.
            boolean opensSection = position == first || !section.equals(sectionOf(getItem(position - 1)));
            holder.letter.setVisibility(opensSection ? View.VISIBLE : View.GONE);
            holder.letter.setText(section);
        }
        holder.name.setText(city.getName());
        return convertView;
    }

    static class CityHolder {
        TextView letter;
        TextView name;
    }
}
