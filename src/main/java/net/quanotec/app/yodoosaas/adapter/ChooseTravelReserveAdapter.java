/*
 * Backs a multi-choice list of travel reservations, keeping one boolean per row in checkedStates
 * alongside the list data. addAll rebuilds that array and fills it from selectedIds, the ids
 * chosen last time, so earlier choices reappear after loading. setSelectedIds applies new ids at
 * once only when the array already matches the item count. Tapping a row flips its flag and
 * selectAll sets every flag; callers read the result by position through getCheckedStates. Each
 * row shows a type icon, the start time, a route and a name view that is visible only for
 * reservations beyond standard.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.controller.TravelIconController;
import net.quanotec.app.yodoosaas.entity.TravelReserve;

public class ChooseTravelReserveAdapter extends ArrayAdapter<TravelReserve> {

    /**
     * Indexed like the adapter's items and null until the first addAll. Each addAll replaces it
     * with a new array sized to the new count, so earlier toggles are discarded.
     */
    private boolean[] checkedStates;
    /**
     * 上次选中的项目
     */
    private List<String> selectedIds = new ArrayList<>();

    public ChooseTravelReserveAdapter(Context context) {
        super(context, 1);
    }

    public void selectAll() {
        // There is nothing to select before data has been loaded.
        if (checkedStates == null) {
            return;
        }

        int count = checkedStates.length;
        for (int i = 0; i < count; i++) {
            checkedStates[i] = true;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, not a copy, so changes made through it appear on the next
     * redraw. It is null before the first addAll.
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    /**
     * 设置上次选中的项目。
     *
     * @param selectedIds 选中的项目Id
     */
    public void setSelectedIds(List<String> selectedIds) {
        // The caller's ids are copied into the adapter's own list, so later changes to the
        // caller's list do not affect it; null clears the selection.
        this.selectedIds.clear();

        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }

        int count = getCount();
        // Applied now only when the array covers every item. Otherwise the ids are kept and
        // applied by the next addAll.
        if (checkedStates != null && checkedStates.length == count) {
            refreshCheckedStates();
        }
    }

    @Override
    public void addAll(Collection<? extends TravelReserve> collection) {
        setNotifyOnChange(false);
        super.addAll(collection);

        // The new array starts all false and is sized after adding, so it covers both old and new
        // items.
        checkedStates = new boolean[getCount()];

        refreshCheckedStates();
    }

    // 根据上次选中的项目更新选中状态。
    private void refreshCheckedStates() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            TravelReserve data = getItem(i);
            String tbId = data.getId();
            // A row is checked exactly when its id is among the remembered ids, which overwrites
            // any manual toggles. Example: ids [a, c] over items a, b, c gives true, false, true.
            checkedStates[i] = selectedIds.contains(tbId);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReserveViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_travel_reserve, null);

            holder = new ReserveViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.routeText = (TextView) convertView.findViewById(R.id.tv_route);
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R
                    .id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ReserveViewHolder) convertView.getTag();
        }

        // Both dividers are reset on every bind because recycled rows keep their old visibility.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        TravelReserve data = getItem(position);
        TravelIconController controller = TravelIconController.getInstance();
        holder.icon.setImageResource(controller.getIconRes(data.getTbType()));
        holder.timeText.setText(DateFormats.DATE_TIME_FORMAT.format(data.getStartTime()));
        String startCity = data.getStartCity();
        String toCity = data.getToCity();
        // With a start city the route uses the city-to-city string with both cities; without one,
        // only the destination city is shown.
        if (!TextUtils.isEmpty(startCity)) {
            holder.routeText.setText(getContext().getString(R.string.lable_city_to_city,
                    startCity, toCity));
        } else {
            holder.routeText.setText(toCity);
        }
        // The number field is hidden on every row of this list.
        holder.numberText.setVisibility(View.GONE);
        holder.nameText.setVisibility(data.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
        // Guarded because getView can run before addAll creates the array, or while the array is
        // shorter than the item list. Such rows draw unchecked.
        holder.checkBox.setChecked(checkedStates != null && checkedStates.length > position &&
                checkedStates[position]);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this row's flag. The array must already exist and cover this
                // position.
                checkedStates[position] = !checkedStates[position];
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ReserveViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView timeText;
        TextView nameText;
        TextView routeText;
        TextView numberText;
        CheckedTextView checkBox;
    }
}
