/*
 * Collects a user's name, sex, ID card number and email, and sends them with completeUserInfo
 * before moving on to CompanySelectActivity. The next button stays disabled until every value
 * passes its check. When the activity is launched with error code 60106 and a user JSON, the
 * fields are prefilled from it. Every text change re-runs updateNextButton, and leaving the email
 * or ID field shows a toast if its value fails the same check.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yodoo.crec.android.R;

import java.util.regex.Pattern;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 完善用户信息
 * 
 */
public class CompleteUserInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener {
	@ViewInject(R.id.et_user_name)
	private EditText etUserName;
	@ViewInject(R.id.radio_group)
	private RadioGroup radioGroupSex;
	@ViewInject(R.id.radio_boy)
	private RadioButton radioBoy;
	@ViewInject(R.id.radio_girl)
	private RadioButton radioGirl;
	@ViewInject(R.id.et_idcard)
	private EditText etIdCard;
	@ViewInject(R.id.et_email)
	private EditText etEmail;
	@ViewInject(R.id.btn_complete_next)
	private Button btnCompleteNext;

	/**
	 * Accepts six region digits (first 1-9, second 0-7), an eight-digit birth date in the 1900s
	 * with day limits per month, and 29 February only in leap years. Three more digits and an
	 * optional final digit, X or x, follow, so 17 or 18 characters match.
	 */
	public static Pattern ID_CARD_PATTERN = Pattern.compile("^[1-9][0-7]\\d{4}((19\\d{2}(0[13-9]|1[012])(0[1-9]|[12]\\d|30))|(19\\d{2}(0[13578]|1[02])31)|"
			+ "(19\\d{2}02(0[1-9]|1\\d|2[0-8]))|(19([13579][26]|[2468][048]|0[48])0229))\\d{3}(\\d|X|x)?$");
	/**
	 * checkCodes is indexed by the weighted sum modulo 11; weightings holds one factor for each of
	 * the first 17 characters.
	 */
	public static String[] checkCodes = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
	public static int[] weightings = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_userinfo);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.btn_register);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		Bundle intent = getIntentBundle();
		String userJson = intent.getString("CompleteUser");
		int errorCode = intent.getInt("error_code", 0);
		// Prefilling happens only for this error code with non-empty JSON; a failed parse that
		// yields null leaves the form blank.
		if (errorCode == 60106&& !TextUtils.isEmpty(userJson)) {
			net.quanotec.app.yodoosaas.entity.User user = JsonUtils.fromJson(userJson, net.quanotec.app.yodoosaas.entity.User.class);
			if (user!=null) {
				String userName = user.getNickname();
				String mEmail = user.getEmail();
				String idCard = user.getIdCard();
				int sex = user.getSex();
				if (!TextUtils.isEmpty(userName)) {
					etUserName.setText(userName);
				}
				// Sex 1 checks boy and 0 checks girl; any other value leaves both unchecked.
				radioBoy.setChecked(sex==1);
				radioGirl.setChecked(sex==0);
				if (!TextUtils.isEmpty(mEmail)) {
					etEmail.setText(mEmail);
				}
				if (!TextUtils.isEmpty(idCard)) {
					etIdCard.setText(idCard);
				}
				// Sets the button state for the prefilled values.
				updateNextButton();
			}
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		etUserName.addTextChangedListener(this);
		etEmail.addTextChangedListener(this);
		etEmail.setOnFocusChangeListener(this);
		etIdCard.addTextChangedListener(this);
		etIdCard.setOnFocusChangeListener(this);
		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
						logDebug((Object) ("您的性别是：" + radioButton.getText()));
					}

				});
	}

	@Override
	public void onBackPressed() {
		onBackClick(null);
	}

	@Override
	public void onBackClick(View v) {
		// Back always leaves through the login screen after clearing the stored password, whatever
		// the fields hold.
		YodooApplication.getInstance().setPassword((String) null);
		openActivity(LoginActivity.class);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		updateNextButton();
	}

	private void updateNextButton() {
		String userName = getTrimedText(etUserName);
		String userIdCard = getTrimedText(etIdCard);
		String email = getTrimedText(etEmail);
		boolean matchIdCard = ID_CARD_PATTERN.matcher(etIdCard.getText().toString()).matches();
		// The && chain short-circuits, so isValidIdCard parses digits only after the pattern has
		// confirmed the first 17 characters are digits. The pattern runs on the untrimmed text, so
		// surrounding spaces fail it.
		btnCompleteNext.setEnabled(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userIdCard) &&matchIdCard&& isValidIdCard(userIdCard) && AppUtils2.isEmail(email));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_email:
				String inputEmail = etEmail.getText().toString();
				if (!AppUtils2.isEmail(inputEmail)) {
					showToast(R.string.toast_email_format_error);
				}
				break;
			case R.id.et_idcard:
				boolean matchIdCard = ID_CARD_PATTERN.matcher(etIdCard.getText().toString()).matches();
				if (!matchIdCard) {
					showToast(R.string.toast_correct_identity_card);
				// The check digit is only verified once the pattern has matched.
				} else if (!isValidIdCard(etIdCard.getText().toString())) {
					showToast(R.string.toast_correct_identity_card);
				}
				break;
			}
		}
	}

	/**
	 * 校验18位身份证号的最后一位校验码：前17位分别乘以系数后求和，模11得到对应的校验码
	 */
	private boolean isValidIdCard(String idCard) {
		// Fewer than 18 characters fail. Once the pattern has matched, the length is exactly 18,
		// so the loop covers the 17 weighted digits.
		if (idCard.length() < 18) {// 二代身份证只有18位
			return false;
		}
		char[] charArray = idCard.toCharArray();
		int sigma = 0;
		for (int i = 0; i < charArray.length - 1; i++) {
			int weighting = Integer.parseInt("" + charArray[i]);
			weighting = weighting * weightings[i];
			sigma += weighting;
		}
		// Example: a weighted sum of 167 gives 167 % 11 = 2, so the last character must be X,
		// compared ignoring case.
		int mod11 = sigma % 11;
		String strCheckCode = checkCodes[mod11];
		String lastId = charArray[charArray.length - 1] + "";
		return strCheckCode.toUpperCase().equals(lastId.toUpperCase());
	}

	public void completeNext(View v) {
		showLoadingDialog(this).show();
		// An unchecked group counts as 1, the same as boy.
		int sex = radioGirl.isChecked()?0:1;
		ApiClient.getInstance(this).completeUserInfo(getTrimedText(etUserName),sex, getTrimedText(etIdCard),getTrimedText(etEmail),
				new HttpRequest.ResultCallback() {
					@Override
					public void onSuccess2(Object result) {
						onSaveSuccess((String) result);
					}

					@Override
					public void onError2(int errorCode, String msg) {
						dismissLoadingDialog();
					}

					public void onSaveSuccess(String result) {
						dismissLoadingDialog();
						// Reached only on success; on error the loading dialog is dismissed and
						// the form stays.
						openActivity(CompanySelectActivity.class);
					}
				});
	}

	@Override
	public void onClick(View v) {
	}
}
