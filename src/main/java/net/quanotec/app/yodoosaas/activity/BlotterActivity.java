/*
 * Shows a pull-to-refresh list of Blotter entries built from local sample data. initView creates
 * the adapter and initData binds it, so initView has to run first. initData builds ten entries on
 * three consecutive days, sorts them newest first and hands them to the adapter.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BlotterAdapter;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Blotter;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class BlotterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.refresh_unamortized)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.lv_unamortized)
	private ListView unamortizedList;

	private BlotterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blotter);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new BlotterAdapter(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackVisibility(false);
		setBackTitleRes(R.string.back);
		unamortizedList.setAdapter(adapter);
		//测试数据
		List<Blotter> list = new ArrayList<>();
		long time = 0;
		try {
			// Formatting today and parsing it back trims the current time to whatever precision
			// dateFormat keeps; if that fails, time stays 0.
			String todayStr = DateFormats.dateFormat.format(new Date());
			time = DateFormats.dateFormat.parse(todayStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 10; i++) {
			Blotter b = new Blotter();
			b.setName(getResources().getString(
					R.string.lable_local_transportation_charges));
			b.setAmount(80.0);
			// i % 3 cycles 0, 1, 2, so each entry is 0, 1 or 2 days (86400000 ms each) after time;
			// for example, i = 4 gives time + 86400000.
			b.setTime(time + (i % 3) * 86400000);
			list.add(b);
		}
		// Sorting before addAll puts the adapter's rows in descending time order.
		sortByTime(list);
		adapter.addAll(list);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		unamortizedList.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		// Stops the refresh spinner at once without reloading any data.
		refreshLayout.setRefreshing(false);
	}

	private synchronized void sortByTime(List<Blotter> billList) {
		// Sets a process-wide system property that asks the JDK sort to use its legacy merge sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(billList, new Comparator() {
			@Override
			public int compare(Object ol, Object or) {
				int result = 0;
				Blotter l = (Blotter) ol;
				Blotter r = (Blotter) or;
				result = compareByTime(l, r);
				return result;
			}

			public int compareByTime(Blotter l, Blotter r) {
				if (l.getTime() == r.getTime()) {
					return 0;
				}
				// Returns 1 when r is later, so later entries sort first; l on day 0 against r on
				// day 1 gives 1 and l is placed after r.
				if (r.getTime() > l.getTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
