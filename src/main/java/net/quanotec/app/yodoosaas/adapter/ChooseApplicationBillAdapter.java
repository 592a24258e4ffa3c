/*
 * Supplies list rows for choosing a related application bill. Each row is inflated once, its child
 * views are cached in a holder stored as the view's tag, and on every call the row is refilled
 * with the bill's category icon, update time, type name and formatted remark. The divider lines
 * depend on position, so the rows read as one block. A tap records the row's position and redraws
 * the list, while the check box is hidden in every row.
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

import java.util.Date;

import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;

public class ChooseApplicationBillAdapter extends ArrayAdapter<RelationApplicationBill> {

	/**
	 * Position of the last tapped row; -1 means no row has been tapped yet.
	 */
	private int selectedPosition = -1;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ApplicationBillHolder {
		ImageView icon;
		View topLine;
		View bottomLine;
		TextView time;
		TextView name;
		TextView remark;
		CheckedTextView checkBox;
	}

	public ChooseApplicationBillAdapter(Context context) {
		// The layout resource handed to ArrayAdapter is never inflated by this class, because
		// getView below builds each row itself.
		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ApplicationBillHolder holder;
		// A null convertView means no recycled row is available, so a new one is built and its
		// holder attached. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new ApplicationBillHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ApplicationBillHolder) convertView.getTag();
		}

		// Only the first row drops its top divider, and only the last row shows a bottom one. With
		// three items, row 0 shows neither, row 1 shows only the top one and row 2 shows both.
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		boolean last = position == getCount() - 1;
		holder.bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);

		RelationApplicationBill relation = getItem(position);
		final int type = relation.getType();
		// The category found for the bill's numeric type supplies the row icon.
		BillCate cate = BillCateController.getInstance(getContext()).getCate(type);
		holder.icon.setImageResource(cate.getIcon());
		holder.time.setText(DateFormats.dateFormat.format(new Date(relation.getUpdateOn())));
		holder.name.setText(relation.getTypeName());
		holder.remark.setText(DateFormats.textFormat.format(relation.getRemark()));
		holder.checkBox.setVisibility(View.GONE);

		// The listener is set again on every call because a recycled view may now stand for a
		// different position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
