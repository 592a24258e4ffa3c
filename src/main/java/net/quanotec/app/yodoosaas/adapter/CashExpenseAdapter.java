/*
 * Displays expense entries, looking up each one's cost category by its template type to get the
 * row icon and, when the entry has no template name, its display name. Each row also shows the
 * creation date, currency code, formatted amount and the standard text. A small source icon
 * appears only when the entry's ditch type maps to a drawable. Views are cached in a holder on the
 * row's tag for reuse.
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

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class CashExpenseAdapter extends ArrayAdapter<ExpensesList> {

	public CashExpenseAdapter(Context context) {
		super(context, 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CashExpenseHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_expense, null);
			holder = new CashExpenseHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.currencyText = (TextView) convertView.findViewById(R.id.tv_cny);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.exceedStandardText = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
			holder.resourceIcon = (ImageView) convertView.findViewById(R.id.iv_choose_expenses_resource);

			convertView.setTag(holder);
		} else {
			holder = (CashExpenseHolder) convertView.getTag();
		}

		ExpensesList ci = getItem(position);
		// The category is used below for the icon in every case, so every template type must map
		// to a category.
		CostCate cc = CostCateController.getInstance(getContext()).getCostCate(ci.getTempType());
		String name = ci.getTempName();
		// An empty or null template name falls back to the category's name.
		if (TextUtils.isEmpty(name)) {
			name = cc.getName();
		}

		holder.icon.setImageResource(cc.getDrawableTop());
		holder.nameText.setText(name);
		holder.timeText.setText(DateFormats.date.format(ci.getCreatedOn()));
		holder.currencyText.setText(ci.getCurrencyCode());
		holder.amountText.setText(DateFormats.money.format(ci.getAmount()));
		holder.exceedStandardText.setText(ci.getStandard());

		// A resource id of zero or less means no icon for this ditch type.
		int resId = DitchIconMapper.getIconResId(ci.getDitchType());
		if (resId > 0) {
			holder.resourceIcon.setVisibility(View.VISIBLE);
			holder.resourceIcon.setImageResource(resId);
		} else {
			// Hiding the icon explicitly stops a recycled row from keeping the previous entry's
			// source icon.
			holder.resourceIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the views of an expense row, including the optional source icon.
	 */
	static class CashExpenseHolder {
		ImageView icon;
		TextView timeText;
		TextView nameText;
		TextView currencyText;
		TextView amountText;
		TextView exceedStandardText;
		ImageView resourceIcon;
	}

}
