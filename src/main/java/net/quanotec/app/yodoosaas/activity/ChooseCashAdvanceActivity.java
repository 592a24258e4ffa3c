/*
 * Shows a pull list of cash advances to tick, with a right-hand button that ticks them all. The
 * items are ten empty placeholder entries, and initChecked sizes the adapter's checked state to
 * that same count. No data is loaded: the swipe refresh only stops its spinner, and loading more
 * does nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.ChooseCashAdvanceAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseCashAdvanceActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RTPullListView.OnGetMoreListener {

	@ViewInject(id = R.id.refresh_cash_advance)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.lv_cash_advance)
	private RTPullListView listView;
	private ChooseCashAdvanceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_cash_advance);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new ChooseCashAdvanceAdapter(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.setTitle(R.string.title_cash_advance);
		super.setBackTitleRes(R.string.back);
		super.getRightButton().setVisibility(View.VISIBLE);
		super.getRightButton().setText(R.string.btn_all_selected);
		// The list's own pull-to-refresh is off; refreshing is left to the SwipeRefreshLayout
		// around it.
		listView.setRefreshable(false);
		listView.setAdapter(adapter);
		
		//TODO 测试数据
		adapter.initChecked(10);
		// The count added here must match the size given to initChecked, so that each row has a
		// checked flag.
		for(int i = 0 ; i < 10 ; i++){
			adapter.add("");
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		listView.setOnGetMoreListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * 全部选择
	 */
	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		adapter.checkAll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Nothing is reloaded; the spinner is cleared straight away so it does not keep turning.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoadMore() {
	}
}
