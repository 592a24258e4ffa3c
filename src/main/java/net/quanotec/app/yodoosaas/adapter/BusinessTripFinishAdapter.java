/*
 * Binds a list of business-trip bills into rows showing the order number, remark, approval status,
 * and the first trip's dates and route, plus travel and hotel booking buttons. getView fills a
 * cached holder for each row. When a bill has more than one trip, addMoreTravels inflates one
 * sub-row for each trip after the first into a collapsible area. Which bills have that area open
 * is kept in selectedUuids, toggled by each row's check button, which then refreshes the whole
 * list. Booking-button clicks go to the optional TripClickListener with the trip, the bill's order
 * number and whether the hotel button was pressed.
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

import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CityInfo;
import net.quanotec.app.yodoosaas.entity.TravelBookbeans;
import net.quanotec.app.yodoosaas.util.AppUtils2;

public class BusinessTripFinishAdapter extends ArrayAdapter<BusinessBillList> {

	/**
	 * Context used for string and dimension resources and passed on to addMoreTravels.
	 */
	private Context context;
	/**
	 * Uuids of bills whose extra-trips area is expanded. Keying by uuid rather than position keeps
	 * an expansion tied to its bill wherever that bill sits in the list.
	 */
	private List<String> selectedUuids = new ArrayList<String>();
	/**
	 * May be null, in which case every booking-button click is ignored.
	 */
	private TripClickListener listener;

	public BusinessTripFinishAdapter(Context context) {
		// The layout id passed here is never used, because getView inflates its own row layout.
		super(context, -1);
		this.context = context;
	}

	public void setListener(TripClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Collapses every bill but does not refresh the list; call notifyDataSetChanged afterwards to
	 * redraw open rows.
	 */
	public void clearSelection() {
		selectedUuids.clear();
	}

	/**
	 * Every visibility and text is set on each call, in both branches, because a recycled row
	 * still carries the previous bill's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		TripFinishHolder holder;
		// A fresh row is inflated once and its views are cached in a holder stored as the tag;
		// reused rows read the holder back instead of searching the view tree again.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_business_trip_finish, null);
			holder = new TripFinishHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop =  convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_bill_orderno);
			holder.remarkText = (TextView) convertView.findViewById(R.id.tv_bill_remark);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			holder.travelOneText = (TextView) convertView.findViewById(R.id.tv_travel_one);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.travelText = (TextView) convertView.findViewById(R.id.tv_business_trip_travel);
			holder.hotelText = (TextView) convertView.findViewById(R.id.tv_business_trip_hotel);
			holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_finish_buttom);
			holder.queryMoreLayout = (LinearLayout) convertView.findViewById(R.id.lay_query_more);
			holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_more);
			holder.queryMoreCheck = (CheckedTextView) convertView.findViewById(R.id.btn_business_trip_query_more);
			convertView.setTag(holder);
		} else {
			holder = (TripFinishHolder) convertView.getTag();
		}

		holder.statusText.setVisibility(View.VISIBLE);
		// The first row hides its top line and only the last row shows its bottom line. For three
		// rows, row 0 has no top line and only row 2 has a bottom line.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		final boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		/** 加载数据 */
		final BusinessBillList bill = getItem(position);
		ApprovalController approvalController = ApprovalController.getInstance(getContext());

		holder.orderNoText.setText(context.getResources().getString(R.string.lable_order_no, bill.getOrderNo()));
		holder.remarkText.setText(context.getResources().getString(R.string.lable_travel_bill_remark, bill.getRemark()));

		// The same status code drives both the label and its colour.
		int status = bill.getBillApprovalStatus();
		holder.statusText.setText(approvalController.getApprovalStatusText(status));
		holder.statusText.setTextColor(approvalController.getApprovalStatusColor(status));

		List<TravelBookbeans> travels = bill.getBeans();
		// A bill with no trips skips this whole block; its date and route are blanked and its
		// footer, buttons and more-trips controls hidden, so a recycled row shows nothing stale.
		if (travels != null && travels.size() > 0) {
			int size = travels.size();
			TravelBookbeans travel = travels.get(0);
			long endTime = travel.getEndTime();
			String startDate = DateFormats.dateTime.format(new Date(travel.getStartTime()));
			// An end time of zero or less leaves the end date empty, so the range is shown with a
			// blank end.
			String endDate = "";
			if (endTime > 0) {
				endDate = DateFormats.dateTime.format(new Date(endTime));
			}
			CityInfo startCity = travel.getStartCity();
			CityInfo toCity = travel.getToCity();

			// Keeps only the text after the first five characters of the formatted date. For
			// example, a ten-character string keeps its last five, while a string of five
			// characters or fewer is shown whole.
			if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
				startDate = startDate.substring(5);
			}
			if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
				endDate = endDate.substring(5);
			}
			holder.dateText.setText(context.getString(R.string.lable_from_to, startDate, endDate));
			holder.travelOneText.setText(context.getString(R.string.lable_from_to, startCity != null ? startCity.getCityName() : "",
					toCity != null ? toCity.getCityName() : ""));

			int tbType = travel.getTbType();
			boolean hotelBooking = travel.isHotelBooking();
			// Compares whole day numbers, so a trip ending today is still not expired; only an end
			// day strictly before today counts.
			boolean expired = AppUtils2.toDayNumber(endTime) < AppUtils2.toDayNumber(System.currentTimeMillis());
			// The footer needs an unexpired trip that either allows hotel booking or has a type
			// other than 4. It can therefore show while both buttons stay hidden if the bill's
			// status does not allow booking.
			holder.footerLayout.setVisibility(!expired && (hotelBooking || tbType != 4) ? View.VISIBLE : View.GONE);

			ApprovalStatus approvalStatus = ApprovalController.getInstance(context).getApprovalStatus(bill.getBillApprovalStatus());
			// Booking is offered only for these two approval statuses, and the result is also
			// passed to addMoreTravels so every sub-row follows it.
			boolean isCanBook = approvalStatus == ApprovalStatus.AGREE || approvalStatus == ApprovalStatus.Financial_paymented_1;
			holder.travelText.setVisibility(!expired && isCanBook && tbType != 4 ? View.VISIBLE : View.GONE);
			holder.hotelText.setVisibility(!expired && isCanBook && hotelBooking ? View.VISIBLE : View.GONE);

			// Collapsed by default here; the selection check below reopens it for selected bills.
			holder.moreLayout.setVisibility(View.GONE);
			if (size > 1) {
				holder.queryMoreLayout.setVisibility(View.VISIBLE);
				// Rebuilds sub-rows for trips 2 to n; trip 1 is already shown in the main row.
				addMoreTravels(context, bill.getOrderNo(), isCanBook, travels, holder.moreLayout);
			} else {
				holder.queryMoreLayout.setVisibility(View.GONE);
			}
		} else {
			holder.dateText.setText("");
			holder.travelOneText.setText("");
			holder.footerLayout.setVisibility(View.GONE);
			holder.travelText.setVisibility(View.GONE);
			holder.hotelText.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.GONE);
			holder.queryMoreLayout.setVisibility(View.GONE);
		}

		// This runs after the data block so it has the final say on moreLayout. With no selection
		// at all, moreLayout keeps the GONE set above and only the check mark is reset.
		if (selectedUuids != null && selectedUuids.size() > 0) {
			if (selectedUuids.contains(bill.getUuid())) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.queryMoreCheck.setChecked(true);
			} else {
				holder.moreLayout.setVisibility(View.GONE);
				holder.queryMoreCheck.setChecked(false);
			}
		} else {
			holder.queryMoreCheck.setChecked(false);
		}
		// Listeners are reattached on each bind so a recycled row acts on its current bill, not
		// the one it was created for.
		holder.queryMoreCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String uuid = bill.getUuid();
				Log.e("view=", "position==" + uuid);
				// Toggling via contains keeps the list free of duplicates; the full refresh then
				// redraws the row open or closed.
				if (selectedUuids.contains(uuid)) {
					selectedUuids.remove(uuid);
				} else {
					selectedUuids.add(uuid);
				}
				notifyDataSetChanged();
			}
		});

		holder.travelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// Only the first trip is sent here. This button is visible only when the bill
					// has trips, so get(0) is reached only for a non-empty list.
					TravelBookbeans travel = bill.getBeans().get(0);
					listener.onTripClick(travel, bill.getOrderNo(), false);
				}
			}
		});

		holder.hotelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					TravelBookbeans travelBookbeans = bill.getBeans().get(0);
					listener.onTripClick(travelBookbeans, bill.getOrderNo(), true);
				}
			}
		});

		return convertView;
	}

	/**
	 * Fills linearLayout with one inflated sub-row per trip after the first, applying the same
	 * expiry, type and booking rules as the main row to each trip's own end time.
	 */
	private void addMoreTravels(Context context, final String orderNo, final boolean isCanBook, List<TravelBookbeans> travelBookbeans, LinearLayout linearLayout) {
		// Clears sub-rows from any earlier bind so repeated binds or recycled rows do not stack
		// duplicates.
		linearLayout.removeAllViews();
		context.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
		// Starts at index 1 because index 0 is the trip in the main row; a bill with three trips
		// gets two sub-rows.
		for (int i = 1; i < travelBookbeans.size(); i++) {
			View v = View.inflate(context, R.layout.item_business_trip_finish_more, null);
			TextView travelPositionText = (TextView) v.findViewById(R.id.tv_travel_position);
			TextView dateText = (TextView) v.findViewById(R.id.tv_date);
			TextView travelText = (TextView) v.findViewById(R.id.tv_travel);
			final LinearLayout footerLayout = (LinearLayout) v.findViewById(R.id.lay_business_trip_finish_buttom);
			TextView travelBtnText = (TextView) v.findViewById(R.id.tv_business_trip_travel);
			TextView hotelBtnText = (TextView) v.findViewById(R.id.tv_business_trip_hotel);

			final TravelBookbeans travel = travelBookbeans.get(i);
			int tbType = travel.getTbType();
			long endTime = travel.getEndTime();
			boolean hotelBooking = travel.isHotelBooking();
			boolean expired = AppUtils2.toDayNumber(endTime) < AppUtils2.toDayNumber(System.currentTimeMillis());
			footerLayout.setVisibility(!expired && (hotelBooking || tbType != 4) ? View.VISIBLE : View.GONE);
			travelBtnText.setVisibility(!expired && isCanBook && tbType != 4 ? View.VISIBLE : View.GONE);
			hotelBtnText.setVisibility(!expired && isCanBook && hotelBooking ? View.VISIBLE : View.GONE);
			String startDate = DateFormats.dateTime.format(new Date(travel.getStartTime()));
			String endDate = DateFormats.dateTime.format(new Date(endTime));
			CityInfo startCity = travel.getStartCity();
			CityInfo toCity = travel.getToCity();

			if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
				startDate = startDate.substring(5);
			}
			if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
				endDate = endDate.substring(5);
			}

			// Shows the trip's one-based number, so index 1 is labelled 2, matching the main row
			// as trip 1.
			travelPositionText.setText(context.getString(R.string.lable_trip_adapter_travel, String.valueOf(i + 1)));
			dateText.setText(context.getString(R.string.lable_from_to, startDate, endDate));
			travelText.setText(context.getString(R.string.lable_from_to, startCity != null ? startCity.getCityName() : "",
					toCity != null ? toCity.getCityName() : ""));

			// Each sub-row's buttons capture their own trip, so the listener receives that trip
			// rather than the first one.
			travelBtnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onTripClick(travel, orderNo, false);
					}
				}
			});

			hotelBtnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onTripClick(travel, orderNo, true);
					}
				}
			});
			// Each sub-row fills the container's width and wraps its height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(v, lp);
		}
	}

	/**
	 * Caches a row's child views so rebinding skips the lookups.
	 */
	static class TripFinishHolder {
		ImageView icon;
		View lineTop;
		View lineBottom;
		TextView orderNoText;
		TextView remarkText;
		TextView statusText;
		TextView travelOneText;
		TextView dateText;
		TextView travelText;
		TextView hotelText;
		LinearLayout footerLayout;
		LinearLayout queryMoreLayout;
		LinearLayout moreLayout;
		CheckedTextView queryMoreCheck;
	}

	/**
	 * Receives the clicked trip and its bill's order number; isHotel is true from a hotel button
	 * and false from a travel button.
	 */
	public interface TripClickListener {
		void onTripClick(TravelBookbeans travel, String orderNo, boolean isHotel);
	}

}
