/*
 * Lists the user's bank cards and lets the user pick one, delete one by swiping, or add a new one.
 * Every load goes through onRefresh, which sets pageIndex to 1 and calls ApiClient.loadBankCards,
 * so each result replaces the adapter's contents. It runs on every onPostResume and after each
 * delete. Picking a card stores it in YodooApplication, submits its id and returns its JSON to the
 * caller. A card added through BankCardAddActivity under request code 29 is passed back the same
 * way.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.BankListAdapter;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class BankCardListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator,
		SwipRefreshListView.RefreshListener,
		SwipRefreshListView.LoadMoreListener,
		DialogInterface.OnClickListener {

	@ViewInject(id = R.id.refresh_unamortized)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.lv_unamortized)
	private SwipRefreshListView listView;
	@ViewInject(id = R.id.view_none_bankcard)
	private View emptyView;
	@ViewInject(id = R.id.tv_travel_null_date)
	private TextView emptyText;
	@ViewInject(id = R.id.lay_add_bank_card)
	private LinearLayout addLayout;
	@ViewInject(id = R.id.btn_add_bank_card)
	private Button addButton;
	private BankListAdapter adapter;
	private IOSDialog deleteDialog;
	/**
	 * Set by the swipe menu just before the confirm dialog shows and read when Yes is pressed; it
	 * is null until the first swipe delete.
	 */
	private BankCardInfo selectedCard;

	/**
	 * Only ever set to 1, so showBankCards clears the adapter before every add.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_list);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new BankListAdapter(this);
		deleteDialog = new IOSDialog(this);
		setTitle(R.string.lable_bankcard);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		emptyText.setText(R.string.lable_unbank_card);
		// listView is told that a page holds 20 items; setLoadedCount later reports how many items
		// a load brought.
		listView.setPageSize(20);
		listView.setRefreshable(true);
		listView.setAdapter(adapter);
		listView.setRefreshViewBackgroundResource(R.color.def_background);
		// The outer SwipeRefreshLayout is disabled; pull-to-refresh comes from listView itself
		// through setRefreshable.
		refreshLayout.setEnabled(false);
		deleteDialog.setMessage(R.string.toast_delete_bankcard);
		deleteDialog.setPositiveButton(R.string.btn_yes, this);
		deleteDialog.setNegativeButton(R.string.btn_no, null);
		// Swipe-back from BaseActivity is turned off here, which leaves horizontal swipes to the
		// rows' delete menu.
		setSwipeGestureEnabled(false);
		// The adapter is still empty at this point, so the empty view shows until the first load
		// arrives.
		updateEmptyState(adapter.getCount());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		listView.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		listView.setMenuCreator(this);
		addButton.setOnClickListener(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reloads every time the screen comes back, for example after returning from the add
		// screen.
		onRefresh();
	}

	@Override
	public void create(SwipeMenu menu) {
		Resources r = getResources();
		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		deleteItem.setBackground(ColorResources.deleteBackground);
		deleteItem.setWidth(r
				.getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// The network is checked before the dialog opens, so the user is not asked to confirm
			// a delete that cannot be sent.
			if (!AppUtils2.isNetworkAvailable(this)) {
				showToast(R.string.toast_net_not_available);
				return false;
			}
			selectedCard = adapter.getItem(position);
			deleteDialog.show();
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Returns quietly when the injected layout is not set.
		if (refreshLayout == null) {
			return;
		}
		// Stops the pull spinner at once; the loading dialog shows progress instead.
		refreshLayout.setRefreshing(false);
		pageIndex = 1;
		showLoadingDialog(this).show();
		ApiClient.getInstance(this).loadBankCards(loadCallback);
	}

	@Override
	public void onLoadMore() {
		// Loading more goes back through onRefresh, so the list is rebuilt from page 1 rather than
		// extended.
		onRefresh();
	}

	/**
	 * One callback shared by every onRefresh call. Success refills the list, while an error only
	 * closes the dialog and leaves the old rows in place.
	 */
	HttpRequest.ResultCallback<List<BankCardInfo>> loadCallback = new HttpRequest.ResultCallback<List<BankCardInfo>>() {

		@Override
		public void onSuccess2(List<BankCardInfo> entities) {
			onBankCardsLoaded(entities);
		}

		public void onBankCardsLoaded(List<BankCardInfo> entities) {
			refreshLayout.setRefreshing(false);
			dismissLoadingDialog();
			showBankCards(entities);
		}

		@Override
		public void onError2(int errorNo, String errorMsg) {
			dismissLoadingDialog();
		}
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Pressing Yes does nothing when no card has been picked.
		if (selectedCard == null) {
			return;
		}
		ApiClient.getInstance(this).deleteBankCard(selectedCard.getId(),
				new HttpRequest.ResultCallback<String>() {

					@Override
					public void onSuccess2(String entity) {
						onDeleteSuccess(entity);
					}

					public void onDeleteSuccess(String arg0) {
						// After a delete the list reloads from the server instead of removing the
						// row locally.
						onRefresh();
					}

					@Override
					public void onError2(int errorNo, String errorMsg) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank_card:
			// Request code 29 ties the add screen's result to the matching case in
			// onActivityResult.
			openActivityForResult(BankCardAddActivity.class, 29);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BankCardInfo bcInfo = (BankCardInfo) parent.getItemAtPosition(position);
		YodooApplication.getInstance().setBankCard(bcInfo);
		// Submits the chosen card's id with no callback, so this screen returns its result without
		// waiting for the reply.
		ApiClient.getInstance(this).submitBankCard(bcInfo.getId(), null);
		returnResult(JsonUtils.toJson(bcInfo));
	}

	public void updateEmptyState(int size) {
		if (size == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// The add row shows up to nine cards and hides from ten: a count of 9 shows it, a count of
		// 10 hides it.
		addLayout.setVisibility(size <= 9 ? View.VISIBLE : View.GONE);
	}

	private void showBankCards(List<BankCardInfo> entities) {
		// Clearing on page 1 keeps a reload from duplicating rows; for example, 3 cards reloaded
		// stay 3 rather than becoming 6.
		if (pageIndex == 1) {
			adapter.clear();
		}
		adapter.addAll(entities);
		listView.setLoadedCount(entities.size());
		updateEmptyState(adapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves this screen open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 29:
			// Whatever getExtraString reads from the add screen's result is passed on as this
			// screen's own result, and the screen closes.
			returnResult(getExtraString(data));
			break;
		}
	}

	/**
	 * Every result leaves under EditActivity's CONTENT key with RESULT_OK, and the screen then
	 * closes.
	 */
	private void returnResult(String result) {
		Intent i = new Intent();
		i.putExtra(EditActivity.EditExtraKey.CONTENT.name(), result);
		setResult(RESULT_OK, i);
		finish();
	}
}
