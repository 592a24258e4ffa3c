/*
 * Single-choice list of application bills that can be related to another bill. A preselected bill
 * is named by uuid and turned into a list position whenever items are added. Tapping a row moves
 * the selection to its position, tells the hosting ChooseApplicationBillActivity the bill's
 * display name, and refreshes the list so only that row shows a check. getSelectedItem then
 * returns the chosen bill.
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

import java.util.Collection;
import java.util.Date;

import net.quanotec.app.yodoosaas.activity.ChooseApplicationBillActivity;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;

public class ChooseAppilicationBillAdapter extends ArrayAdapter<RelationApplicationBill> {

	/**
	 * Uuid of the bill to preselect; it is only matched against the list inside add and addAll.
	 */
	private String selectedUuid;
	/**
	 * Position of the checked row, or -1 for none. Being position-based, it points at whatever
	 * item sits at that index after the list changes.
	 */
	private int selectedPosition = -1;

	public ChooseAppilicationBillAdapter(Context context) {
		super(context, 1);
	}

	/**
	 * Call before adding items; setting it alone does not recompute selectedPosition.
	 */
	public void setSelectedUuid(String uuid) {
		selectedUuid = uuid;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns null when nothing is selected or the stored position is past the end of the current
	 * list, for example after the list shrinks.
	 */
	public RelationApplicationBill getSelectedItem() {
		if (selectedPosition >= 0 && selectedPosition < getCount()) {
			return getItem(getSelectedPosition());
		}
		return null;
	}

	@Override
	public void add(RelationApplicationBill object) {
		// Auto-notify is turned off so the list is redrawn once, after the selected position is
		// found; notifyDataSetChanged turns it back on.
		setNotifyOnChange(false);
		super.add(object);
		int count = getCount();
		// The first bill whose uuid matches wins. If none matches, the earlier selectedPosition is
		// kept.
		for (int i = 0; i < count; i++) {
			if (getItem(i).getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends RelationApplicationBill> collection) {
		// Same scan as add, run once over the whole list after the collection is appended.
		setNotifyOnChange(false);
		super.addAll(collection);
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (getItem(i).getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ChooseBillHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new ChooseBillHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ChooseBillHolder) convertView.getTag();
		}

		// First row hides its top line; only the last row shows its bottom line.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		final boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		/** 加载数据 */
		final RelationApplicationBill bill = getItem(position);
		int type = bill.getType();
		BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(type);
		// Uses the category's name when the type is known and falls back to the bill's own type
		// name otherwise.
		String name = billCate != null ? billCate.getName() : bill.getTypeName();
		if (billCate != null) {
			holder.icon.setImageResource(billCate.getIcon());
		}
		holder.timeText.setText(DateFormats.date.format(new Date(bill.getUpdateOn())));
		holder.nameText.setText(name);
		holder.remarkText.setText(bill.getRemark());

		// Exactly one row can be checked, the one whose position equals selectedPosition.
		holder.checkBox.setChecked(selectedPosition == position);
		final String billName = name;

		// The whole row is the tap target. The context must be a ChooseApplicationBillActivity for
		// the cast to succeed, and the refresh redraws the check marks.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedPosition = position;
				((ChooseApplicationBillActivity) getContext()).showSelectedBill(billName);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Holds the views of a bill row, including its check mark.
	 */
	static class ChooseBillHolder {
		ImageView icon;
		View lineTop;
		View lineBottom;
		TextView timeText;
		TextView nameText;
		TextView remarkText;
		CheckedTextView checkBox;
	}

}
