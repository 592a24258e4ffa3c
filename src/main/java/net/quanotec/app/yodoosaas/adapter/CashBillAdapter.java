/*
 * Lists cash-advance bills, each row showing the same cash-advance icon and title, the bill's
 * update time formatted as a date, and its remark. Row views are inflated once and cached in a
 * holder on the view's tag, and recycled rows are rebound from that holder.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;

public class CashBillAdapter extends ArrayAdapter<ClaimCashAdvanceBill> {

	public CashBillAdapter(Context context) {
		super(context, 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CashBillHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_bill, null);
			holder = new CashBillHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

			convertView.setTag(holder);
		} else {
			holder = (CashBillHolder) convertView.getTag();
		}

		ClaimCashAdvanceBill ci = getItem(position);

		// The icon and title are the same for every row, so only the time and remark vary between
		// bills.
		holder.icon.setImageResource(R.drawable.img_cash_advance);
		// The update time is treated as epoch milliseconds and shown through the shared date
		// format.
		holder.timeText.setText(DateFormats.date.format(new Date(ci.getUpdatedOn())));
		holder.nameText.setText(R.string.lable_cash_advance_bill);
		holder.typeText.setText(ci.getRemark());
		return convertView;
	}

	/**
	 * Holds the icon and three text views of a cash-bill row.
	 */
	static class CashBillHolder {
		ImageView icon;
		TextView timeText;
		TextView nameText;
		TextView typeText;
	}

}
