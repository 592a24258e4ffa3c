/*
 * Shows the signed-in user's mobile number from UserDao2 and sends the user to TelActivity to
 * change it. initView finds the label and button, and initData only sets the title bar. onResume
 * fills the label, so the number is read on first display and again after every return from
 * TelActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;

/**
 * Shows the login phone number and leads to changing it (password check, then new number).
 */
public class UpdateUserMobileActivity extends BaseActivity implements View.OnClickListener {

	private TextView mobileText;
	private Button replaceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_mobile);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		replaceButton = (Button) findViewById(R.id.btn_replace_mobile);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_update_mobile);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		replaceButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown again on return, so a number changed meanwhile appears.
		User user = UserDao2.getInstance(currentActivity).getCurrentUser();
		// With no current user the label gets null text and shows nothing, instead of failing on
		// getMobile.
		mobileText.setText(user != null ? user.getMobile() : null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_replace_mobile) {
			// TelActivity is opened without asking for a result. The label changes only through
			// onResume.
			openActivity(TelActivity.class);
		}
	}
}
