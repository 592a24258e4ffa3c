/*
 * Shows a web page whose address and share options arrive in the intent bundle, in a WebView with
 * JavaScript, DOM storage, database and geolocation turned on. Sharing takes two routes: the right
 * title-bar button either opens the share popup at once or, when image sharing is on, runs the
 * page's getCompanyLogo script. The page can then answer through the bridge registered as
 * logoInfo. A loading dialog shown before the load is closed at full progress, on a load error, on
 * a download or on a find result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.SharePopupWindow;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class WebViewActivity extends BaseActivity implements DownloadListener,
		WebView.FindListener, SharePopupWindow.SharePopupListener {

	@ViewInject(R.id.vb_content)
	private WebView webView;
	/**
	 * title and content are only stored from the bundle; shareResult keeps the last non-empty
	 * string the page passed to clickOnAndroid.
	 */
	private String title, content, url,shareResult;
	/**
	 * isShare decides whether the share button is visible; isImageShare sends a tap through the
	 * page script instead of straight to the popup.
	 */
	private boolean isShare, isImageShare;
	private ImageButton shareButton;
	/**
	 * Replaced by a new popup on every showSharePopup call.
	 */
	private SharePopupWindow sharePopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setSwipeGestureEnabled(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		shareButton = getRightImageButton();
		// initData also shows or hides the right button from the same flag.
		shareButton.setVisibility(isShare ? View.VISIBLE : View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.msg_share);
		shareButton.setImageDrawable(drawable);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isImageShare){
					// The popup opens only later, and only if the page calls
					// logoInfo.clickOnAndroid with a non-empty result.
					webView.loadUrl("javascript:getCompanyLogo()");
				}else{
					showSharePopup();
				}
			}
		});

	}

	private void showSharePopup() {
		// A fresh popup each time, with this activity as listener, anchored bottom-centre over the
		// WebView.
		sharePopup = new SharePopupWindow(this);
		sharePopup.setSharePopupListener(this);
		sharePopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		// Missing keys read as false or null.
		isImageShare = bundle.getBoolean("isImageShare");
		isShare = bundle.getBoolean("isShare");
		title = bundle.getString("title");
		content = bundle.getString("conetnt");
		url = bundle.getString("message_web_url");
		if (isShare) {
			showRightImageButton(R.drawable.msg_share, R.string.navigation_bar_share);
		} else {
			hideRightImageButton();
		}
		logDebug("url======="+url);

		setTitle(R.string.message_detail);
		setBackTitleRes(R.string.back);

		// Mode 0 gives an app-private directory, which holds the geolocation permission database
		// set below.
		String appPath = getApplicationContext().getDir("database", 0).getPath();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(appPath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Cached copies are used even when stale; the network is used only when no cache entry
		// exists.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setBlockNetworkImage(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets some non-https subresources load inside https pages.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setFocusableInTouchMode(true);
		// Page scripts reach JsBridge as window.logoInfo; only its @JavascriptInterface methods
		// are exposed.
		webView.addJavascriptInterface(new JsBridge(), "logoInfo");
		webView.setWebViewClient(new WebViewClient() {

			/**
			 * 覆盖URL跳转
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView; returning true tells the WebView the app
				// handled it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error stops that load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This signature is only called on API 23 and later, and it also fires for failed
				// subresources, not just the main page.
				showToast(R.string.toast_webview_load_failure);
				dismissLoadingDialog();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				askLocation(origin, callback);
			}

			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
				// The page's own title replaces the message_detail title set earlier.
				setTitle(t);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dismissLoadingDialog();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorageBytes,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested size: a 5 MB request gives a 10 MB quota.
				quotaUpdater.updateQuota(requiredStorageBytes * 2);
			}
		});
		webView.setFindListener(this);
		webView.setDownloadListener(this);
		showLoadingDialog(currentActivity, R.string.is_loading).show();
		 webView.loadUrl(url);
	}

	public class JsBridge {
		@JavascriptInterface
		public void clickOnAndroid(final String result) {
			logDebug("返回的结果" + result);
			// The page calls in on its own thread; the popup and the toast are shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or empty result shows the error toast and leaves shareResult as it
					// was.
					if (!TextUtils.isEmpty(result)) {
						shareResult = result;
						showSharePopup();
					} else {
						showToast(R.string.quanotec_toast_unknown_exception);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the activity only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes and pauses the page's timers and scripts along with the activity.
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}


	@Override
	public void onDownloadStart(String url, String arg1, String arg2,
			String arg3, long arg4) {
		dismissLoadingDialog();
		Uri uri = Uri.parse(url);
		// The download URL goes to whichever app handles ACTION_VIEW, and this screen closes.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFindResultReceived(int arg0, int arg1, boolean arg2) {
		// Match counts are ignored; a find result only closes the loading dialog.
		dismissLoadingDialog();
	}

	@Override
	public void onPopupDismissed(int arg0) {
		
	}
}
