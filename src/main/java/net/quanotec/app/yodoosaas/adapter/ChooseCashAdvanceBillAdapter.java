/*
 * Supplies rows for choosing cash advance bills and tracks checked rows in a position-indexed
 * boolean array that is rebuilt from a list of selected uuids. addAll resizes the array to the new
 * item count and marks each row whose uuid is in that list. setSelectedUuids re-marks rows only
 * when the array already matches the item count, so uuids set before items load take effect at the
 * next addAll. A tap either toggles one row or, in single-choice mode, checks only the tapped row,
 * and callers read the result through getCheckedStates.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;

public class ChooseCashAdvanceBillAdapter extends ArrayAdapter<RelationCashAdvanceBill> {

	/**
	 * Stays null until the first addAll.
	 */
	private boolean[] checkedStates;
	/**
	 * The adapter's own copy of the uuids to pre-check; it is kept across item loads.
	 */
	private List<String> selectedUuids = new ArrayList<String>();
	/**
	 * When true, a tap clears every other row's check.
	 */
	private boolean singleChoice;

	static class CashAdvanceBillHolder {
		ImageView icon;
		View topLine;
		View bottomLine;
		TextView time;
		TextView name;
		TextView remark;
		CheckedTextView checkBox;
	}

	public ChooseCashAdvanceBillAdapter(Context context) {
		super(context, 1);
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
	 * Returns the adapter's live array rather than a copy, so changes made by the caller show up
	 * in later redraws.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	public void setSelectedUuids(List<String> uuids) {
		selectedUuids.clear();
		// A null list simply leaves no uuid selected.
		if (uuids != null) {
			selectedUuids.addAll(uuids);
		}
		int count = getCount();
		// When the array is missing or sized for an older item count, marking waits for the next
		// addAll.
		if (checkedStates != null && checkedStates.length == count) {
			syncChecked();
		}
	}

	@Override
	public void addAll(Collection<? extends RelationCashAdvanceBill> collection) {
		// Stops ArrayAdapter's automatic redraw so the list is drawn once, after the array matches
		// the new count. The notifyDataSetChanged call in syncChecked turns automatic notification
		// back on.
		setNotifyOnChange(false);
		super.addAll(collection);
		// The new array covers every item, including earlier ones, and starts all false.
		// syncChecked then sets the flags from selectedUuids, so taps made before this call are
		// dropped.
		checkedStates = new boolean[getCount()];
		syncChecked();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CashAdvanceBillHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new CashAdvanceBillHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (CashAdvanceBillHolder) convertView.getTag();
		}

		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		boolean last = position == getCount() - 1;
		holder.bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);

		RelationCashAdvanceBill relation = getItem(position);
		final int type = relation.getType();
		BillCate cate = BillCateController.getInstance(getContext()).getCate(type);
		holder.icon.setImageResource(cate.getIcon());
		holder.time.setText(DateFormats.dateFormat.format(new Date(relation.getUpdateOn())));
		holder.name.setText(cate.getName());
		holder.remark.setText(relation.getRemark());
		// A null or too-short array makes the row show as unchecked instead of failing.
		holder.checkBox.setChecked(checkedStates != null && checkedStates.length > position && checkedStates[position]);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleChoice) {
					// For example, with three rows and a tap on row 1, the flags become false,
					// true, false.
					for (int i = 0; i < checkedStates.length; i++) {
						checkedStates[i] = i == position;
					}
				} else {
					checkedStates[position] = !checkedStates[position];
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
		notifyDataSetChanged();
	}

	private void syncChecked() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			RelationCashAdvanceBill item = getItem(i);
			String uuid = item.getUuid();
			// Matching uses List.contains, which compares uuid strings by equals, so every row
			// whose uuid is listed gets checked.
			checkedStates[i] = selectedUuids.contains(uuid);
		}
		notifyDataSetChanged();
	}
}
