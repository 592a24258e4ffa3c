/*
 * Binds SaveTravelApplicationBillDetail items to the business trip row layout and formats trip
 * dates with TRAVEL_DATE_FORMAT. getView sets the connectors and the type-dependent visibility,
 * then fills the header from the item's travel books. When there are more than two books, it calls
 * addExtraTrips to build rows from the third book onward into a collapsible section. Open sections
 * are stored as "check" plus the row position in expandedKeys, which the toggle listener flips
 * before calling notifyDataSetChanged. Because the keys depend on position, an open section stays
 * with its position rather than its item when the data changes.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;

/**
 * 出差申请列表适配器
 */
public class BusinessTripAdapterMore_ extends ArrayAdapter<SaveTravelApplicationBillDetail> {
	/**
	 * Holds the positional keys of open sections; for example, an open row 4 is stored as
	 * "check4".
	 */
	private List<String> expandedKeys = new ArrayList<String>();
	private Context context;
	private int type;

	public BusinessTripAdapterMore_(Context context) {
		// The resource id 1 is never inflated, because getView is overridden and inflates its own
		// layout.
		super(context, 1);
		this.context = context;
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.item_business_trip_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.lineTop = view.findViewById(R.id.line_top);
			holder.lineBottom = view.findViewById(R.id.line_bottom);
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.status = (TextView) view.findViewById(R.id.tv_status);
			holder.finishLayout = (LinearLayout) view
					.findViewById(R.id.lay_business_trip_finish_buttom);
			holder.travel = (TextView) view.findViewById(R.id.tv_travel);
			holder.travelTrip = (TextView) view
					.findViewById(R.id.tv_business_trip_travel);
			holder.hotelTrip = (TextView) view
					.findViewById(R.id.tv_business_trip_hotel);
			holder.expenseTrip = (TextView) view
					.findViewById(R.id.tv_business_trip_expense);
			holder.moreLayout = (LinearLayout) view
					.findViewById(R.id.lay_business_trip_more);
			holder.queryMoreButton = (TextView) view
					.findViewById(R.id.btn_business_trip_query_more);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Connectors are set for every type: the first row has no top line and only the last row
		// shows a bottom line.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean lastItem = position == getCount() - 1;
		holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);
		// Mode 1 hides the status and the bottom bar, mode 2 shows the status view without setting
		// its text here, and mode 3 shows the bar with only the expense action.
		switch (type) {
		case 1:
			holder.status.setVisibility(View.GONE);
			holder.finishLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.status.setVisibility(View.VISIBLE);
			holder.finishLayout.setVisibility(View.GONE);
			break;
		case 3:
			holder.status.setVisibility(View.GONE);
			holder.finishLayout.setVisibility(View.VISIBLE);
			holder.travelTrip.setVisibility(View.GONE);
			holder.hotelTrip.setVisibility(View.GONE);
			holder.expenseTrip.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		SaveTravelApplicationBillDetail detail = getItem(position);
		List<NewTravelBookDTO> beans = detail.getTravelBooks();
		// With a null or empty list of travel books, the date and route views are left as they
		// are.
		if (beans != null && beans.size() > 0) {
			int size = beans.size();
			NewTravelBookDTO first = beans.get(0);
			long startTime = first.getStartTime();
			long endTime = first.getEndTime();
			String startDate = DateFormats.TRAVEL_DATE_FORMAT.format(new Date(startTime));
			String endDate = DateFormats.TRAVEL_DATE_FORMAT.format(new Date(endTime));
			String startCity = first.getStartCity();
			String toCity = first.getToCity();
			holder.date.setText(context.getString(R.string.lable_from_to,
					startDate, endDate));
			holder.travel.setText(context.getString(R.string.lable_from_to,
					startCity, toCity));

			// With two or more books, the date and route views are overwritten with the second
			// book's values after the first book's were set.
			if (size != 1) {
				holder.extraLayout.setVisibility(View.VISIBLE);
				NewTravelBookDTO two = beans.get(1);
				long twostartTime = two.getStartTime();
				long twoendTime = two.getEndTime();
				String twostartDate = DateFormats.TRAVEL_DATE_FORMAT
						.format(new Date(twostartTime));
				String twoendDate = DateFormats.TRAVEL_DATE_FORMAT.format(new Date(twoendTime));
				String twostartCity = two.getStartCity();
				String twotoCity = two.getToCity();
				holder.date.setText(context.getString(R.string.lable_from_to,
						twostartDate, twoendDate));
				holder.travel.setText(context.getString(R.string.lable_from_to,
						twostartCity, twotoCity));
				// With four books, for example, the toggle appears and the section receives books
				// 3 and 4, collapsed until the expansion check below.
				if (size > 2) {
					holder.queryMoreButton.setVisibility(View.VISIBLE);
					addExtraTrips(context, beans, holder.moreLayout);
					holder.moreLayout.setVisibility(View.GONE);
				} else {
					holder.queryMoreButton.setVisibility(View.GONE);
					holder.moreLayout.setVisibility(View.GONE);
				}

			} else {
				holder.extraLayout.setVisibility(View.GONE);
			}

		}

		// When no key is stored, moreLayout keeps the visibility chosen above.
		if (expandedKeys != null && expandedKeys.size() > 0) {
			holder.moreLayout.setVisibility(expandedKeys.contains("check"
					+ position) ? View.VISIBLE : View.GONE);
		}

		// The listener captures this row's position, which is the key it toggles.
		holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("view=", "position==" + position);
				// A second tap on the same position removes its key and collapses the section.
				if (expandedKeys.contains("check" + position)) {
					expandedKeys.remove("check" + position);
				} else {
					expandedKeys.add("check" + position);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * 出差申请列表详情:把第三段起的行程逐条加入 layout
	 * 
	 * @param context
	 * @param beans
	 * @param layout
	 */
	private void addExtraTrips(Context context, List<NewTravelBookDTO> beans,
			LinearLayout layout) {
		// Cleared first so that a recycled row does not keep extra trip views from another item.
		layout.removeAllViews();
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.margin_twelve);
		// Starts at index 2 because the first two books are already handled in the row header.
		for (int i = 2; i < beans.size(); i++) {
			View view = View.inflate(context,
					R.layout.item_business_trip_finish_more, null);
			TextView date = (TextView) view.findViewById(R.id.tv_date);
			TextView travel = (TextView) view.findViewById(R.id.tv_travel);
			TextView travelTrip = (TextView) view
					.findViewById(R.id.tv_business_trip_travel);
			TextView hotelTrip = (TextView) view
					.findViewById(R.id.tv_business_trip_hotel);
			// 填写费用默认不显示
			travelTrip.setVisibility(View.GONE);
			hotelTrip.setVisibility(View.GONE);
			NewTravelBookDTO bean = beans.get(i);

			long startTime = bean.getStartTime();
			long endTime = bean.getEndTime();
			String startDate = DateFormats.TRAVEL_DATE_FORMAT.format(new Date(startTime));
			String endDate = DateFormats.TRAVEL_DATE_FORMAT.format(new Date(endTime));
			String startCity = bean.getStartCity();
			String toCity = bean.getToCity();
			date.setText(context.getString(R.string.lable_from_to, startDate,
					endDate));
			travel.setText(context.getString(R.string.lable_from_to,
					startCity, toCity));
			layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Holds the child views found once per inflated row so that a recycled row skips the lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		View lineTop;
		View lineBottom;
		TextView date;
		TextView status;
		LinearLayout finishLayout;
		TextView travel;
		TextView travelTrip;
		TextView hotelTrip;
		TextView expenseTrip;
		TextView queryMoreButton;
		LinearLayout moreLayout;
		LinearLayout extraLayout;
	}

}
