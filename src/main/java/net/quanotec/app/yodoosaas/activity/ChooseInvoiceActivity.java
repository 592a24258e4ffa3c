/*
 * Lets the user pick one invoice from a paged server list, open an invoice's details, or add an
 * invoice by scanning or through a web form. page drives paging: onResume and onRefresh reset it
 * to 1, and onLoadMore advances it only when the network is available. showInvoices appends each
 * page to invoices and then refills the adapter from that list. An invoice chosen by the caller,
 * passed as JSON, is put first on page 1 when the server does not return it. Adding chains request
 * codes: 513 for the scanner, 514 for the scan-result screen and 515 for the web form, whose
 * output opens InvoiceMsgActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.InvoiceAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseInvoiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, HttpRequest.ResultCallback<InvoiceResult>,
		RTPullListView.OnGetMoreListener {

	@ViewInject(id = R.id.refresh_choose_invoice)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.lv_choose_invoice)
	private RTPullListView listView;

	private View emptyView;
	private TextView promptView;
	private TextView addPromptView;
	private InvoiceAdapter adapter;
	/**
	 * One-based page number of the latest request; showInvoices and onError2 clear old rows only
	 * when it is 1.
	 */
	private int page;

	private int invoiceId; // 从上个activity传来的已选发票的id
	private InvoiceMsg selectedInvoice; // 从上个activity传来的已选发票
	/**
	 * Every invoice loaded since the last page-1 response, in order; the adapter is rebuilt from
	 * this list after each page.
	 */
	private List<InvoiceMsg> invoices = new ArrayList<InvoiceMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_invoice);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		emptyView = findViewById(R.id.view_none_data);
		promptView = (TextView) findViewById(R.id.tv_prompt);
		addPromptView = (TextView) findViewById(R.id.tv_prompt_add);

		Drawable drawable = getResources().getDrawable(R.drawable.z_invoice_undata);
		promptView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		addPromptView.setText(getString(R.string.lable_undata_add));
		promptView.setText(getString(R.string.lable_invoice_undata));

		invoiceId = getIntentBundle().getInt("invoiceID");
		String invoiceJson = getIntentBundle().getString("invoiceItem");
		if (!TextUtils.isEmpty(invoiceJson)) {
			// Parsed only from non-empty JSON; otherwise selectedInvoice stays null and nothing is
			// prepended.
			selectedInvoice = JsonUtils.fromJson(invoiceJson, InvoiceMsg.class);
		}
		// These calls use adapter, which initView creates, so initView must have run before this
		// method.
		adapter.setSelectedId(invoiceId);
		adapter.setSelectedInvoice(selectedInvoice);

		adapter.setCheckable(true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new InvoiceAdapter(this);
		getTitleView().setText(R.string.lable_myinvoice);
		getBackButton().setText(R.string.back);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.lable_confirm_select);
		listView.setRefreshable(false);
		listView.setPageSize(20);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Does nothing while refreshLayout is not set; showInvoices and onError2 keep the same
		// guard.
		if (refreshLayout == null) {
			return;
		}
		refreshLayout.setRefreshing(false);
		page = 1;
		ApiClient.getInstance(ChooseInvoiceActivity.this).getInvoices(0, page, listView.getPageSize(), this);
	}

	@Override
	public void onLoadMore() {
		// Without a network the list is told 0 rows arrived, and page is left unchanged.
		if (!AppUtils2.isNetworkAvailable(ChooseInvoiceActivity.this)) {
			listView.onLoadFinished(0);
			return;
		}
		page++;
		int pageSize = listView.getPageSize();
		ApiClient.getInstance(ChooseInvoiceActivity.this).getInvoices(0, page, pageSize, this);
	}

	@Override
	public void onSuccess2(InvoiceResult result) {
		showInvoices(result);
	}

	public void showInvoices(InvoiceResult result) {
		if (refreshLayout == null) {
			return;
		}
		refreshLayout.setRefreshing(false);
		if (page == 1) {
			adapter.clear();
			invoices.clear();
		}
		// If the pre-selected invoice does not come back with the first page, it is put at the front
		// so it stays selectable.
		boolean isSelectedInvoiceInServer = false;
		// A missing or empty result list reports 0; otherwise each row is appended and matched by
		// id against the caller's invoice.
		if (result.getResultlist() == null || result.getResultlist().size() <= 0) {
			listView.onLoadFinished(0);
		}
		else {
			List<InvoiceMsg> resultlist = result.getResultlist();
			if (resultlist != null) {
				for (InvoiceMsg invoiceMsg : resultlist) {
					if (selectedInvoice != null && invoiceMsg.getId() == selectedInvoice.getId()) {
						isSelectedInvoiceInServer = true;
					}
					invoices.add(invoiceMsg);
				}
			}
			listView.onLoadFinished(result.getResultlist().size());
		}

		// Example: page 1 returns ids 7 and 9 and the caller's invoice has id 4, so invoices
		// becomes 4, 7, 9.
		if (page == 1 && !isSelectedInvoiceInServer && selectedInvoice != null) {
			// 已选的发票不在服务器返回的列表中。添加到已选的列表中。
			invoices.add(0, selectedInvoice);
		}
		listView.onLoadFinished(invoices.size());
		// invoices holds every page so far, not just this one, so the adapter is refilled with it.
		adapter.clear();
		adapter.addAll(invoices);
		updateEmptyView();
	}

	@Override
	public void onError2(int code, String message) {
		if (refreshLayout == null) {
			return;
		}
		refreshLayout.setRefreshing(false);
		if (page == 1) {
			adapter.clear();
		}
		listView.onLoadFinished(0);
		updateEmptyView();
	}

	/**
	 * Shows the empty view and hides the whole list when the adapter has no rows, and the reverse
	 * otherwise.
	 */
	private void updateEmptyView() {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
		else {
			refreshLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	// 选择发票
	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		// Returns the adapter's selected invoice as JSON under "invoiceItem", the same key the
		// caller uses for the preselected one; with nothing selected a toast shows and the screen
		// stays open.
		if (adapter != null) {
			InvoiceMsg selectedInvoice = adapter.getSelectedInvoice();
			if (selectedInvoice == null) {
				showToast(R.string.lable_invoice_select_null);
				return;
			}
			String json = JsonUtils.toJson(selectedInvoice);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("invoiceItem", json);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_add_invice: // 添加发票
			openScanner();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case below needs RESULT_OK and non-null data.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		Bundle bundle = null;
		switch (requestCode) {
		case 513:// 自定义添加扫描结果处理
			bundle = data.getExtras();
			// A scanner result flagged input_invoice_msg opens the blank web form. A
			// comma-separated result with at least 8 fields fills the form, and anything shorter
			// or empty goes to InvoiceScanResultActivity with code 514. Example: "a,b,c,d,e,f,g,h"
			// has 8 fields and is used.
			if (bundle != null && bundle.getBoolean("input_invoice_msg")) {
				openInvoiceWeb(null);
				return;
			}
			String result = data.getStringExtra("result");
			if (!TextUtils.isEmpty(result)) {
				String[] results = result.split(",");
				if (results != null && results.length >= 8) {
					openInvoiceWeb(results);
				} else {
					openActivityForResult(InvoiceScanResultActivity.class, 514);
				}
			} else {
				openActivityForResult(InvoiceScanResultActivity.class, 514);
			}
			break;
		case 514:// 请求扫描结果处理
			bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			DitchIconMapper.ScanFailureType failureType = (DitchIconMapper.ScanFailureType) bundle.getSerializable("scan_result_failure");
			// The failure type picks the next step: FLAG_ONE reopens the scanner, FLAG_TWO opens
			// the blank web form, and other values do nothing.
			handleScanFailure(failureType);
			break;
		case 515:
			// The web form's invoice JSON opens InvoiceMsgActivity with invoice_status true,
			// whereas a tapped row passes false.
			String h5Result = data.getStringExtra("invoiceItem");
			logDebug("h5Result==" + h5Result);
			bundle = new Bundle();
			bundle.putString("invoiceItem", h5Result);
			bundle.putBoolean("invoice_status", true);// 添加
			openActivity(InvoiceMsgActivity.class, bundle);
			break;
		}
	}

	private void handleScanFailure(DitchIconMapper.ScanFailureType failureType) {
		switch (failureType) {
		case FLAG_ONE:
			openScanner();
			break;
		case FLAG_TWO:
			openInvoiceWeb(null);
			break;
		default:
			break;
		}
	}

	private void openScanner() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("input_invoice_msg", true);
		// The scanner opens with input_invoice_msg true under request code 513, whose result
		// onActivityResult handles.
		openActivityForResult(ScanActivity.class, bundle, 513);
	}

	private void openInvoiceWeb(String[] results) {
		// the invoice page's address is a setting ("invoice_url"), this host by default
		String addInvoice = PreferenceHelper.getInstance(currentActivity).getString("invoice_url", "http://invoice.example/invoice2.aspx?lan=%s");
		// addInvoice is a format string whose %s receives "en" when language_type is 2 and "zh"
		// otherwise.
		String language = PreferenceHelper.getInstance(currentActivity).getInt("language_type", 0) == 2 ? "en" : "zh";
		Bundle bundle = new Bundle();
		String title = getString(R.string.lable_add_invoice);
		bundle.putString("title", title);
		String url_ = String.format(addInvoice, language);
		if (results != null) {
			String buildUrlParams = buildUrlParams(results);
			// Scan fields are appended after "&", and every "#" in the formatted resource string
			// becomes "&". Example: "a#b" is appended as "&a&b".
			url_ = url_ + "&" + buildUrlParams.replaceAll("#", "&");
		}
		logDebug("invoice url==" + url_);
		bundle.putString("content", url_);
		bundle.putBoolean("invoiceScan", true);
		openActivityForResult(WebActivity.class, bundle, 515);
	}

	private String buildUrlParams(String[] results) {
		// Fields 2 to 6 are read as code, number, amount, date and check code; fields 0, 1 and 7
		// are not used.
		String invoiceCode = results[2];
		String invoiceNumber = results[3];
		String amount = results[4];
		String invoiceDate = results[5];
		String checkCode = results[6];
		// only the last six characters of the check code are passed on
		if (!TextUtils.isEmpty(checkCode) && checkCode.length() > 6) {
			checkCode = checkCode.substring(checkCode.length() - 6);
		}
		else {
			checkCode = null;
		}
		// The resource receives the check code before the date, which is not the order in which
		// they are read from the fields.
		return getString(
				R.string.invoice_h5_urlparams,
				invoiceCode,
				invoiceNumber,
				amount,
				checkCode,
				invoiceDate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InvoiceMsg invoiceItem = (InvoiceMsg) parent.getItemAtPosition(position);
		// Tapping a row fetches full details by id, with a loading dialog shown until
		// invoiceCallback runs.
		showLoadingDialog(this, R.string.is_loading).show();
		ApiClient.getInstance(this).getInvoiceDetail(invoiceItem.getId(), invoiceCallback);
	}

	private HttpRequest.ResultCallback<InvoiceMsg> invoiceCallback = new HttpRequest.ResultCallback<InvoiceMsg>() {
		@Override
		public void onSuccess2(InvoiceMsg invoiceMsg) {
			openInvoiceMsg(invoiceMsg);
		}

		public void openInvoiceMsg(InvoiceMsg invoiceMsg) {
			dismissLoadingDialog();
			Bundle bundle = new Bundle();
			// The fetched invoice goes through DitchIconMapper.convert and is passed as JSON with
			// invoice_status false; on error only the dialog is dismissed.
			bundle.putString("invoiceItem", JsonUtils.toJson(DitchIconMapper.convert(invoiceMsg)));
			bundle.putBoolean("invoice_status", false);
			openActivity(InvoiceMsgActivity.class, bundle);
		}

		@Override
		public void onError2(int code, String message) {
			dismissLoadingDialog();
		}
	};
}
