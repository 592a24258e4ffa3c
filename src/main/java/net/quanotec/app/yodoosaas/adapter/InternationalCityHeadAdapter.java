/*
 * Lays out international cities as three equal-width cells per row, each showing a city name, and
 * reports taps through OnCityClickListener. setCities replaces the held list and refreshes it.
 * getView sets each cell's width and shows the bottom divider only on cells in the last row.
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
import net.quanotec.app.yodoosaas.entity.InternationalCity;

public class InternationalCityHeadAdapter extends BaseAdapter{

	private AbsListView.LayoutParams itemLayoutParams;
	private List<InternationalCity> cities = new ArrayList<InternationalCity>();
	private Context context;
	private OnCityClickListener listener;

	public InternationalCityHeadAdapter(Context context) {

		super();
		this.context = context;
		// The context must be a ChooseCityActivity. A third of its screenWidth gives each cell's
		// width, so 1080 px gives 360 px.
		int itemWidth = ((ChooseCityActivity)this.context).screenWidth/3;
		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	public void setCities(List<InternationalCity> cities) {

		// The cities are copied into the adapter's own list, so later adds or removes on the
		// caller's list are not seen here.
		this.cities.clear();
		this.cities.addAll(cities);
		this.notifyDataSetChanged();
	}

	public void setOnCityClickListener(OnCityClickListener listener) {

		this.listener = listener;
	}

	@Override
	public int getCount() {

		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	public InternationalCity getCity(int position) {

		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final CityHeadViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.international_city_head_item, null);
			holder = new CityHeadViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_choose_city_item);
			holder.topLine = convertView.findViewById(R.id.view_city_head_item_top);
			holder.bottomLine = convertView.findViewById(R.id.view_city_head_item_buttom);
			convertView.setTag(holder);
		} else
			holder = (CityHeadViewHolder) convertView.getTag();

		convertView.setLayoutParams(itemLayoutParams);
		InternationalCity city = getCity(position);
		holder.nameView.setText(city.getName());

		// 只有最后一行显示底部分割线
		int rawCount = (int) (getCount()/ 3) + (((getCount() % 3) > 0) ? 1 : 0);
		// rawCount is the number of rows, ceil(count/3), and position1 is this cell's 1-based row,
		// ceil((position+1)/3). With 7 cities rawCount is 3. Position 6 gives 3 and shows the
		// line, while position 5 gives 2 and hides it.
		int position1 = (int) ((position + 1)/3) + (((position + 1) % 3) > 0 ? 1 : 0);
		boolean isShow = rawCount == position1;
		holder.bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);

		holder.nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the name text is clickable, and taps are ignored while no listener is set.
				if (listener != null) listener.onCityClick(getCity(position));
			}
		});

		return convertView;
	}

	static class CityHeadViewHolder {

		TextView nameView;
		View topLine,bottomLine;
	}

	public interface OnCityClickListener {

		public void onCityClick(InternationalCity city);
	}

}
