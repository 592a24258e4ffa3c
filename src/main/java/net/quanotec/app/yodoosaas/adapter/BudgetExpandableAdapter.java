/*
 * Backs an expandable list of a bill's budget. Each FormatCostBudget is a header with a currency
 * code and an amount, and each CostBudget under it is a line with project, amount and currency.
 * setData, or its alias setBudgets, copies the given groups into the adapter's own list and
 * refreshes, and positions serve as ids. Headers and lines reuse recycled views through holders
 * kept in the view tag, and lines cannot be selected.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;

/**
 * Budget of an application bill: a header per currency (FormatCostBudget) with its budget lines.
 */
public class BudgetExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The adapter's own copy of the groups. It is never null, so the counts work before any data
     * arrives.
     */
    private List<FormatCostBudget> budgets = new ArrayList<FormatCostBudget>();

    public BudgetExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FormatCostBudget> budgets) {
        this.budgets.clear();
        // Null empties the list instead of failing.
        if (budgets != null) {
            this.budgets.addAll(budgets);
        }
        notifyDataSetChanged();
    }

    public void setBudgets(List<FormatCostBudget> budgets) {
        // Forwards to setData, so both names behave the same.
        setData(budgets);
    }

    @Override
    public int getGroupCount() {
        return budgets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CostBudget> lines = budgets.get(groupPosition).getCostBudgets();
        // A header whose line list is null shows with no lines below it.
        return lines == null ? 0 : lines.size();
    }

    @Override
    public FormatCostBudget getGroup(int groupPosition) {
        return budgets.get(groupPosition);
    }

    @Override
    public CostBudget getChild(int groupPosition, int childPosition) {
        return budgets.get(groupPosition).getCostBudgets().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_budget_group, null);
            holder = new GroupHolder();
            holder.currency = (TextView) convertView.findViewById(R.id.tv_currency);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        FormatCostBudget budget = getGroup(groupPosition);
        holder.currency.setText(budget.getCode());
        // The header shows the group's amount as stored and does not sum it from its lines.
        holder.amount.setText(DateFormats.amountFormat.format(budget.getAmount()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            // Same row as the plain budget list.
            convertView = View.inflate(context, R.layout.item_travel_budget, null);
            holder = new ChildHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        CostBudget budget = getChild(groupPosition, childPosition);
        holder.name.setText(budget.getBillProject());
        // The line shows its own amount, and the tv_cny view gets the line's own currency string.
        holder.amount.setText(DateFormats.amount.format(budget.getAmount()));
        holder.cny.setText(budget.getCurrency());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Budget lines are display only, so taps on them are not delivered as child clicks.
        return false;
    }

    static class GroupHolder {
        TextView currency;
        TextView amount;
    }

    static class ChildHolder {
        TextView name;
        TextView amount;
        TextView cny;
    }
}
