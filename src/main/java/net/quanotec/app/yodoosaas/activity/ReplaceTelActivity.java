/*
 * Changes the current user's mobile number after verifying a code sent to the new number. The
 * captcha button first checks the number with checkMobile and, if it is accepted, sends a code.
 * The returned value is kept in firstCaptcha, saved per phone through ActivityUtils, and a
 * 60-second countdown starts. The next button compares the typed code with either stored value,
 * checks the number again and updates the mobile together with the current user's account,
 * nickname and email, closing on success. The counting flag ties the timer to the text watcher.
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

import com.yodoo.crec.android.R;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class ReplaceTelActivity extends BaseActivity implements TextWatcher,ResultCallback<String>{

	@ViewInject(id = R.id.et_phone)
	private EditText phoneInput;
	@ViewInject(id = R.id.et_captcha)
	private EditText captchaInput;
	@ViewInject(id = R.id.btn_captcha)
	private Button captchaButton;
	@ViewInject(id = R.id.btn_next)
	private Button nextButton;

	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// The seconds left come from integer division; 30,500 ms shows 30 in the resend
			// prompt.
			captchaButton.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Clearing counting lets the watcher enable the button again. Here the button is
			// re-enabled only for a non-empty, valid mobile.
			counting = false;
			String phone = getTrimedText(phoneInput);
			captchaButton.setEnabled(!TextUtils.isEmpty(phone) && AppUtils2.isValidMobile(phone));
			captchaButton.setText(R.string.lable_resend_captcha);
		}
	};
	private HttpRequest.ResultCallback<User> userCallback = new HttpRequest.ResultCallback<User>() {

		@Override
		public void onSuccess2(User user) {
			showToast(R.string.toast_mobile_modify_success);
			finish();
		}

		@Override
		public void onError2(int errorCode, String message) {

		}
	};
	/**
	 * Value returned by the last successful send, compared with the typed code in onClick.
	 */
	private String firstCaptcha;
	/**
	 * True from onCaptchaSent until the timer finishes. While it is true, afterTextChanged keeps
	 * the captcha button disabled.
	 */
	private boolean counting;

	@Override
	public void onSuccess2(String token) {
		onCaptchaSent(token);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_tel);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_replace_tel);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		phoneInput.addTextChangedListener(this);
		captchaInput.addTextChangedListener(this);
	}

	public void onClick(View v) {
		final String phone = getTrimedText(phoneInput);
		switch (v.getId()) {
		// 验证码
		case R.id.btn_captcha:
			if (AppUtils2.isValidMobile(phone)) {
				final ApiClient api = ApiClient.getInstance(currentActivity);
				// A failed check is always reported as an already-registered number, whatever the
				// error code. On success the button is disabled before sending, and this activity
				// receives the send result.
				api.checkMobile(phone, false, new HttpRequest.ResultCallback<String>() {

					@Override
					public void onSuccess2(String token) {
						captchaButton.setEnabled(false);
						api.sendCaptcha(phone, ReplaceTelActivity.this);
					}

					@Override
					public void onError2(int errorCode, String message) {
						showToast(R.string.toast_phone_registered);
					}
				});

			} else {
				showToast(R.string.toast_mobile_numer_error);
			}
			break;
			// 下一步
		case R.id.btn_next:
			if (!AppUtils2.isValidMobile(phone)) {
				showToast(R.string.toast_mobile_numer_error);
				return;
			}
			// userId holds the value ActivityUtils returns for this phone, from the same store
			// onCaptchaSent writes. A code saved earlier for this number is therefore accepted
			// even when firstCaptcha is empty.
			String userId = ActivityUtils.getCaptcha(this, phone);
			if (TextUtils.isEmpty(firstCaptcha) && TextUtils.isEmpty(userId)) {
				showToast(R.string.toast_first_captcha_error);
				return;
			}
			String captcha = getTrimedText(captchaInput);
			// The typed code must be non-empty and equal one of the two stored values. If
			// firstCaptcha is "1234", a typed "1234" passes even when the saved value differs.
			if (TextUtils.isEmpty(captcha) || (!captcha.equals(firstCaptcha) && !captcha.equals(userId))) {
				showToast(R.string.toast_captcha_error);
				return;
			}
			// The number goes through checkMobile once more. Only a successful check leads to
			// updateUserPhone.
			checkPhoneAvailable(phone);
			break;
		default:
			break;
		}

	}

	public void onCaptchaSent(String result) {
		// Saved under the phone as it reads at this moment. onClick later looks it up by the phone
		// as it reads then.
		ActivityUtils.saveCaptcha(this, getTrimedText(phoneInput), result);
		this.firstCaptcha = result;
		counting = true;
		countDownTimer.start();
	}

	@Override
	public void onError2(int errorCode, String message) {
		// A failed send re-enables the button. counting stays false, so the watcher keeps it
		// enabled as well.
		captchaButton.setEnabled(true);
	}

	private void checkPhoneAvailable(String phone) {
		ApiClient.getInstance(currentActivity).checkMobile(phone, false, new ResultCallback<String>() {

			@Override
			public void onSuccess2(String token) {
				updateUserPhone();
			}

			@Override
			public void onError2(int errorCode, String message) {
				// Falls back to a generic network message when ErrorMessages has no text for the
				// code.
				String error = ErrorMessages.getMessage(errorCode);
				if (TextUtils.isEmpty(error)) {
					showToast(R.string.quanotec_toast_net_exception);
				} else {
					showToast(error);
				}
			}
		});
	}

	private void updateUserPhone() {
		// Account, nickname and email are taken from the stored current user, so only the mobile
		// differs in the update.
		User user = UserDao2.getInstance(currentActivity).getCurrentUser();
		String account = user.getAccount();
		String nickname = user.getNickname();
		String email = user.getEmail();
		UserDao2.getInstance(this).updateMobile(account, nickname, email, getTrimedText(phoneInput), userCallback);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s == phoneInput.getEditableText()) {
			// Editing the phone clears the typed code. setText(null) fires this watcher again for
			// the captcha field, which rechecks both buttons.
			captchaInput.setText(null);
		}
		String phone = getTrimedText(phoneInput);
		String captcha = getTrimedText(captchaInput);

		// Here only a non-empty phone is required; validity is checked on tap and in the timer's
		// onFinish.
		captchaButton.setEnabled(!counting && !TextUtils.isEmpty(phone));
		nextButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(captcha));
	}
}
