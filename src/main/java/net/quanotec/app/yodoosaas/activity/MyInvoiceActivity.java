/*
 * Shows the user's invoices in three tabs and runs the add-invoice flow. Each tab owns an
 * InvoiceListFragment whose "status" argument is 0, 1 or 2. switchFragment adds each fragment once
 * and afterwards only hides and shows them. Adding an invoice moves through request codes. The
 * scanner returns on 513, and an unusable scan goes to InvoiceScanResultActivity on 514. Manual
 * entry or a complete scan opens WebActivity on 515, whose "invoiceItem" result is handed to
 * InvoiceMsgActivity. initView must run before initData, because initData sets arguments on the
 * fragments that initView creates.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.airline.InvoiceListFragment;
import net.quanotec.app.yodoosaas.common.DitchIconMapper.ScanFailureType;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 我的发票
 */
public class MyInvoiceActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

	@ViewInject(id = R.id.tablayout)
	private TabLayout tabLayout;

	private BaseListFragment unusedFragment;
	// 已使用
	private BaseListFragment usedFragment;
	private BaseListFragment amortizedFragment;

	/**
	 * The fragment now on screen. It is null until the first tab is selected, and it is used both
	 * to hide the old fragment and to skip re-showing the same one.
	 */
	private BaseListFragment currentFragment;

	private View emptyView;
	private TextView tvPrompt;
	private TextView tvPromptAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invoice_activity);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		unusedFragment = new InvoiceListFragment();
		usedFragment = new InvoiceListFragment();
		amortizedFragment = new InvoiceListFragment();
		emptyView = findViewById(R.id.view_none_data);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		tvPromptAdd = (TextView) findViewById(R.id.tv_prompt_add);
		Drawable image = getResources().getDrawable(R.drawable.z_invoice_undata);
		tvPrompt.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

		String prompt = getString(R.string.lable_undata_add);
		tvPromptAdd.setText(prompt);
		String promptText = getString(R.string.lable_invoice_undata);
		tvPrompt.setText(promptText);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.lable_myinvoice);
		setBackTitleRes(R.string.back);

		Bundle unusedBundle = new Bundle();
		unusedBundle.putInt("status", 0);
		unusedFragment.setArguments(unusedBundle);

		Bundle usedBundle = new Bundle();
		usedBundle.putInt("status", 1);
		usedFragment.setArguments(usedBundle);

		Bundle amortizedBundle = new Bundle();
		amortizedBundle.putInt("status", 2);
		amortizedFragment.setArguments(amortizedBundle);

		// The listener is registered before the tabs are added, so adding the first tab as
		// selected reaches onTabSelected and shows the status 0 list at once.
		tabLayout.setOnTabSelectedListener(this);
		tabLayout.addTab(newTab(tabLayout, R.string.lable_un_used, R.drawable.selector_unsubmited), true);
		tabLayout.addTab(newTab(tabLayout, R.string.already_used, R.drawable.selector_submited), false);
		tabLayout.addTab(newTab(tabLayout, R.string.btn_amortized, R.drawable.selector_amortized), false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_invoice_data:
			openScanner();
			break;

		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Positions follow the order the tabs are added in initData, so positions 0, 1 and 2 map
		// to the status 0, 1 and 2 fragments.
		switch (tab.getPosition()) {
		case 0:
			switchFragment(unusedFragment);
			break;
		case 1:
			switchFragment(usedFragment);
			break;
		case 2:
			switchFragment(amortizedFragment);
			break;
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	/**
	 * The empty view is shown only for a size of exactly 0, and any other value hides it.
	 */
	public void setEmptyVisible(int size) {
		if (size == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void switchFragment(BaseListFragment fragment) {
		// A null fragment, or one already on screen, causes no transaction.
		if (fragment == null || fragment.isVisible() || currentFragment == fragment)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each fragment is added to the container only on its first switch. Later switches only
		// toggle visibility, so each list keeps what it has loaded.
		if (!fragment.isAdded())
			ft.add(R.id.fl_container, fragment);
		if (currentFragment != null)
			ft.hide(currentFragment);
		ft.show(fragment).commit();
		currentFragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without data, stops here for every request code.
		if (data == null || resultCode != RESULT_OK)
			return;
		String h5Result;
		switch (requestCode) {
		case 513:
			Bundle extras = data.getExtras();
			// The scanner can report that the user chose to type the invoice in by hand. That
			// skips parsing and opens the web form with no parameters.
			if (extras != null && extras.getBoolean("input_invoice_msg")) {
				// 手动输入发票信息
				openInvoiceWeb(null);
				break;
			}
			String result = data.getStringExtra("result");
			logDebug("发票码扫描结果：" + result);
			if (!TextUtils.isEmpty(result)) {
				// String.split drops trailing empty fields, so "a,b,c,d,e,f," yields 6 parts and
				// counts as an unusable scan. At least 7 parts are needed because
				// buildInvoiceParams reads indexes 2 to 6.
				String[] params = result.split(",");
				if (params == null || params.length < 7) {
					openActivityForResult(InvoiceScanResultActivity.class, 514);
				} else {
					openInvoiceWeb(params);
				}
			} else {
				openActivityForResult(InvoiceScanResultActivity.class, 514);
			}
			break;

		case 514:
			extras = data.getExtras();
			if (extras == null)
				return;
			// 扫发票码结果页面
			ScanFailureType type = (ScanFailureType) extras.getSerializable("scan_result_failure");
			handleScanFailure(type);
			break;

		case 515:
			h5Result = data.getStringExtra("invoiceItem");
			logDebug("h5Result==" + h5Result);
			Bundle bundle = new Bundle();
			bundle.putString("invoiceItem", h5Result);
			bundle.putBoolean("invoice_status", true);
			openActivity(InvoiceMsgActivity.class, bundle);
			break;
		}

	}

	private void handleScanFailure(ScanFailureType type) {
		// FLAG_ONE restarts the scanner and FLAG_TWO opens manual entry. Any other value does
		// nothing.
		switch (type) {
		case FLAG_ONE:
			openScanner();
			break;
		case FLAG_TWO:
			openInvoiceWeb(null);
			break;
		}

	}

	private void openScanner() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("input_invoice_msg", true);
		openActivityForResult(ScanActivity.class, bundle, 513);
	}

	private void openInvoiceWeb(String[] params) {
		// A stored language_type of 2 selects "en". Any other value, including the default 0,
		// selects "zh".
		int current = PreferenceHelper.getInstance(currentActivity).getInt("language_type", 0);
		String lan = current == 2 ? "en" : "zh";
		// the invoice page's address is a setting ("invoice_url"), this host by default
		String url = String.format(PreferenceHelper.getInstance(currentActivity).getString("invoice_url", "http://biz.example/invoice2.aspx?lan=%s"), lan);
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.lable_add_invoice));
		// Scanned fields are appended after an "&", so the configured address must already carry a
		// query string. Each "#" in the built parameters becomes "&", which splits them into
		// separate query fields.
		if (params != null) {
			String urlParams = buildInvoiceParams(params);
			urlParams = urlParams.replaceAll("#", "&");
			url = url + "&" + urlParams;
		}
		logDebug("invoice url==" + url);
		bundle.putString("content", url);
		bundle.putBoolean("invoiceScan", true);
		openActivityForResult(WebActivity.class, bundle, 515);
	}

	private String buildInvoiceParams(String[] params) {
		// Fields 0 and 1 of the scan are not used. Fields 2 to 6 fill invoice_h5_urlparams in the
		// order code, invoiceNumber, japaneseDate, japaneseAmoun, inspection.
		String code = params[2];
		String invoiceNumber = params[3];
		String japaneseDate = params[4];
		String inspection = AppUtils2.getDisplayText(this, params[5]);
		// Only the last six characters of field 6 are kept, and only when it is longer than six.
		// For example "1234567890" gives "567890", while "123456" or an empty field gives "".
		String japaneseAmoun = !TextUtils.isEmpty(params[6]) && params[6].length() > 6 ? params[6].substring(params[6].length() - 6) : "";
		return getString(R.string.invoice_h5_urlparams, code, invoiceNumber, japaneseDate, japaneseAmoun,
				TextUtils.isEmpty(inspection) ? "" : inspection);
	}
}
