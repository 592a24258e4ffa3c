/*
 * Drives a phone-based sign-up or, when the intent's "isForgetPwd" flag is set, a password reset.
 * The user accepts or picks a country area code, enters a mobile number and requests a
 * verification code. A successful send starts a 60-second countdown on the send button and reveals
 * the code, password and confirm fields and the next button. registerNext then submits area code,
 * mobile, code and password, and on success opens RegisterCompleteActivity for a reset or
 * CompleteUserInfoActivity for a new account. Text watchers enable the send and next buttons only
 * while their inputs are usable.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, ResultCallback<CountryAreaCode> {

	@ViewInject(id = R.id.et_user_mobile)
	private EditText mobileInput;
	@ViewInject(id = R.id.btn_send_verifycode)
	private Button sendCodeButton;
	private EditText verifyCodeInput;
	private EditText pwdInput;
	private EditText confirmPwdInput;
	private Button nextButton;
	private TextView countryAreaText;

	// 区号
	private CountryAreaCode countryArea;

	// 获取验证码回调类
	private ResultCallback<String> captchaCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess2(String token) {
			// Only after a successful send are the code, password and confirm fields and the next
			// button made visible. The countdown changes just the send button's label, not its
			// enabled state.
			dismissLoadingDialog();
			countDownTimer.start();
			verifyCodeInput.setVisibility(View.VISIBLE);
			pwdInput.setVisibility(View.VISIBLE);
			confirmPwdInput.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

		}

		@Override
		public void onError2(int errorCode, String message) {
			dismissLoadingDialog();
			// Error code 60105 is the only case handled: the trimmed mobile is stored as the
			// application token and the screen closes. Any other error only dismisses the loading
			// dialog.
			if (errorCode == 60105) {
				YodooApplication.getInstance().setToken(getTrimedText(mobileInput));
				finish();
			}
		}

	};

	/**
	 * Counts down 60 s in 1 s ticks. With 42,700 ms left, integer division gives 42,700 / 1000 =
	 * 42, which is shown in the resend prompt.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setText(getString(R.string.lable_reget_captcha_prompt, String.valueOf(millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText(getString(R.string.lable_resend_captcha));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The flag is read from the intent bundle at each use. Its default of false means plain
		// registration.
		boolean isForgetPwd = getIntentBundle().getBoolean("isForgetPwd", false);

		setTitle(isForgetPwd ? R.string.title_forget_password : R.string.btn_register);
		setBackTitleRes(R.string.back);

		verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);
		nextButton = (Button) findViewById(R.id.btn_register_next);
		nextButton.setText(isForgetPwd ? R.string.btn_complete : R.string.btn_next);
		countryAreaText = (TextView) findViewById(R.id.tv_country_areacode);
		countryAreaText.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Defaults to area code 86 so sending works before the area list arrives. loadCountryCodes
		// replaces it with the first returned entry only if the list is non-empty.
		countryArea = new CountryAreaCode();
		countryArea.setCountryAreaCode("86");
		loadCountryCodes();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		mobileInput.addTextChangedListener(this);
		verifyCodeInput.addTextChangedListener(this);
		pwdInput.addTextChangedListener(this);
		confirmPwdInput.addTextChangedListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sendCodeButton) {
			if (countryArea == null) {
				showToast(R.string.toast_country_code);
				return;
			}
			boolean isForgetPwd = getIntentBundle().getBoolean("isForgetPwd", false);
			// 发送验证码请求
			showLoadingDialog(currentActivity, R.string.Is_sending_a_request).show();
			// The purpose code is "CPW" for a reset and "REG" otherwise. The mobile is sent
			// trimmed.
			ApiClient.getInstance(currentActivity).sendVerifyCode(countryArea.getCountryAreaCode(),getTrimedText(mobileInput), isForgetPwd ? "CPW" : "REG",captchaCallback);
			
		} else if(v==countryAreaText){
			// The activity itself is the callback, so a picked area reaches showCountryArea
			// through onSuccess2.
			loadCountryArea(this);
		}
	}

	@Override
	public void onBackPressed() {
		// The timer is cancelled first so its ticks stop updating the button after leaving.
		// onBackClick then clears the stored password.
		countDownTimer.cancel();
		onBackClick(null);
	}

	@Override
	public void onBackClick(View v) {
		YodooApplication.getInstance().setPassword((String) null);
		super.onBackClick(v);
	}

	/**
	 * 注册下一步
	 * 
	 * @param view
	 */
	public void registerNext(View view) {
		String password = getTrimedText(pwdInput);
		
		// The trimmed password and confirmation must match exactly. TextUtils.equals also treats
		// two nulls as equal.
		if (!TextUtils.equals(password, getTrimedText(confirmPwdInput))){
			showToast(R.string.lable_inconsistent_password);
			return;
		}
		
		if (countryArea == null) {
			showToast(R.string.toast_country_code);
			return;
		}

		// 发送用户注册请求
		final boolean isForgetPwd = getIntentBundle().getBoolean("isForgetPwd", false);
		showLoadingDialog(this).show();
		ApiClient.getInstance(this).register(countryArea.getCountryAreaCode(),isForgetPwd, getTrimedText(mobileInput), getTrimedText(verifyCodeInput), password, new ResultCallback<String>() {

			@Override
			public void onSuccess2(String password) {
				dismissLoadingDialog();
				logDebug("token received");
				// 如果是忘记密码，则跳到完成页面，否则，跳到完善用户信息页面
				if (isForgetPwd) {
					// For a reset, the phone and the typed password go into the intent bundle
					// under "phone" and "user". The completion screen is then opened with
					// getIntentBundle().
					Bundle bundle = getIntentBundle();
					bundle.putString("phone", getTrimedText(mobileInput));
					bundle.putString("user", getTrimedText(pwdInput));
					openActivity(RegisterCompleteActivity.class, getIntentBundle());
				} else {
					YodooApplication.getInstance().setPassword(password);
					openActivity(CompleteUserInfoActivity.class);
				}
			}

			@Override
			public void onError2(int errorCode, String message) {
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String phone = getTrimedText(mobileInput);
		String captcha = getTrimedText(verifyCodeInput);

		// The send button reacts only to edits of the mobile field. The next button is rechecked
		// on every watched edit and needs a valid phone plus a non-empty code, password and
		// confirmation.
		if (s == mobileInput.getEditableText()) {
			sendCodeButton.setEnabled(AppUtils2.isValidPhone(phone));
		}

		nextButton.setEnabled(AppUtils2.isValidPhone(phone) && !TextUtils.isEmpty(captcha) 
				&& !TextUtils.isEmpty(getTrimedText(pwdInput))
				&& !TextUtils.isEmpty(getTrimedText(confirmPwdInput)));
	}
	
	/**
	 * Prevents overlapping area requests. The flag is set before the request and cleared only by
	 * the Runnable passed to wrapCallback, so taps before that Runnable runs return at once.
	 */
	private boolean loadingCountry = false;
	public void loadCountryArea(final ResultCallback<CountryAreaCode> callback) {
		if (loadingCountry) {
			return;
		}
		loadingCountry = true;
		BillApi.getInstance(this).getCountryAreas(wrapCallback(new ResultCallback<CountryAreaCode>() {

			@Override
			public void onSuccess2(CountryAreaCode countryArea) {
				// The result is stored in countryArea before being forwarded, so sending and
				// registering use it even when the callback is null.
				RegisterActivity.this.countryArea = countryArea;
				if (callback != null) {
					callback.onSuccess2(countryArea);
				}
			}
			
			@Override
			public void onError2(int errorCode, String message){
				
				if (callback != null) {
					callback.onError2(errorCode, message);
				}
			}
		}, new Runnable() {

			@Override
			public void run() {
				loadingCountry = false;
			}
		}));
	}
	
	/**
	 * 获取国家区号
	 */
	public void loadCountryCodes() {
		BillApi.getInstance(this).getCountryAreas(
				new ResultCallback<List<CountryAreaCode>>() {

					@Override
					public void onSuccess2(List<CountryAreaCode> countryAreas) {
						// An empty list or an error leaves the default area code from initData in
						// place.
						if (countryAreas.size() > 0) {
							RegisterActivity.this.showCountryArea(countryAreas.get(0));
						}

					}

					@Override
					public void onError2(int errorCode, String message) {
					}
				});
	}
	
	/**
	 * Stores and displays the code together, so the label always matches the value used in
	 * requests.
	 */
	public void showCountryArea(CountryAreaCode area) {
		countryArea = area;
		countryAreaText.setText(area.getCountryAreaCode());
	}

	@Override
	public void onSuccess2(CountryAreaCode area) {
		showCountryArea(area);
	}

	@Override
	public void onError2(int errorCode, String message) {
	}
}
