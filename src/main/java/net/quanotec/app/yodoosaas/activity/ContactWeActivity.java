/*
 * Shows contact channels: the phone and email rows open a BottomMenu offering copy or call/send.
 * The website rows open URLs from string resources, and the official account row is handed to
 * AppUtils2. The number and address are read from resources on each use, and onItemClick switches
 * on the view's id to tell phone from email.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.IntentUtil;
import net.quanotec.app.yodoosaas.view.BottomMenu;

public class ContactWeActivity extends BaseActivity implements
		BottomMenu.OnItemClickListener {
	private BottomMenu bottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_we);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		bottomMenu = new BottomMenu(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setTitle(R.string.title_contact_we);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		bottomMenu.setOnItemClickListener(this);
	}

	/**
	 * For phone and email, the menu's first item is set to copy and the second to an action text
	 * built with the number or address.
	 */
	public void onClick(View v) {
		String mobile = getString(R.string.lable_yodoo_tel);
		String email = getString(R.string.lable_yodoo_email);
		String msg = null;
		switch (v.getId()) {
		case R.id.rl_phone:
			bottomMenu.setFirstTextRes(R.string.btn_copy);
			msg = getString(R.string.btn_call_phone, mobile);
			bottomMenu.setSecondText(msg);
			bottomMenu.showFor(v);
			break;
		case R.id.rl_email:
			bottomMenu.setFirstTextRes(R.string.btn_copy);
			msg = getString(R.string.btn_send_email, email);
			bottomMenu.setSecondText(msg);
			bottomMenu.showFor(v);
			break;
		case R.id.ll_official_website:
			String defaultWebUrl = getString(R.string.lable_yodoo_web);
			IntentUtil.openUrl(this, defaultWebUrl);
			break;
		case R.id.ll_org_official_website:
			String orgWebUrl = getString(R.string.lable_org_yodoo_web);
			IntentUtil.openUrl(this, orgWebUrl);
			break;
		case R.id.rl_official_wechat:
			AppUtils2.openOfficialWechat(this);
			break;
		}
	}

	@Override
	public void onItemClick(View v, int type) {
		String mobile = getString(R.string.lable_yodoo_tel);
		String email = getString(R.string.lable_yodoo_email);
		// Type 1 copies and type 2 calls or emails, matching the texts set in onClick; other types
		// and other views do nothing.
		switch (type) {
		case 1:
			int id = v.getId();
			switch (id) {
			case R.id.rl_phone:
				AppUtils2.copy(mobile, currentActivity);
				showToast(R.string.toast_copied);
				break;
			case R.id.rl_email:
				AppUtils2.copy(email, currentActivity);
				showToast(R.string.toast_copied);
				break;
			}
			break;
		case 2:
			id = v.getId();
			switch (id) {
			case R.id.rl_phone:
				// 53 is the request code for the call; when it comes back granted,
				// onRequestPermissionsResult places the call again, and a refusal only shows a
				// toast.
				AppUtils2.callPhone(mobile, currentActivity, 53);
				break;
			case R.id.rl_email:
				AppUtils2.sendEmail(currentActivity, new String[] { email });
				break;
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 53) {
			if (!AppUtils2.isGranted(grantResults)) {
				showToast(R.string.toast_not_permission);
			} else {
				AppUtils2.callPhone(getString(R.string.lable_yodoo_tel),
						currentActivity, 53);
			}
		}
	}

}
