/*
 * Supplies check-box rows for choosing expense records, each showing a category icon, created
 * time, currency, name, amount, standard text and an optional source icon. Checked rows live in a
 * position-indexed boolean array that addAll rebuilds from a list of selected ids. setSelectedIds
 * re-marks rows only when the array already matches the item count; otherwise the marks wait for
 * the next addAll. Before a row is filled, a temporary travel id is copied onto its item from any
 * travel record with the same id. Taps toggle one row, checkAll checks every row, and callers read
 * the array through getCheckedStates.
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
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class ChooseExpensesAdapter extends ArrayAdapter<ExpensesList> {

    /**
     * Stays null until the first addAll.
     */
    private boolean[] checkedStates;
    /**
     * The adapter's own copy of the ids to pre-check; it is kept across item loads.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Records whose temporary travel ids are copied onto items with a matching id when rows are
     * drawn.
     */
    private List<ExpensesList> travelRecords = new ArrayList<ExpensesList>();
    private Context context;

    static class ExpensesHolder {
        ImageView icon;
        View topLine;
        View bottomLine;
        TextView time;
        TextView currency;
        TextView name;
        TextView amount;
        TextView exceedStandard;
        CheckedTextView checkBox;
        ImageView resourceIcon;
    }

    public ChooseExpensesAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    public void setSelectedIds(List<Integer> ids) {
        selectedIds.clear();
        // A null list simply leaves no id selected.
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        int count = getCount();
        // When the array is missing or sized for an older item count, marking is deferred to
        // addAll.
        if (checkedStates != null && checkedStates.length == count) {
            syncChecked();
        }
    }

    @Override
    public void addAll(Collection<? extends ExpensesList> collection) {
        // Stops the automatic redraw so the list is drawn once, in syncChecked, after the array is
        // resized. That notifyDataSetChanged call turns automatic notification back on.
        setNotifyOnChange(false);
        super.addAll(collection);
        // The new array covers every item and starts all false, so earlier taps are dropped and
        // the flags come only from selectedIds.
        checkedStates = new boolean[getCount()];
        syncChecked();
    }

    public void checkAll() {
        if (checkedStates == null) {
            return;
        }
        for (int i = 0; i < checkedStates.length; i++) {
            checkedStates[i] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live array rather than a copy.
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExpensesHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_expenses, null);
            holder = new ExpensesHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.currency = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
            holder.exceedStandard = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
            holder.resourceIcon = (ImageView) convertView.findViewById(R.id.iv_choose_expenses_resource);
            convertView.setTag(holder);
        } else {
            holder = (ExpensesHolder) convertView.getTag();
        }

        holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        boolean last = position == getCount() - 1;
        holder.bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);

        ExpensesList expenses = getItem(position);
        if (travelRecords.size() > 0) {
            for (ExpensesList e : travelRecords) {
                // Matching is by int id, and a match writes onto the adapter's own item, so the
                // change lasts beyond this draw. If several records share the id, the last one
                // wins.
                if(expenses.getId() == e.getId()){
                    expenses.setTempTravelid(e.getTempTravelid());
                }
            }
        }

        int saveStatus = expenses.getSaveStatus();
        CostCate cate = CostCateController.getInstance(getContext()).getCate(expenses.getTempType());
        String tempName = expenses.getTempName();
        // Falls back to the category name when the item's own name is null or empty.
        tempName = TextUtils.isEmpty(tempName) ? cate.getName() : tempName;
        holder.icon.setImageResource(cate.getDrawableTop());
        holder.time.setText(DateFormats.dateFormat.format(new Date(expenses.getCreatedOn())));
        holder.currency.setText(expenses.getCurrencyCode());
        holder.name.setText(tempName);
        // The name is marked selected only when the save status is 1.
        holder.name.setSelected(saveStatus == 1);
        holder.amount.setText(DateFormats.textFormat.format(expenses.getAmount()));
        holder.exceedStandard.setText(expenses.getStandard());
        holder.amount.setTextColor(context.getResources().getColor(R.color.def_blue));
        // A null or too-short array makes the row show as unchecked.
        holder.checkBox.setChecked(checkedStates == null || checkedStates.length <= position ? false : checkedStates[position]);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this row, so several rows can be checked at once.
                checkedStates[position] = !checkedStates[position];
                notifyDataSetChanged();
            }
        });
        int iconRes = DitchIconMapper.getIconRes(expenses.getDitchType());
        // A positive resource id shows the source icon. Zero or less hides it, so a recycled row
        // does not keep an old icon.
        if (iconRes > 0) {
            holder.resourceIcon.setVisibility(View.VISIBLE);
            holder.resourceIcon.setImageResource(iconRes);
        } else {
            holder.resourceIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void syncChecked() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ExpensesList item = getItem(i);
            int id = item.getId();
            // The int id is boxed to Integer and contains compares by value, so, for example, id
            // 42 matches a stored 42.
            checkedStates[i] = selectedIds.contains(id) ? true : false;
        }
        notifyDataSetChanged();
    }

    public void setTravelRecords(List<ExpensesList> travelRecords) {
        // Stores the given list itself, not a copy, so later changes made by the caller affect
        // rows drawn afterwards.
        this.travelRecords = travelRecords;
    }
}
