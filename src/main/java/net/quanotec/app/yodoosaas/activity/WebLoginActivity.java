/*
 * Runs the same two-step web login as the batch invite screen, without the container sizing. A
 * token from the intent or from onTextA is checked with mode 0, and on success only the cancel
 * button appears. Pressing the button again then confirms with mode 1, and success closes the
 * screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 网页视图
 * 
 */
public class WebLoginActivity extends BaseActivity implements HttpRequest.ResultCallback<String> {

	@ViewInject(value = R.id.btn_cancel)
	private TextView cancelButton;
	private String webToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.instapaper_login); // 标题
		setBackTitleRes(R.string.back); // 返回
		cancelButton.setVisibility(View.GONE);
		// A token passed in the intent skips the scanner and goes straight to the mode 0 check.
		String token = getIntentBundle().getString("webToken");
		if (!TextUtils.isEmpty(token)) {
			onTextA(token);
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	public void startScan(View v) {
		// Cancel still GONE means no token has been accepted yet, so the scanner opens with
		// request code 31. Otherwise the kept token is confirmed with mode 1.
		if (cancelButton.getVisibility() == View.GONE) {
			openActivityForResult(ScanActivity.class, 31);
		} else {
			// 读取网页二维码
			ApiClient.getInstance(currentActivity).checkWebToken(webToken, 1, this);
		}
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public void onTextA(String token) {
		super.onTextA(token);
		// Rejects tokens without "webToken" or a colon. Only the text between the first and second
		// colon is kept.
		if (TextUtils.isEmpty(token) || !token.contains("webToken") || token.split(":").length < 2) {
			showToast(R.string.toast_web_token_error);
			return;
		}
		// 解析token
		webToken = token.split(":")[1];
		// 读取网页二维码
		ApiClient.getInstance(currentActivity).checkWebToken(webToken, 0, new HttpRequest.ResultCallback<String>() {
			
			@Override
			public void onSuccess2(String data) {
				showPromptVisible(data);
			}
			
			@Override
			public void onError2(int eCode, String strMsg) {
				
			}
			
			// Showing cancel is what switches startScan from scanning to confirming.
			public void showPromptVisible(String arg0) {
				cancelButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onSuccess2(String data) {
		onLoginSucceeded(data);
	}
	
	@Override
	public void onError2(int eCode, String strMsg) {
		
	}
	
	/**
	 * 登录成功
	 */
	public void onLoginSucceeded(String arg0) {
		showToast(R.string.toast_web_logined);
		finish();
	}
}
