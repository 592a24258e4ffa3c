/*
 * Shows cash-advance entries as rows holding a fixed amount label, the amount formatted with the
 * shared money format, and its currency. Row views are inflated once and their children cached in
 * a holder stored on the view's tag, so recycled rows are only rebound.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;

public class CashAdvanceAdapter extends ArrayAdapter<AdvanceInfo> {

	public CashAdvanceAdapter(Context context) {
		// The layout id given here is never used, since getView inflates its own layout.
		super(context, 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CashAdvanceHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_advance, null);
			holder = new CashAdvanceHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.currencyText = (TextView) convertView.findViewById(R.id.tv_cny);

			convertView.setTag(holder);
		} else {
			holder = (CashAdvanceHolder) convertView.getTag();
		}

		AdvanceInfo ci = getItem(position);
		// Only the amount passes through the money formatter; the currency code is shown as
		// stored.
		String amountStr = DateFormats.money.format(ci.getAmount());

		holder.nameText.setText(R.string.lable_amount_);
		holder.amountText.setText(amountStr);
		holder.currencyText.setText(ci.getCurrency());
		return convertView;
	}

	/**
	 * Holds the three text views of a cash-advance row.
	 */
	static class CashAdvanceHolder {
		TextView nameText;
		TextView amountText;
		TextView currencyText;
	}

}
