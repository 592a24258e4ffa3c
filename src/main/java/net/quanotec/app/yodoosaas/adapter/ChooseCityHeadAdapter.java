/*
 * Lays out common cities in cells one third of the hosting activity's screen width wide and
 * reports taps on a city name to a registered listener. The adapter keeps its own copy of the city
 * list, which setCities replaces whole. An entry that is not a common city keeps its cell but
 * hides the label.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.util.AppUtils2;

public class ChooseCityHeadAdapter extends BaseAdapter {

	private List<CitySortModel> cities = new ArrayList<CitySortModel>();
	private AbsListView.LayoutParams itemLayoutParams;
	private CityClickListener clickListener;
	private Context context;
	private boolean isPad;

	static class CityHeadHolder {
		TextView label;
		View topLine;
	}

	public ChooseCityHeadAdapter(Context context) {
		super();
		this.context = context;
		// The context must be a ChooseCityActivity or the cast throws ClassCastException. For
		// example, a screen width of 1080 gives cells 360 wide.
		int itemWidth = ((ChooseCityActivity) context).screenWidth / 3;
		this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		this.isPad = AppUtils2.isPad(context);
	}

	public void setCities(List<CitySortModel> cities) {
		// Copies the entries, so later changes to the caller's list do not reach the adapter.
		this.cities.clear();
		this.cities.addAll(cities);
		notifyDataSetChanged();
	}

	public void setOnCityClickListener(CityClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	@Override
	public long getItemId(int id) {
		// The position also serves as the item id.
		return id;
	}

	public CitySortModel getCity(int position) {
		return cities.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CityHeadHolder headHolder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.choose_city_head_item, null);
			headHolder = new CityHeadHolder();
			headHolder.label = (TextView) convertView.findViewById(R.id.tv_choose_city_item);
			headHolder.topLine = convertView.findViewById(R.id.view_city_head_item_top);
			convertView.setTag(headHolder);
		} else {
			headHolder = (CityHeadHolder) convertView.getTag();
		}
		// Applied on every call so that recycled views also get the third-width size.
		convertView.setLayoutParams(itemLayoutParams);
		final CitySortModel city = getCity(position);
		// A null or non-common entry hides its label, and since the click listener sits on the
		// label, that cell cannot be tapped.
		if (null != city && city.isCommonCity()) {
			headHolder.label.setVisibility(View.VISIBLE);
			headHolder.label.setText(city.getName());
		} else {
			headHolder.label.setVisibility(View.GONE);
		}
		// Only positions 0 to 2, the first three cells, show the top line.
		headHolder.topLine.setVisibility(position <= 2 ? View.VISIBLE : View.GONE);
		headHolder.label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored when no listener has been registered.
				if (clickListener != null) {
					clickListener.onCityClick(getCity(position));
				}
			}
		});
		return convertView;
	}

	public interface CityClickListener {
		void onCityClick(CitySortModel city);
	}
}
