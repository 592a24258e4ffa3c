/*
 * Runs a two-step check before the user may replace their phone number. The first tap on the
 * replace button compares the displayed number with the stored mobile and, if they match, reveals
 * the password field and disables the button. The text watcher re-enables it only when the
 * password is non-empty and the phone number is valid. The second tap verifies the password by
 * logging in again, and on success opens ReplaceTelActivity and closes this screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TelActivity extends BaseActivity implements TextWatcher {
	@ViewInject(value=R.id.tv_phone) 	private TextView phoneText;
	@ViewInject(value=R.id.et_password) private EditText passwordEdit;
	@ViewInject(value=R.id.tv_replace_prompt)	private TextView replacePromptText;
	@ViewInject(value=R.id.ll_set_password)		private View passwordLayout;
	@ViewInject(value=R.id.btn_replace) private Button replaceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_tel);
		setBackTitleRes(R.string.back);
		String phone = UserDao2.getInstance(currentActivity).getCurrentUser().getMobile();
		phoneText.setText(phone);
		// Enabled for the first step; the second step disables it until afterTextChanged allows it
		// again.
		replaceButton.setEnabled(true);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		passwordEdit.addTextChangedListener(this);
	}
	
	public void onClick(View view) {
		if(view.getId() == R.id.btn_replace){
			String phone = getTrimedText(phoneText);
			User user = UserDao2.getInstance(currentActivity).getCurrentUser();
			// The visibility of passwordLayout marks the step: GONE means the number has not been
			// confirmed yet.
			if(passwordLayout.getVisibility() == View.GONE){
				if(!phone.equals(user.getMobile())){
					showToast(R.string.toast_old_tel_error);
				}else{
					passwordLayout.setVisibility(View.VISIBLE);
					replacePromptText.setVisibility(View.GONE);
					replaceButton.setText(R.string.btn_next);
					// Stays disabled until a password is typed, because afterTextChanged is the
					// only place that turns it back on.
					replaceButton.setEnabled(false);
					passwordEdit.requestFocus();
				}
			}else{
				String password = getTrimedText(passwordEdit);
				// The number is checked again in step two before the login request is sent.
				if(!phone.equals(user.getMobile())){
					showToast(R.string.toast_old_tel_error);
				}else{
					// the session keeps the server's token, not the password: the server checks it by a new sign-in
					ApiClient.getInstance(this).login(user.getCountryAreaCode(), phone, password, new HttpRequest.ResultCallback<User>() {
						@Override
						public void onSuccess2(User signedIn) {
							openActivity(ReplaceTelActivity.class);
							finish();
						}

						@Override
						public void onError2(int errorCode, String errorMsg) {
							// Every login failure is reported as a wrong old password, whatever
							// the error code.
							showToast(R.string.toast_old_password_error);
						}
					});
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String phone = getTrimedText(phoneText);
		String passwordStr = getTrimedText(passwordEdit);
		// Example: phone filled and valid but password only spaces, which trims to empty, so the
		// button stays disabled.
		replaceButton.setEnabled( !TextUtils.isEmpty(phone)
				&& !TextUtils.isEmpty(passwordStr) && AppUtils2.isPhoneNumber(phone));
	}
	
	
}
