/*
 * Binds submitted business bills to rows. The bill's type is looked up in BillCateController for
 * the icon and name, and its approval status code is turned into a label and colour by
 * ApprovalController. The update time and remark fill the rest. Each row gets a top line except
 * the first, and only the last row gets a bottom line.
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
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

public class SubmitedAdapter extends ArrayAdapter<BusinessBillList> {

	public SubmitedAdapter(Context context) {

		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final SubmitedViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_submited, null);
			holder = new SubmitedViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else
			holder = (SubmitedViewHolder) convertView.getTag();

		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		BusinessBillList bill = getItem(position);
		int type = bill.getType();
		int statusCodes = bill.getBillApprovalStatus();

		// Both controllers are fetched on every bind through getInstance with the adapter's
		// context.
		ApprovalController controller = ApprovalController.getInstance(getContext());
		BillCateController billCateController = BillCateController.getInstance(getContext());
		BillCate billCate = billCateController.getBillCate(type);

		// getUpdateOn is taken as epoch milliseconds, and DATE_FORMAT renders it as the row's
		// date.
		Date date = new Date(bill.getUpdateOn());
		String updateTime = DateFormats.DATE_FORMAT.format(date);

		holder.icon.setImageResource(billCate.getIcon());
		holder.date.setText(updateTime);
		// The status text and its colour both derive from the same status code.
		holder.status.setText(controller.getApprovalStatusName(statusCodes));
		holder.status.setTextColor(controller.getApprovalStatusColor(statusCodes));
		holder.name.setText(billCate.getName());
		// The view held as type shows the bill's remark, not its category.
		holder.type.setText(bill.getRemark());
		return convertView;
	}

	static class SubmitedViewHolder {

		ImageView icon;
		View lineTop, lineBottom;
		TextView date, status, name, type;
	}

}
