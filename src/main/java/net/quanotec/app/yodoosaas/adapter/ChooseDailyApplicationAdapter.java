/*
 * Supplies single-choice rows for picking a daily expenses application bill. The chosen row is
 * kept as a position, which addAll and add derive again from a uuid given earlier through
 * setSelectedUuid, so that uuid must be set before items are added for the preselection to show. A
 * tap moves the selection, passes the category name to the hosting
 * ChooseDailyApplicationBillActivity and redraws, so only that row shows as checked.
 * getSelectedItem returns the chosen bill, or null when none is chosen.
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

import net.quanotec.app.yodoosaas.activity.ChooseDailyApplicationBillActivity;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;

public class ChooseDailyApplicationAdapter extends ArrayAdapter<RelationDailyExpensesApplicationBill> {

	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * The uuid to preselect when items arrive; taps do not update it.
	 */
	private String selectedUuid;

	static class DailyApplicationHolder {
		ImageView icon;
		View topLine;
		View bottomLine;
		TextView time;
		TextView name;
		TextView remark;
		CheckedTextView checkBox;
	}

	public ChooseDailyApplicationAdapter(Context context) {
		super(context, 1);
	}

	public void setSelectedUuid(String selectedUuid) {
		// Neither redraws nor rescans the list; the value is used at the next add or addAll.
		this.selectedUuid = selectedUuid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DailyApplicationHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new DailyApplicationHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (DailyApplicationHolder) convertView.getTag();
		}

		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		boolean last = position == getCount() - 1;
		holder.bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);

		RelationDailyExpensesApplicationBill relation = getItem(position);
		int type = relation.getType();
		// Declared final so the click listener can read its name.
		final BillCate cate = BillCateController.getInstance(getContext()).getCate(type);
		holder.icon.setImageResource(cate.getIcon());
		holder.time.setText(DateFormats.dateFormat.format(new Date(relation.getUpdateOn())));
		holder.name.setText(cate.getName());
		holder.remark.setText(relation.getRemark());
		// Only the row at selectedPosition is checked; -1 leaves every row unchecked.
		holder.checkBox.setChecked(selectedPosition == position);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be a ChooseDailyApplicationBillActivity, or the cast on the
				// next line throws.
				selectedPosition = position;
				((ChooseDailyApplicationBillActivity) getContext()).showSelectedBill(cate.getName());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public RelationDailyExpensesApplicationBill getSelectedItem() {
		// The range check returns null both for -1 and for a position past the end of the current
		// list.
		if (selectedPosition >= 0 && selectedPosition < getCount()) {
			return getItem(getSelectedPosition());
		}
		return null;
	}

	@Override
	public void addAll(Collection<? extends RelationDailyExpensesApplicationBill> collection) {
		// Stops the automatic redraw so the list is drawn once, after the selection is resolved;
		// notifyDataSetChanged at the end turns automatic notification back on.
		setNotifyOnChange(false);
		super.addAll(collection);
		int count = getCount();
		for (int i = 0; i < count; i++) {
			RelationDailyExpensesApplicationBill item = getItem(i);
			// The first item whose uuid equals selectedUuid wins. If none matches,
			// selectedPosition keeps its previous value.
			if (item.getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void add(RelationDailyExpensesApplicationBill item) {
		setNotifyOnChange(false);
		// Works like addAll for a single item, and still rescans the whole list after appending
		// it.
		super.add(item);
		int count = getCount();
		for (int i = 0; i < count; i++) {
			RelationDailyExpensesApplicationBill newItem = getItem(i);
			if (newItem.getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}
}
