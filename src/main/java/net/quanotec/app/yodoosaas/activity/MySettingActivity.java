/*
 * Settings screen that opens the notification and privacy pages and clears the app cache after the
 * user confirms. The cache size is measured each time the button is pressed and shown in the
 * dialog. Confirming clears the cache on a new thread, which posts 0 for success or 1 for failure
 * to a Handler that shows the matching toast.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.CacheSize;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 设置页面
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

	@ViewInject(id = R.id.btn_news_notify)
	private Button btnNewsNofity;

	@ViewInject(id = R.id.btn_clean_caches)
	private Button btnCleanCaches;

	@ViewInject(id = R.id.btn_security_privacy)
	private Button btnSecurityPrivacy;

	private IOSDialog cleanCachesDialog;

	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds the
	 * activity. That lets the background clear report back to where toasts are shown. Returning
	 * false leaves the message to the Handler's own handling as well.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_activity);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		cleanCachesDialog = new IOSDialog(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.setTitle(R.string.title_setting);
		setBackTitleRes(R.string.back);
		// Cancel only closes the dialog. Confirm is routed to onClick(DialogInterface, int).
		cleanCachesDialog.setNegativeButton(R.string.btn_cancel, null);
		cleanCachesDialog.setPositiveButton(R.string.btn_sure, this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		btnNewsNofity.setOnClickListener(this);
		btnSecurityPrivacy.setOnClickListener(this);
		btnCleanCaches.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_news_notify:// 新消息通知
			openActivity(NewsNotifyActivity.class);
			break;
		case R.id.btn_security_privacy:// 安全与隐私
			openActivity(SecurityPrivacyActivity.class);
			break;
		case R.id.btn_clean_caches:// 清空缓存
			String cacheSize = CacheSize.formatSize(CacheSize.getCacheDir(this));
			cleanCachesDialog.setMessage(getString(R.string.lable_clean_caches_prompt, cacheSize));
			cleanCachesDialog.show();
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing runs on a new thread and reports its outcome through handler instead of
		// touching the UI directly.
		if (dialog == cleanCachesDialog) {// 清除缓存
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean success = FileUtils2.clearCache(currentActivity);
					handler.sendEmptyMessage(success ? 0 : 1);
				}
			}).start();
		}
	}

}
