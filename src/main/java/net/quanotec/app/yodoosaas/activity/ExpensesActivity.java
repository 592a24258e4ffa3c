/*
 * Main expenses screen: two tabs switch between the unamortized and amortized list fragments in
 * fl_container, and a row of buttons starts searching, adding a cost, exporting and moving listed
 * costs into a claim bill. currentFragment and isUnamortized record which tab is shown and drive
 * the export status, the goto button and refreshEmptyState. Adding a cost loads expense standards
 * through CostCateManager, which answers in onSuccess2 or onError2 and then shows ExpensesDialog;
 * a bill type picked there opens a bill create screen carrying the remembered expensesList as
 * JSON. When the activity is a FilterCostRecordActivity, the search and add buttons are hidden and
 * the title is left unset.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.fragment.UnamortizedCostFragment;
import net.quanotec.app.yodoosaas.fragment.AmortizedCostFragment;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CostCateSelectDialog;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;

/**
 * 新版费用主页面
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ExpensesActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
		View.OnClickListener, HttpRequest.ResultCallback, CostCateSelectDialog.OnCostCateSelectListener,
		ExpensesDialog.OnExpensesDialogListener {

	/**
	 * Set in onResume and cleared in onPause and onStop, so it is non-null only while this screen
	 * is in the foreground; callers must check for null.
	 */
	public static ExpensesActivity instance;

	/**
	 * 费用发生状态
	 */
	public enum CostStatus {

		/**
		 * 未摊销
		 */
		Unamortized(0),
		
		/**
		 * 已摊销
		 */
		Amortized(1);

		/**
		 * 0 for Unamortized, 1 for Amortized.
		 */
		private int code;

		CostStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private View operationLayout;

	private View noCostView;

	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;

	private BaseListFragment unamortizedFragment;

	private BaseListFragment amortizedFragment;

	private BaseListFragment currentFragment;

	private ExpensesDialog expensesDialog;

	private TextView gotoView;

	private ImageButton searchButton;

	private ImageButton addButton;

	private TextView addPromptView;

	private ImageView updatePointView;

	private CostCateSelectDialog selectDialog;

	private List<ExpensesList> expensesList;

	public String costTypeName;

	private boolean isUnamortized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses_new);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		operationLayout = findViewById(R.id.rl_operation);
		noCostView = findViewById(R.id.view_none_cost);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		unamortizedFragment = new UnamortizedCostFragment();
		amortizedFragment = new AmortizedCostFragment();
		// Built once here; its listener is attached in initListener, and it is reused for every
		// add.
		expensesDialog = new ExpensesDialog(this);
		gotoView = (TextView) findViewById(R.id.tv_activity_expenses_goto);
		searchButton = (ImageButton) findViewById(R.id.ib_unamortized_search);
		addButton = (ImageButton) findViewById(R.id.ib_unamortized_add);
		addPromptView = (TextView) findViewById(R.id.tv_prompt_add);
		updatePointView = (ImageView) findViewById(R.id.img_undate_point);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		if (this instanceof FilterCostRecordActivity) {
			// Hides the search and add buttons and also the whole row that holds them.
			searchButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			// the buttons' row, with the words beside them
			((View) searchButton.getParent()).setVisibility(View.GONE);
		} else {
			setTitle(R.string.header_expenses);
			operationLayout.setVisibility(View.VISIBLE);
		}
		// The listener is set before the tabs are added, so adding the first tab as selected fires
		// onTabSelected and shows the unamortized list at start.
		tabLayout.setOnTabSelectedListener(this);
		tabLayout
				.addTab(newTab(tabLayout, R.string.btn_unamortized,
						R.drawable.selector_unamortized), true);
		tabLayout
				.addTab(newTab(tabLayout, R.string.btn_amortized,
						R.drawable.selector_amortized), false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		expensesDialog.setOnExpensesDialogListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		instance = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		instance = null;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Tab 0 is the unamortized list and tab 1 the amortized; isUnamortized later decides
		// whether refreshEmptyState shows the goto button.
		switch (tab.getPosition()) {
		case 0:
			showFragment(unamortizedFragment);
			isUnamortized = true;
			break;
		case 1:
			showFragment(amortizedFragment);
			isUnamortized = false;
			break;
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_unamortized_search:
			openActivity(FilterCostRecordActivity.class);
			break;
		case R.id.ib_unamortized_add:
			CostCateManager manager = CostCateManager.getInstance(this);
			// The loading dialog is shown only when no cost categories are cached yet; onSuccess2
			// and onError2 both dismiss it.
			if (manager.getCostCates().size() == 0) {
				showLoadingDialog(currentActivity).show();
			}
			manager.loadExpensesStandards((HttpRequest.ResultCallback) this);
			break;
		case R.id.ib_expenses_excel:
			Bundle bundle = new Bundle();
			// The export screen gets the status of whichever fragment is current.
			bundle.putSerializable("costStatus",
					currentFragment == unamortizedFragment ? CostStatus.Unamortized
							: CostStatus.Amortized);
			openActivity(ExpensesExcelActivity.class, bundle);
			break;
		case R.id.tv_activity_expenses_goto:
			// The goto button acts only while the unamortized fragment is current and visible and
			// lists at least one expense; that list is kept in expensesList for
			// onBillTypeSelected.
			if (currentFragment == null || currentFragment != unamortizedFragment
					|| !currentFragment.isVisible()) {
				return;
			}
			expensesList = ((UnamortizedCostFragment) currentFragment).getExpensesList();
			if (expensesList == null || expensesList.size() <= 0) {
				return;
			}
			if (selectDialog == null) {
				// Created once with argument 2 and reused on later taps.
				selectDialog = new CostCateSelectDialog(this, 2);
			}
			selectDialog.setOnCostCateSelectListener(this);
			selectDialog.show();
			break;
		}
	}

	@Override
	public void onSuccess2(Object result) {
		// Unchecked cast: the standards request must deliver a List of ExpensesStandard.
		onExpensesLoaded((List<ExpensesStandard>) result);
	}

	public void onExpensesLoaded(List<ExpensesStandard> expensesStandards) {
		dismissLoadingDialog();
		// An empty list means no expense standards are available; otherwise the dialog is shown
		// unless it is already open, so repeated answers don't stack it.
		if (expensesStandards.size() == 0) {
			showToast(R.string.toast_unopen_expenses);
		} else {
			if (!expensesDialog.isShowing()) {
				expensesDialog.show();
			}
		}
	}

	@Override
	public void onError2(int errorCode, String message) {
		dismissLoadingDialog();
		// Code 1004 gets the same toast as an empty standards list; other codes use their mapped
		// message, or a generic network toast when none is mapped.
		if (errorCode == 1004) {
			showToast(R.string.toast_unopen_expenses);
		} else {
			String errorMessage = ErrorMessages.getMessage(errorCode);
			if (TextUtils.isEmpty(errorMessage)) {
				showToast(R.string.quanotec_toast_net_exception);
			} else {
				showToast(errorMessage);
			}
		}
	}

	/**
	 * Takes a list's item count. In the filter variant the operation row shows only for a visible
	 * unamortized list with items, while the main screen always shows it. With no items the empty
	 * view replaces the goto button, and the update point appears only on the first empty result,
	 * since the stored "first_expenses" flag is then set to false.
	 */
	public void refreshEmptyState(int itemCount) {
		if (this instanceof FilterCostRecordActivity) {
			if (currentFragment != null && currentFragment.isVisible()
					&& currentFragment == unamortizedFragment) {
				operationLayout.setVisibility(itemCount > 0 ? View.VISIBLE
						: View.GONE);
				searchButton.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				((View) searchButton.getParent()).setVisibility(View.GONE);
			} else {
				operationLayout.setVisibility(View.GONE);
			}
			addPromptView.setVisibility(View.INVISIBLE);
		} else {
			operationLayout.setVisibility(View.VISIBLE);
		}
		if (itemCount == 0) {
			PreferenceHelper preferenceHelper = PreferenceHelper
					.getInstance(this);
			if (preferenceHelper.getBoolean("first_expenses", true)
					&& this instanceof ExpensesActivity) {
				updatePointView.setVisibility(View.VISIBLE);
				preferenceHelper.putBoolean("first_expenses", false);
			} else {
				updatePointView.setVisibility(View.INVISIBLE);
			}
			noCostView.setVisibility(View.VISIBLE);
			gotoView.setVisibility(View.GONE);
		} else {
			noCostView.setVisibility(View.GONE);
			// Goto applies only to unamortized costs, so it stays hidden on the amortized tab.
			gotoView.setVisibility(isUnamortized == true ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onCostCateSelected(CostCateController.CostType type, int id, CostCate CostCate) {
		logDebug("cate name=" + CostCate.getName());
		// Whether the chosen cost type is tied to a tax rate is looked up by its id and passed on;
		// 4094 is the request code for CreateCostActivity's result.
		boolean relal_txtrate = CostCateManager.getInstance(currentActivity).isTaxRateRelated(type.getId());
		Bundle bundle = new Bundle();
		bundle.putString("title", CostCate.getName());
		bundle.putSerializable("costType", type);
		bundle.putBoolean("relal_txtrate", relal_txtrate);
		openActivityForResult(CreateCostActivity.class, bundle, 4094);
	}

	public void refreshCurrentFragment() {
		if (currentFragment != null && currentFragment.isVisible()) {
			// A hidden or not yet shown fragment is left alone.
			currentFragment.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the expenses dialog first, whatever the request code.
		expensesDialog.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				return;
			}
			break;
		}
	}

	private void showFragment(BaseListFragment fragment) {
		// No-op when the fragment is null, already visible or already current. Fragments are added
		// on first use and afterwards only hidden and shown, so each keeps its list between tab
		// switches; currentFragment is updated once the commit is queued.
		if (fragment == null || fragment.isVisible()) {
			return;
		}

		if (this.currentFragment == fragment) {
			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(R.id.fl_container, fragment);
		}
		if (this.currentFragment != null) {
			transaction.hide(this.currentFragment);
		}
		transaction.show(fragment).commit();
		this.currentFragment = fragment;
	}

	@Override
	public void onBillTypeSelected(int position) {
		Bundle bundle = new Bundle();
		// Position 1 opens a travel claim and 2 a daily claim, and any other position opens
		// nothing; both carry the costs collected by the goto button as JSON.
		bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
		bundle.putString("expenses_list", JsonUtils.toJson(expensesList));
		if (position == 1) {
			openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
		} else if (position == 2) {
			openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
		}
	}

	public void updateGotoStyle(boolean enabled) {
		// Enabled gets the round background with def_blue text; disabled gets the other background
		// with opaque gray 0xff999999 text.
		gotoView.setBackgroundResource(enabled ? R.drawable.shape_role_bg_yuan
				: R.drawable.shape_role_bg_unyuan);
		gotoView.setTextColor(enabled ? getResources().getColor(
				R.color.def_blue) : 0xff999999);
	}

}
