/*
 * Binds related application bills to rows built from the item_cash_bill layout, showing each
 * bill's icon, last update date, type name and remark.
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
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;

public class RelationApplicationBillAdapter extends ArrayAdapter<RelationBaseApplicationBill> {

	public RelationApplicationBillAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RelationBillViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_bill, null);
			holder = new RelationBillViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else
			holder = (RelationBillViewHolder) convertView.getTag();

		RelationBaseApplicationBill bill = getItem(position);

		holder.icon.setImageResource(bill.getIcon());
		// getUpdatedOn is read as milliseconds since the epoch and shown with the shared
		// DATE_FORMAT pattern.
		holder.time.setText(DateFormats.DATE_FORMAT.format(new Date(bill.getUpdatedOn())));
		holder.name.setText(bill.getTypeName());
		// The view held as type shows the bill's remark, while the name view shows its type name.
		holder.type.setText(bill.getRemark());
		return convertView;
	}

	static class RelationBillViewHolder {

		ImageView icon;
		TextView time;
		TextView name;
		TextView type;
	}

}
