/*
 * Binds business trip application bills to list rows. Each row shows the order number, the remark,
 * the first trip's dates and cities, and an expandable section listing the remaining trips.
 * getView reuses inflated rows through ViewHolder, applies the visibility rules for the current
 * type, fills the header from the bill's first TravelBookbeans and, when a bill has more than one
 * trip, calls addExtraTrips to rebuild the expandable section. Open sections are tracked by bill
 * uuid in expandedUuids; the toggle button edits that list and calls notifyDataSetChanged so every
 * visible row is rebound. The expense button passes the bill to the OnBillClickListener set
 * through setListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CityInfo;
import net.quanotec.app.yodoosaas.entity.TravelBookbeans;

/**
 * 出差申请列表适配器
 */
public class BusinessTripAdapter extends ArrayAdapter<BusinessBillList> {
	
	/**
	 * Uuids of bills whose extra-trip section is open. Keying by uuid rather than position keeps
	 * the open state with the bill if items are inserted or reordered. The click handler removes a
	 * uuid that is already present instead of adding it again, so it never creates duplicates.
	 */
	private List<String>expandedUuids = new ArrayList<>();
	private Context context;
	private OnBillClickListener listener;
	/**
	 * Display mode read on every bind: 1 hides the connector lines and the bottom action bar, 2
	 * shows the colored approval status, and 3 shows the bottom bar with only the expense action;
	 * any other value uses the default connectors and leaves the bar as it was.
	 */
	private int type;//类型
	

	public BusinessTripAdapter(Context context) {
		// The -1 resource id is never inflated, because getView is overridden and builds each row
		// from its own layout.
		super(context, -1);
		this.context = context;
		this.expandedUuids.clear();
	}

