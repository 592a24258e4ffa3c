/*
 * Help-center menu. The FAQ button registers the logged-in user's contact details with the
 * help-desk SDK and opens its help screen once that succeeds. The role experience button opens a
 * web page whose content comes from a string resource.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cyvelix.api.CallBack;
import com.cyvelix.init.UserInfo;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.utils.SDKPreference;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.User;

import net.quanotec.app.yodoosaas.util.ViewInject;

public class MyHelpCenterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	@ViewInject(id = R.id.btn_faq)
	private Button faqButton;
	@ViewInject(id = R.id.btn_role_experience)
	private Button roleExperienceButton;
	@ViewInject(id = R.id.btn_user_book)
	private Button userBookButton;

	@Override
	public void initView(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.setTitle(R.string.label_help_center);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		roleExperienceButton.setOnClickListener(this);
		userBookButton.setOnClickListener(this);
		faqButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_helpcenter_activity);
	}

	@Override
	public void onClick(View v) {
		// The FAQ button opens the help center; the role experience button opens its web page. The
		// user book button names no page, so its click has no visible effect.
		Bundle bundle = new Bundle();
		// Stays null for buttons with no page, and the isEmpty check below then opens nothing.
		String content = null;
		switch (v.getId()) {
		case R.id.btn_faq:
			openHelpCenter();
			break;
		case R.id.btn_role_experience:
			content = getString(R.string.lable_org_yodoo_web);
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(content)) {
			bundle.putString("content", content);
			openActivity(WebActivity.class, bundle);
		}
	}

	/** Signs the logged-in user in to the help desk (address: setting "help_address"), then opens it. */
	private void openHelpCenter() {
		User user = YodooApplication.getInstance().getLoginUser();
		UserInfo userInfo = new UserInfo();
		userInfo.appId = getString(R.string.help_app_id);
		userInfo.phone = user.getMobile();
		userInfo.email = user.getEmail();
		userInfo.name = user.getNickname();
		// The user info is saved to the SDK preferences before initUserInfo is sent with the same
		// email, phone and app id.
		SDKPreference.saveUserInfo(userInfo, this);
		// A stored preference value overrides the default address from resources.
		String helpAddress = getSharedPreferences("yodoo_preferences", MODE_PRIVATE)
				.getString("help_address", getString(R.string.help_address));
		// Both callbacks post to the main thread, so opening the help screen or showing the
		// failure text happens there whichever thread calls them.
		NetCloud.initUserInfo(this, new CallBack() {
			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(MyHelpCenterActivity.this, com.valvavia.cyvelix.HelpCenterActivity.class));
					}
				});
			}

			@Override
			public void onFailure(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The failure text from the SDK is shown as given.
						showToast(result);
					}
				});
			}
		}, userInfo.email, userInfo.phone, userInfo.appId, helpAddress);
	}

}
