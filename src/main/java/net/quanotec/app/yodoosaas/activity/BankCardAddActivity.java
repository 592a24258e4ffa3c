/*
 * Collects a card number and an opening bank from two fields and checks that both are filled. It
 * then sends them with a default flag as one JSON string through ApiClient.submitBankCard. On
 * success the same JSON string goes back to the caller under EditActivity's CONTENT key and the
 * screen closes. On error only the loading dialog closes, so the user stays on the form. initData
 * switches the default toggle on, and initListener wires the button and toggle to this class.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.json.JSONObject;

/**
 * 添加银行卡
 *
 */
public class BankCardAddActivity extends BaseActivity implements
		View.OnClickListener, ToggleButton.OnToggleChanged {

	@ViewInject(id = R.id.et_bank_cardno)
	private EditText cardNoEdit;
	@ViewInject(id = R.id.et_bank_open)
	private EditText bankOpenEdit;
	@ViewInject(id = R.id.tb_default_bankcard)
	private ToggleButton defaultToggle;
	@ViewInject(id = R.id.btn_add_bank_card)
	private Button addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setTitle(R.string.lable_add_bank_card_msg);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The toggle starts switched on before the user touches it.
		defaultToggle.setToggle(true);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		addButton.setOnClickListener(this);
		defaultToggle.setOnToggleChanged(this);
	}

	/**
	 * Toggle changes need no handling here, because the state is read only when the add button is
	 * pressed.
	 */
	@Override
	public void a(View v, boolean isToggled) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank_card:
			String cardNo = cardNoEdit.getText().toString();
			String bankOpen = bankOpenEdit.getText().toString();
			// The checks run in order, so with both fields empty only the card number message
			// shows.
			if (TextUtils.isEmpty(cardNo)) {
				showToast(R.string.error_bankcard_no);
				return;
			}
			if (TextUtils.isEmpty(bankOpen)) {
				showToast(R.string.error_open_bankname);
				return;
			}
			// The flag is sent as a number, not a boolean: 1 when c() on the toggle is true, 0
			// otherwise.
			int defaultAccount = defaultToggle.c() ? 1 : 0;
			showLoadingDialog(this).show();
			// Declared final so the callback can hand the very string that was submitted back to
			// the caller.
			final String bankCard = buildBankCardJson(bankOpen, cardNo,
					defaultAccount);
			ApiClient.getInstance(this).submitBankCard(bankCard,
					new HttpRequest.ResultCallback<String>() {

						@Override
						public void onSuccess2(String entity) {
							onSaveSuccess(entity);
						}

						public void onSaveSuccess(String entity) {
							dismissLoadingDialog();
							Intent intent = new Intent();
							// The caller receives the submitted JSON string, not the server reply
							// held in entity.
							intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), bankCard);
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onError2(int errorNo, String errorMsg) {
							// Only the dialog closes; the fields keep their input, so the user can
							// press add again.
							dismissLoadingDialog();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a flat JSON object with the keys bankName, bankNo and ifDefaultAccountNo, and returns
	 * null if building it throws.
	 */
	private String buildBankCardJson(String bankName, String bankNo,
			int ifDefault) {
		try {
			JSONObject json = new JSONObject();
			json.put("bankName", bankName);
			json.put("bankNo", bankNo);
			json.put("ifDefaultAccountNo", ifDefault);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
