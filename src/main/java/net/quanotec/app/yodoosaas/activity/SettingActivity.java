/*
 * Shows the signed-in user's profile summary and acts as a hub that opens the other settings
 * screens, clears caches and logs out. Confirmation dialogs, the avatar picker, an HTTP upload and
 * a chat callback all report back to this one activity through the interfaces it implements. Cache
 * clearing runs on a worker thread and posts its result to a handler for the toast. Logging out
 * registers this activity as the chat callback, and its onSuccess closes the main screen and opens
 * the login screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.CacheSize;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.AvatarPicker;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class SettingActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
		EMCallBack, HttpRequest.ResultCallback, AvatarPicker.OnSaveListener, AvatarPicker.CropListener {

	private IOSDialog logoutDialog;
	private IOSDialog cleanCacheDialog;
	private AvatarPicker avatarPicker;

	@ViewInject(R.id.tv_post)
	private TextView postView;
	@ViewInject(R.id.iv_icon)
	private ImageView iconView;
	@ViewInject(R.id.tv_company_name)
	private TextView companyNameView;
	@ViewInject(R.id.tv_mobile)
	private TextView mobileView;
	@ViewInject(R.id.tv_role)
	private TextView roleView;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static SettingActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		current = this;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Creates the dialogs and the picker that initData and initListener configure, so those
		// calls need this one to have run first.
		logoutDialog = new IOSDialog(currentActivity);
		avatarPicker = new AvatarPicker(currentActivity);
		cleanCacheDialog = new IOSDialog(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_setting);
		setBackTitleRes(R.string.back);
		logoutDialog.setTitleText(R.string.lable_can_you_exit);
		// The negative buttons get no listener, so the dialog onClick below only runs for the
		// positive buttons.
		logoutDialog.setNegativeButton(R.string.quanotec_btn_cancel, null);
		logoutDialog.setPositiveButton(R.string.quanotec_btn_sure, this);
		cleanCacheDialog.setNegativeButton(R.string.btn_cancel, null);
		cleanCacheDialog.setPositiveButton(R.string.btn_sure, this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		avatarPicker.setOnSaveListener(this);
		avatarPicker.setCropListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The avatar picker asks for permissions and starts activities itself, so their results
		// must be forwarded here or the pick flow never completes.
		avatarPicker.handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		avatarPicker.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current user is read again on every resume, so values changed on other screens show
		// up when the user returns here.
		User user = UserDao2.getInstance(currentActivity).getCurrentUser();
		String post = user.getRemark();
		int role = user.getType();
		String postHint = getString(R.string.lable_post);
		int color = getResources().getColor(R.color.def_blue);
		AppUtils2.setLabelText(postHint, post, this, color, postView);
		mobileView.setText(user.getMobile());
		roleView.setText(DateFormats.RoleNameResolver.getRoleName(SettingActivity.this, role));
		companyNameView.setText(user.getOrgName());
		AvatarLoader.displayAvatar(this, user, iconView, false);
		iconView.setOnClickListener(SettingActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 我的信息
			case R.id.rl_info:
				openActivity(MyInfoActivity.class);
				break;
			// 我的公司
			case R.id.rl_my_company:
				openActivity(MyCompanyActivity.class);
				break;
			// 安全与隐私
			case R.id.btn_security_privacy:
				openActivity(SecurityPrivacyActivity.class);
				break;
			// 帮助与反馈
			case R.id.btn_feedback:
				openActivity(FeedbackActivity.class);
				break;
			// 新消息提醒
			case R.id.btn_news_notify:
				openActivity(NewsNotifyActivity.class);
				break;
			// 清理缓存
			case R.id.btn_clean_caches:
				// The size is measured at click time, so the prompt shows the cache as it is just
				// before clearing.
				String size = CacheSize.formatSize(CacheSize.getCacheSize(this));
				cleanCacheDialog.setMessage(getString(R.string.lable_clean_caches_prompt, size));
				cleanCacheDialog.show();
				break;
			// 退出登录
			case R.id.btn_logout:
				logoutDialog.show();
				break;
			// 关于
			case R.id.btn_about:
				openActivity(AboutActivity.class);
				break;
			case R.id.tv_post:
				String easemobId = UserDao2.getInstance(this).getEasemobId();
				Bundle bundle = new Bundle();
				bundle.putString("easemobId", easemobId);
				openActivity(UserInfoActivity.class,bundle);
				break;
			case R.id.iv_icon:
				avatarPicker.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is matched by identity because both dialogs share this listener, and which is
		// ignored because only the positive button reaches this method.
		if (dialog == logoutDialog) {
			HttpRequest.getHttpClient().cancelAllRequests(true);
			// Pending HTTP requests are cancelled first, and then this activity is handed to the
			// application as the chat callback whose onSuccess ends the session in the UI.
			YodooApplication.getInstance().setChatCallback(this);
		} else if (dialog == cleanCacheDialog) {
			// Clearing files runs off the main thread, and the result goes through the handler
			// because the toast must be shown from the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = FileUtils2.clearCaches(currentActivity);
					handler.sendEmptyMessage(success ? 0 : 1);
				}
			}).start();
		}
	}

	/**
	 * This handler is created while the activity is constructed, so it is tied to the main
	 * thread's looper. A what of 0 means success and 1 means failure. Returning false only lets
	 * the default handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showToast(R.string.toast_clean_caches_success);
					break;
				case 1:
					showToast(R.string.toast_clean_caches_failure);
					break;
			}
			return false;
		}
	});

	@Override
	public void onSuccess() {
		// The chat callback may run on a background thread, so finishing activities and starting
		// the login screen is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				onLoggedOut();
			}
		});
	}

	/** The session has ended: the main screen closes and the login opens. */
	private void onLoggedOut() {
		if (MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		openActivity(LoginActivity.class);
		finish();
	}

	@Override
	public void onError(int code, String error) {

	}

	@Override
	public void onProgress(int progress, String status) {

	}

	@Override
	public void onSave(String avatar) {
		// The loading dialog stays up until the upload reports back: onSuccess2 and onError2 each
		// dismiss it together with the picker.
		showLoadingDialog(currentActivity, R.string.Is_uploading).show();
		UserDao2.getInstance(currentActivity).uploadAvatar(avatar, this);
	}

	@Override
	public void onPickCancel() {

	}

	@Override
	public void onError2(int statusCode, String msg) {
		dismissLoadingDialog();
		avatarPicker.dismissPicker();
	}

	@Override
	public void onSuccess2(Object user) {
		// The upload result is expected to be a User; any other type throws ClassCastException
		// here.
		showUser((User) user);
	}

	@Override
	public void unlockScreen() {
		// The crop step calls lockScreen before it starts and unlockScreen when it ends, and both
		// go straight through to the app-wide flag.
		ActivityUtils.setScreenLocked(false);
	}

	@Override
	public void lockScreen() {
		ActivityUtils.setScreenLocked(true);
	}

	public void showUser(User user) {
		dismissLoadingDialog();
		avatarPicker.dismissPicker();
		AvatarLoader.displayAvatar(this, user, iconView, false);
		// The click listener is set again after the avatar redraws, as in onResume, so tapping the
		// icon keeps opening the picker.
		iconView.setOnClickListener(SettingActivity.this);
	}
}
