/*
 * Shows the result of a password reset or a registration. Texts and visibility are chosen from the
 * intent's "isForgetPwd" flag and its "appvole_error_code" value. For code 60108 it also fetches
 * the colleagues of the bundle's "orgCode" and shows the first one's name and masked mobile.
 * Leaving, by button or by back, goes through companySuccess. As a ResultCallback<User>, it also
 * turns a login result into entering the main screen or showing an error.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserColleague;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 注册完成
 */
public class RegisterCompleteActivity extends BaseActivity implements View.OnClickListener, ResultCallback<User> {

	private class Users implements ResultCallback<List<UserColleague>>{

		@Override
		public void onSuccess2(List<UserColleague> users) {
			// Only the first colleague is shown. A null or empty list leaves the text as laid out.
			if(users!=null && users.size()>0){
				UserColleague mUser = users.get(0);
				if(mUser != null){
					managerInfoText.setText(getString(R.string.label_manager_name_mobile,mUser.getNickname(),AppUtils2.maskMobile(mUser.getMobile())));
				}
			}
		}

		@Override
		public void onError2(int errorCode, String message) {
			
		}
		
	}
	
	@ViewInject(id = R.id.tv_confirm_complete_success)
	private TextView successText;// 注册成功提示
	@ViewInject(id = R.id.tv_confirm_complete_failure)
	private TextView failureText;
	@ViewInject(id = R.id.lay_complete)
	private LinearLayout completeLayout;
	@ViewInject(id = R.id.tv_manager_infomsg)
	private TextView managerInfoText;// 管理员信息
	@ViewInject(id = R.id.btn_companysel_success)
	private Button successButton;// 注册成功提交

	@Override
	public void onSuccess2(User user) {
		onLoginSuccess(user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_complete);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		boolean isForgetPwd = bundle.getBoolean("isForgetPwd", false);

		setTitle(isForgetPwd ? R.string.title_forget_password : R.string.btn_register);
		// getInt returns 0 when the key is absent, and 0 matches none of the codes tested below.
		int error_code = bundle.getInt("appvole_error_code");
		// Trace for a non-reset: code 60108 gives the submit text, a finish button and a colleague
		// lookup. Code 60110 hides the success text and the complete layout and shows the failure
		// text. Any other code shows the failure label in the success text, with the update-info
		// button.
		successText.setText(isForgetPwd ? R.string.label_reset_pwd_success : (error_code==60108 ? R.string.label_register_submit : R.string.label_register_failure));
		successButton.setText(isForgetPwd ? R.string.label_to_mainapp : (error_code==60108 ? R.string.finish : R.string.label_update_user_info));
		if(error_code==60108){
			BillApi.getInstance(this).getColleagues(bundle.getString("orgCode"),new Users());
		}
		completeLayout.setVisibility((isForgetPwd || (error_code==60110)) ? View.GONE : View.VISIBLE);
		failureText.setVisibility(error_code==60110 ? View.VISIBLE : View.GONE);
		successText.setVisibility(error_code==60110 ? View.GONE : View.VISIBLE);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}

	public void companySuccess(View v) {
		Bundle bundle = getIntentBundle();
		// Code 60110 forwards the same bundle with "error_code" set to 60106 to
		// CompleteUserInfoActivity. Every other case clears the stored password and returns to
		// login.
		if(bundle.getInt("appvole_error_code") == 60110){
			bundle.putInt("error_code", 60106);
			openActivity(CompleteUserInfoActivity.class, bundle);
		}else{
			YodooApplication.getInstance().setPassword((String) null);
			openActivity(LoginActivity.class);
		}
	}

	public void companyUpdateInfo(View v) {

	}
	
	@Override
	public void onBackClick(View v) {
		// Back runs companySuccess too, so every exit is routed the same way.
		companySuccess(v);
	}
	
	@Override
	public void onBackPressed() {
		onBackClick(null);
	}


	/**
	 * 进入主页面
	 */
	public void onLoginSuccess(User user) {
		dismissLoadingDialog();
		// Failures in refreshUser are printed and swallowed so that goToMain still runs.
		try {
			UserController.getInstance().refreshUser();
		} catch (Exception e) {
			e.printStackTrace();
		}

		goToMain(user);
	}

	@Override
	public void onError2(int errorCode, String message) {
		dismissLoadingDialog();
		// Error 1003 opens AccountVerifyActivity for a result, with request code 60. Other errors
		// go to showError.
		if (errorCode == 1003) {
			openActivityForResult(AccountVerifyActivity.class, getIntentBundle(),
					60);
		} else {
			showError(errorCode, message);
		}
	}

	/**
	 * 进入应用首页
	 */
	private void goToMain(User user) {
		// The user's remark is written to the static YodooApplication.emptyText before the main
		// screen opens. finish removes this screen from the back stack.
		YodooApplication.emptyText = user.getRemark();
		openActivity(MainActivity.class);
		finish();
	}
	
	private void showError(int errorCode, String message) {
		// Order of precedence: a non-empty server message, prefixed with the login-failed text;
		// then the local message for the code; then a generic network message.
		String errorMessage = ErrorMessages.getMessage(errorCode);
		if (!TextUtils.isEmpty(message)) {
			showToast(getString(R.string.Login_failed) + message);
		} else if (!TextUtils.isEmpty(errorMessage)) {
			showToast(errorMessage);
		} else {
			showToast(R.string.quanotec_toast_net_exception);
		}
	}
}
