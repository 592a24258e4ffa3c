/*
 * Shows a fixed list of airline names; tapping one returns the name and the code at the same
 * index. The two arrays are parallel, so an airline must be added or removed in both at the same
 * position, and their lengths must stay equal.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yodoo.crec.android.R;

/**
 * Picks a preferred airline; returns its "name" and IATA "code" with RESULT_OK.
 */
public class ChooseAirlineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * 24 names, each matching the code at the same index in AIRLINE_CODES.
	 */
	private static final String[] AIRLINE_NAMES = {"中国国际航空", "中国东方航空", "中国南方航空",
			"海南航空", "深圳航空", "四川航空", "厦门航空", "山东航空", "上海航空", "天津航空",
			"吉祥航空", "春秋航空", "首都航空", "西部航空", "祥鹏航空", "成都航空", "华夏航空",
			"昆明航空", "重庆航空", "河北航空", "西藏航空", "长龙航空", "青岛航空", "瑞丽航空"};
	private static final String[] AIRLINE_CODES = {"CA", "MU", "CZ",
			"HU", "ZH", "3U", "MF", "SC", "FM", "GS",
			"HO", "9C", "JD", "PN", "8L", "EU", "G5",
			"KY", "OQ", "NS", "TV", "GJ", "QW", "DR"};

	private ListView airlineListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_airline);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		airlineListView = (ListView) findViewById(R.id.lv_airline);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_choose_airline);
		setBackTitleRes(R.string.back);
		airlineListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, AIRLINE_NAMES));
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		airlineListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The list position indexes both arrays, which works because the adapter shows
		// AIRLINE_NAMES in order.
		data.putExtra("name", AIRLINE_NAMES[position]);
		data.putExtra("code", AIRLINE_CODES[position]);
		setResult(RESULT_OK, data);
		finish();
	}
}
