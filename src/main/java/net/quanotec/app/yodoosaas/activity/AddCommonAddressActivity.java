/*
 * Provides a form for creating or editing one saved address, made up of a province/city, a detail
 * address and a company name. If the intent bundle carries a ServerAddress under "commonAddress",
 * the screen edits that entry and shows the delete row; otherwise it creates a new one. Saving
 * sends an add or an update through BillApi with this activity as the callback. On success,
 * onSuccess2 rebuilds a CommonAddress from the form fields, returns it under "commonAddress" with
 * RESULT_OK, and finishes. The city code comes from the dialog's selected city, falling back to
 * the stored code when editing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CommonAddress;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;

public class AddCommonAddressActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, HttpRequest.ResultCallback, CommonAddressDialog.OnAddressSelectedListener {

	@ViewInject(id = R.id.tv_provincial_city)
	private TextView provincialCityView;

	@ViewInject(id = R.id.tv_word_count)
	private TextView wordCountView;

	@ViewInject(id = R.id.et_detail_address)
	private EditText detailAddressEdit;

	@ViewInject(id = R.id.et_company_name)
	private EditText companyNameEdit;

	@ViewInject(id = R.id.ll_delete)
	private LinearLayout deleteLayout;

	/**
	 * Reused for every pick; save and returnCommonAddress read its last selected city rather than
	 * the displayed text.
	 */
	private CommonAddressDialog commonAddressDialog;
	/**
	 * Null means create mode and non-null means edit mode; this decides the delete row's
	 * visibility and whether save calls add or update.
	 */
	private ServerAddress serverAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_common_address);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		commonAddressDialog = new CommonAddressDialog(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getRightButton().setText(R.string.btn_save);
		getRightButton().setVisibility(View.VISIBLE);
		setBackTitleRes(R.string.back);
		setTitle(R.string.title_add_common_address);
		serverAddress = (ServerAddress) getIntentBundle()
				.getSerializable("commonAddress");

		if (serverAddress == null) {
			deleteLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
			provincialCityView.setText(serverAddress.getCity());
			detailAddressEdit.setText(serverAddress.getDetailAddress());
			companyNameEdit.setText(serverAddress.getCompany());
			afterTextChanged(detailAddressEdit.getText());
		}
		wordCountView.setText(String.valueOf(30));
		// Caps the detail address at 30 characters, the same 30 that afterTextChanged subtracts
		// from.
		detailAddressEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		detailAddressEdit.addTextChangedListener(this);
		commonAddressDialog.setOnAddressSelectedListener(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		// isInputComplete requires all three trimmed fields to be non-empty.
		if (!isInputComplete()) {
			showToast(R.string.toast_info_uncomplete);
			return;
		} else {
			if (serverAddress == null) {
				// In create mode the province/city text can only come from the dialog, so the code
				// is taken from its selected city.
				City city = commonAddressDialog.getSelectedCity();
				BillApi.getInstance(this).addCommonAddress(getTrimedText(detailAddressEdit),
						city.getCode(), getTrimedText(provincialCityView),
						getTrimedText(companyNameEdit), this);
			} else {
				City city = commonAddressDialog.getSelectedCity();
				String code;
				// When editing without opening the dialog, no city is selected, so the stored city
				// code is sent.
				if (city == null) {
					code = serverAddress.getCityCode();
				} else {
					code = city.getCode();
				}
				BillApi.getInstance(this).updateCommonAddress(serverAddress.getId(),
						getTrimedText(detailAddressEdit), code,
						getTrimedText(provincialCityView), getTrimedText(companyNameEdit),
						this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the province/city row and the delete button are handled; any other view id falls
		// through.
		int id = v.getId();
		switch (id) {
			case R.id.ll_provincial_city:
				commonAddressDialog.show();
				break;
			case R.id.btn_delete:
				// A successful delete returns RESULT_OK with no intent data, unlike a save, which
				// returns the address.
				HttpRequest.ResultCallback callback = new HttpRequest.ResultCallback() {

					@Override
					public void onSuccess2(Object data) {
						onDeleteSuccess((String) data);
					}

					public void onDeleteSuccess(String result) {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError2(int errorNo, String errorMsg) {

					}
				};
				// The delete row is only made visible when serverAddress is set.
				BillApi.getInstance(this).deleteCommonAddress(serverAddress.getId(), callback);
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the remaining characters; for example, 12 typed characters leave 30 - 12 = 18.
		wordCountView.setText(String.valueOf((30 - s
				.length())));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onAddressSelected(Dialog dialog, String provincialCity) {
		provincialCityView.setText(provincialCity);
	}

	/**
	 * Builds the result from the current trimmed field values, not from the server response.
	 */
	public void returnCommonAddress(String id) {
		City city = commonAddressDialog.getSelectedCity();
		CommonAddress commonAddress = new CommonAddress();
		commonAddress.setCompanyName(getTrimedText(companyNameEdit));
		commonAddress.setDetailAddress(getTrimedText(detailAddressEdit));
		commonAddress.setProvincialCity(getTrimedText(provincialCityView));
		// when editing without picking a new city, keep the stored city code
		commonAddress.setCode(city == null ? serverAddress.getCityCode() : city.getCode());
		Intent intent = new Intent();
		intent.putExtra("commonAddress",
				commonAddress);
		setResult(RESULT_OK, intent);
		finish();
	}

	private boolean isInputComplete() {
		return !TextUtils.isEmpty(getTrimedText(companyNameEdit))
				&& !TextUtils.isEmpty(getTrimedText(detailAddressEdit))
				&& !TextUtils.isEmpty(getTrimedText(provincialCityView));
	}

	@Override
	public void onSuccess2(Object data) {
		returnCommonAddress((String) data);
	}

	@Override
	public void onError2(int errorNo, String errorMsg) {

	}

}
