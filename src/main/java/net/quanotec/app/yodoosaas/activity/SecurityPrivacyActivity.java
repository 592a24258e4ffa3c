/*
 * Settings screen for account security: its rows open the account-protection and phone-number
 * screens or start the gesture-lock flow. The gesture manager is fetched once in initView and
 * shared by the click handler and onResume. onResume refreshes every status label each time the
 * screen returns to the foreground.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.GestureLockManager;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class SecurityPrivacyActivity extends BaseActivity {

	@ViewInject(R.id.rl_login_tel)
	private LinearLayout telLoginLayout;

	@ViewInject(R.id.tv_tel)
	private TextView telView;

	@ViewInject(R.id.tv_set_status)
	private TextView setStatusView;

	@ViewInject(R.id.tv_protect_status)
	private TextView protectStatusView;

	private GestureLockManager gestureManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_privacy);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		gestureManager = GestureLockManager.getInstance(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_security_privacy);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	/**
	 * Receives row clicks by view id; ids not listed do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_protect:
			openActivity(AccountProtectActivity.class);
			break;
		case R.id.rl_login_tel:
			openActivity(TelActivity.class);
			break;
		case R.id.rl_set_gesture_password:
			// The gesture row starts MODIFY when a gesture password already exists and SET when
			// none does.
			boolean isSeted = gestureManager.isPasswordSet();
			gestureManager
					.start(isSeted ? GestureLockActivity.GestureStatus.MODIFY : GestureLockActivity.GestureStatus.SET);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Runs on each return to the screen, so labels reflect changes made in the screens opened
		// from here.
		super.onResume();

		setStatusView
				.setText(gestureManager.isPasswordSet() ? R.string.lable_seted : R.string.lable_unset);

		User user = UserDao2.getInstance(currentActivity).getCurrentUser();
		// The current user is used without a null check, so one must be stored before this screen
		// resumes.
		telView.setText(user.getMobile());

		// The protection status always reads as not protected, with the view unselected.
		protectStatusView.setSelected(false);
		protectStatusView.setText(R.string.lable_unprotect);
	}
}