	public void setListener(OnBillClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only empties the set and does not refresh, so call notifyDataSetChanged afterwards for open
	 * rows to collapse on screen.
	 */
	public void clearExpandedUuids(){
		this.expandedUuids.clear();
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder stored as the
		// tag saves repeating every findViewById on later binds.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.item_business_trip_item, null);
			holder = new ViewHolder();
			holder.lineTop = view.findViewById(R.id.line_top);
			holder.lineBottom = view.findViewById(R.id.line_bottom);
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.orderNo = (TextView) view.findViewById(R.id.tv_bill_orderno);
			holder.remark = (TextView) view.findViewById(R.id.tv_bill_remark);
			holder.status = (TextView) view.findViewById(R.id.tv_status);
			holder.travelOne = (TextView) view.findViewById(R.id.tv_travel_one);
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.queryMoreLayout = (LinearLayout) view.findViewById(R.id.lay_query_more);
			holder.finishButtomLayout = (LinearLayout) view.findViewById(R.id.lay_business_trip_finish_buttom);
			holder.travelTrip = (TextView) view.findViewById(R.id.tv_business_trip_travel);
			holder.hotelTrip = (TextView) view.findViewById(R.id.tv_business_trip_hotel);
			holder.expenseTrip = (TextView) view.findViewById(R.id.tv_business_trip_expense);
			holder.moreLayout = (LinearLayout) view.findViewById(R.id.lay_business_trip_more);
			holder.queryMoreButton = (CheckedTextView) view.findViewById(R.id.btn_business_trip_query_more);
			holder.travelOrder = (TextView) view.findViewById(R.id.tv_business_trip_travel_order);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		switch (type) {
		case 1:
			holder.lineTop.setVisibility(View.GONE);
			holder.lineBottom.setVisibility(View.GONE);
			break;
		default:
			// Draws a timeline connector: with three items, row 0 has no top line, rows 1 and 2
			// have one, and only row 2 shows a bottom line.
			holder.lineTop.setVisibility(position == 0 ? View.GONE: View.VISIBLE);
			boolean lastItem = position == getCount() - 1;
			holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);
			break;
		}
		
		final BusinessBillList bill = getItem(position);
		List<TravelBookbeans> beans = bill.getBeans();
		
		ApprovalController approvalController = ApprovalController.getInstance(getContext());
		// The status is read for every bill but is only shown in mode 2.
		int status = bill.getBillApprovalStatus(); 
		switch (type) {
		case 1:
			holder.finishButtomLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.finishButtomLayout.setVisibility(View.GONE);
			holder.status.setText(approvalController.getStatusText(status));
			holder.status.setTextColor(approvalController.getStatusColor(status));
			break;
		case 3:
			holder.finishButtomLayout.setVisibility(View.VISIBLE);
			holder.travelTrip.setVisibility(View.GONE);
			holder.hotelTrip.setVisibility(View.GONE);
			holder.expenseTrip.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		holder.orderNo.setText(context.getResources().getString(R.string.lable_order_no,  bill.getOrderNo()));
		holder.remark.setText(context.getString(R.string.lable_travel_bill_remark,  bill.getRemark()));
		// A bill with no trips takes the else branch, which clears the date and route so a
		// recycled row does not keep the previous bill's text.
		if (beans != null && beans.size() > 0) {
			int size = beans.size();
			TravelBookbeans first = beans.get(0);
			long startTime = first.getStartTime();
			long endTime = first.getEndTime();

			String startDate = DateFormats.FULL_DATE_FORMAT.format(new Date(startTime));
			String endDate = "";
			// An end time of 0 or less counts as unset, so the end date stays empty instead of
			// formatting the epoch.
			if (endTime > 0) {
				endDate = DateFormats.FULL_DATE_FORMAT.format(new Date(endTime));
			}
			CityInfo startCity = first.getStartCity();
			CityInfo toCity = first.getToCity();
			// Keeps only the characters after the fifth; a formatted date of five characters or
			// fewer is shown whole.
			if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
				startDate = startDate.substring(5);
			}
			if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
				endDate = endDate.substring(5);
			}
			holder.date.setText(context.getString(R.string.lable_from_to, startDate, endDate));
			holder.travelOne.setText(context.getString(R.string.lable_from_to, 
					(startCity != null) ? startCity.getCityName() : "", 
					(toCity != null) ? toCity.getCityName() : ""));
			
			// Collapsed by default; the expansion check below reopens it for bills listed in
			// expandedUuids.
			holder.moreLayout.setVisibility(View.GONE);
			// With three trips, for example, the toggle is shown and addExtraTrips adds rows for
			// trips 2 and 3 to the section.
			if (size > 1) {
				holder.queryMoreLayout.setVisibility(View.VISIBLE);
				addExtraTrips(context, beans, holder.moreLayout);
			} else {
				// 查询更多
				holder.queryMoreLayout.setVisibility(View.GONE);
			}
		} else {
			holder.date.setText("");
			holder.travelOne.setText("");
			holder.moreLayout.setVisibility(View.GONE);
			holder.queryMoreLayout.setVisibility(View.GONE);
		}
		// When no bill is expanded, only the toggle's checked state is reset and moreLayout keeps
		// the visibility set above.
		if (this.expandedUuids != null &&  this.expandedUuids.size() > 0) {
			if (this.expandedUuids.contains(bill.getUuid())) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.queryMoreButton.setChecked(true);
			} else {
				holder.moreLayout.setVisibility(View.GONE);
				holder.queryMoreButton.setChecked(false);
			}
		} else {
			holder.queryMoreButton.setChecked(false);
		}
		
		// The listener is recreated on every bind so that it captures this position's bill rather
		// than the bill from the recycled view.
		holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String uuid = bill.getUuid();
				Log.e("view=", "position==" + uuid);
				// Toggles membership: a second tap on the same bill removes its uuid and collapses
				// the section.
				if (expandedUuids.contains(uuid)) {
					expandedUuids.remove(uuid);
				} else {
					expandedUuids.add(uuid);
				}
				// Rebinding runs getView again for the visible rows, and getView reads
				// expandedUuids to show or hide each section.
				notifyDataSetChanged();
			}
		});
		
		holder.expenseTrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps are ignored while no listener has been set.
				if(listener != null){
					listener.onBillClick(bill);
				}
			}
		});
		return view;
	}

	/**
	 * 出差申请列表详情:把第二段起的行程逐条加入 layout
	 * 
	 * @param context
	 * @param beans
	 * @param layout
	 */
	private void addExtraTrips(Context context, List<TravelBookbeans> beans, LinearLayout layout) {
		// Cleared first because a recycled row still holds the previous bill's extra trip views.
		layout.removeAllViews();
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.margin_twelve);
		// Starts at index 1 because the first trip is already shown in the row header; the label
		// uses i + 1, so the second trip is numbered 2.
		for (int i = 1; i < beans.size(); i++) {
			View view = View.inflate(context, R.layout.item_business_trip_finish_more, null);
			TextView travelPosition = (TextView) view.findViewById(R.id.tv_travel_position);
			TextView date = (TextView) view.findViewById(R.id.tv_date);
			TextView travel = (TextView) view.findViewById(R.id.tv_travel);
			TextView travelTrip = (TextView) view.findViewById(R.id.tv_business_trip_travel);
			TextView hotelTrip = (TextView) view.findViewById(R.id.tv_business_trip_hotel);
			travelTrip.setVisibility(View.GONE);//目前不显示
			hotelTrip.setVisibility(View.GONE);//目前不显示
			
			travelPosition.setText(context.getString(R.string.lable_trip_adapter_travel, String.valueOf(i + 1)));
			TravelBookbeans bean = beans.get(i);
			long startTime = bean.getStartTime();
			long endTime = bean.getEndTime();
			String startDate = DateFormats.FULL_DATE_FORMAT.format(new Date(startTime));
			// The end date is always formatted here, unlike the header, which leaves it empty when
			// endTime is 0 or less.
			String endDate = DateFormats.FULL_DATE_FORMAT.format(new Date(endTime));
			CityInfo startCity = bean.getStartCity();
			CityInfo toCity = bean.getToCity();
			if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
				startDate = startDate.substring(5);
			}
			if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
				endDate = endDate.substring(5);
			}
			date.setText(context.getString(R.string.lable_from_to, startDate, endDate));
			travel.setText(context.getString(R.string.lable_from_to, 
					(startCity != null) ? startCity.getCityName() : "", 
					(toCity != null) ? toCity.getCityName() : ""));
			layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Does not refresh the list; the new mode applies from the next bind.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Holds the child views found once per inflated row so that rebinding a recycled row skips the
	 * lookups.
	 */
	static class ViewHolder {
		TextView orderNo;
		TextView remark;
		View lineTop;
		View lineBottom;
		ImageView icon;
		TextView date;
		TextView status;
		TextView travelOne;
		LinearLayout queryMoreLayout;
		LinearLayout finishButtomLayout;
		TextView travelTrip;
		TextView hotelTrip;
		TextView expenseTrip;
		LinearLayout moreLayout;
		CheckedTextView queryMoreButton;
		TextView travelOrder;
	}
	
	/**
	 * Receives the bill whose expense action was tapped.
	 */
	public interface OnBillClickListener {
		void onBillClick(BusinessBillList bill);
	}
	
}
