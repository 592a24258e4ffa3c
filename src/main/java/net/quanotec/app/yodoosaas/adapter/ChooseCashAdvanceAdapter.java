/*
 * Supplies check-box rows for choosing cash advances and keeps each row's checked flag in a
 * boolean array indexed by position rather than in the String items. The constructor starts the
 * array empty, so initChecked must size it to at least the item count before rows are drawn, since
 * getView reads it by position. Tapping a row flips its flag and checkAll sets every flag, and
 * both redraw the list.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

public class ChooseCashAdvanceAdapter extends ArrayAdapter<String> {

	/**
	 * One flag per row position; it is not resized when items are added or removed.
	 */
	private boolean[] checkedStates;

	static class CashAdvanceHolder {
		ImageView icon;
		View topLine;
		View bottomLine;
		TextView date;
		CheckedTextView checkBox;
		TextView name;
		TextView type;
	}

	public ChooseCashAdvanceAdapter(Context context) {
		super(context, 1);
		initChecked(0);
	}

	public void initChecked(int count) {
		// Replaces the whole array, so earlier checks are lost and every flag starts false.
		checkedStates = new boolean[count];
	}

	public void checkAll() {
		// With an empty array the loop does nothing, but the list is still redrawn.
		if (checkedStates == null) {
			return;
		}
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = true;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CashAdvanceHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_cash_advance, null);
			holder = new CashAdvanceHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (CashAdvanceHolder) convertView.getTag();
		}

		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		boolean last = position == getCount() - 1;
		holder.bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);

		// Every row shows the same fee reimbursement icon.
		holder.icon.setImageResource(R.drawable.img_icon_fee_reimbursement);
		// Reading by position throws ArrayIndexOutOfBoundsException if initChecked was given fewer
		// entries than getCount.
		holder.checkBox.setChecked(checkedStates[position]);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips only this row and keeps the other rows' checks, so several rows can be
				// checked at once.
				checkedStates[position] = !checkedStates[position];
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
