/*
 * Shows one row per Budget with its project name, its amount formatted through DateFormats.amount
 * and its currency text. Rows are inflated once, and recycled views reuse their holder taken from
 * the view tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Budget;

public class TravelBudgetAdapter extends ArrayAdapter<Budget> {

    public TravelBudgetAdapter(Context context) {
        // The overridden getView inflates its own layout and never calls super, so this resource
        // id is not used for rows.
        super(context, 1);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelBudgetHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_budget, null);
            holder = new TravelBudgetHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
            convertView.setTag(holder);
        } else {
           holder = (TravelBudgetHolder) convertView.getTag();
        }
        Budget budget = getItem(position);
        holder.name.setText(budget.getBillProject());
        // The amount always goes through the shared amount formatter, and the currency is shown as
        // stored, whatever its code.
        holder.amount.setText(DateFormats.amount.format(budget.getAmount()));
        holder.cny.setText(budget.getCurrency());
        return convertView;
    }


    /**
     * Child views found once at inflation and reused on every later bind.
     */
    static class TravelBudgetHolder {
        TextView name;
        TextView cny;
        TextView amount;
    }

}
