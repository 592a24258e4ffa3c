/*
 * Opens a full-screen WebView that POSTs a booking login form built from the "CtripToken" intent
 * extra and other extras, with the form layout chosen by token.getCtrip(). initView configures the
 * WebView and shows the loading dialog, and initData then builds and posts the form and sets the
 * WebChromeClient. Each load method installs a WebViewClient that dismisses the dialog when a page
 * finishes and closes the activity when navigation reaches its return URL. A file input on the
 * page opens an image chooser with a camera option, and onActivityResult hands the picked or
 * captured image URI back to the pending WebView callback.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PermissionUtils;
import net.quanotec.app.yodoosaas.view.LoadingDialog;

public class CtripBrowserActivity extends BaseActivity implements HttpRequest.ResultCallback {
	private WebView webView;
	/**
	 * 系统API请求封装
	 */
	private BookingApi apiClient;

	/** 加载框 */
	private LoadingDialog loadingDialog;
	/**
	 * Approval order number taken from the token; when empty it becomes the sentinel "NOTNEED",
	 * which loadTmchUrl checks so it can leave out the approvalNo field.
	 */
	private String approvalNo;

	@Override
	public void onSuccess2(Object obj) {
		// The result is cast to String and passed to onResult, which ignores it and finishes the
		// screen.
		onResult((String) obj);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain R.id.webView, which initView looks up.
		setContentView(R.layout.activity_travel_test);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			// The action bar and the base title bar are both hidden so the page fills the screen.
			bar.hide();
		}
		setTitleBarVisible(false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.webView);
		// enable Javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);// 设置可以访问文件
		// LOAD_NO_CACHE makes every page load go to the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBlockNetworkImage(false);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setAllowFileAccessFromFileURLs(true);
		// Shown before any page load and not dismissable by an outside touch; only the
		// onPageFinished handlers installed by loadCtripUrl and loadTmchUrl dismiss it.
		loadingDialog = showLoadingDialog(currentActivity, R.string.is_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// If the base class supplies a back button, it is relabelled as close and its icon is
		// removed.
		Button b = getBackButton();
		if (b != null) {
			b.setText(getResources().getString(R.string.label_close));
			b.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		apiClient = BookingApi.getInstance(this);
		// Required extra: the token is dereferenced on the next line, so starting this screen
		// without "CtripToken" throws a NullPointerException.
		CtripToken token = (CtripToken) getIntent().getSerializableExtra("CtripToken");
		approvalNo = token.getApprovalOrderNo();
		if(TextUtils.isEmpty(approvalNo)){
			approvalNo= "NOTNEED";
		}
		String initPage = getIntent().getStringExtra("InitPage");
		int appId = UserDao2.getInstance(currentActivity).getCurrentUser().getId();
		String username = UserDao2.getInstance(currentActivity).getCurrentUser().getNickname();
		// A value of 1 selects the signed form with the appkey; any other value selects the
		// URL-encoded form with the employee name. Both forms are POSTed to token.getLogin().
		if (token.getCtrip() == 1) {
			loadCtripUrl(token.getLogin(), token.getAppkey(), appId, approvalNo, initPage, token.getToken(), "http://localhost/");
		} else {
			loadTmchUrl(token.getLogin(), appId, username, approvalNo, token.getToken(), "http://localhost/");
		}
		// Set after loading has started. Returning true tells the WebView the app will deliver the
		// chosen files through the stored callback, which the handle methods answer once and then
		// clear.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				CtripBrowserActivity.this.filePathCallback = filePathCallback;
				openImageChooser();
				return true;
			}
		});
	}

	/**
	 * Reads optional trip extras and defaults payType to "private". The signature is hash(appid +
	 * appUserId + payType + hash(appid)); for example, appid "A", user 7 and the default pay type
	 * give hash("A7private" + hash("A")). Values are appended without encoding, so a missing extra
	 * is sent as the text null.
	 */
	private void loadCtripUrl(String url, String appid, int appUserId, String approvalNo, String initPage, String token, String callback) {
		Intent intent = getIntent();
		String payType = intent.getStringExtra("CorpPayType");
		String ctripNumber = intent.getStringExtra("orderNumber");
		String ctripId = intent.getStringExtra("ctripId");
		String ddate = intent.getStringExtra("Ddate");
		String DCityCode = intent.getStringExtra("DCityCode");
		String ACityCode = intent.getStringExtra("ACityCode");
		if (TextUtils.isEmpty(payType)) {
			payType = "private";
		}
		String signTmp = appid + appUserId + payType + AppUtils2.hash(appid);
		String s = AppUtils2.hash(signTmp);
		StringBuilder params = new StringBuilder();
		params.append("AccessUserId=" + appid);
		params.append("&EmployeeId=" + appUserId);
		params.append("&Token=" + token);
		params.append("&Appid=" + appid);
		params.append("&Signature=" + s);
		// Prefers the ctripId extra and falls back to the approval number, which may be the
		// sentinel.
		params.append("&EndorsementID=" + (TextUtils.isEmpty(ctripId) ? approvalNo : ctripId));
		params.append("&CorpPayType=" + payType);
		// With an order number, the order is opened through site and orderNumber; otherwise the
		// page named by initPage opens with FlightSearchType=S.
		if (!TextUtils.isEmpty(ctripNumber)) {
			params.append("&site=" + initPage);
			params.append("&orderNumber=" + ctripNumber);
		} else {
			params.append("&InitPage=" + initPage);
			params.append("&FlightSearchType=S");
		}
		params.append("&Ddate=" + ddate);
		params.append("&DCityCode=" + DCityCode);
		params.append("&ACityCode=" + ACityCode);
		params.append("&Callback=" + callback);
		params.append("&OnError=ErrorCode");
		// the parameters carry the token and signature, so only the url is logged
		logDebug("params url===" + url);
		// The form body is sent as the bytes of the parameter string in the platform default
		// charset.
		webView.postUrl(url, params.toString().getBytes());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logDebug("shouldOverrideUrlLoading:" + url);
				int localIndex = url.indexOf("localhost");
				if (localIndex > 0) {
					finish();
					return true;
				} else
					return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Values go through encodeParam except the numeric ones. orderNo prefers the ticketNo extra
	 * over orderNumber, and onBusiness defaults to 1 when the extra is absent.
	 */
	private void loadTmchUrl(String url, int employeeNo, String employeeName, String approvalNo, String token, String callback) {
		Intent intent = getIntent();
		String flightOrderNo = intent.getStringExtra("orderNumber");
		String searchType = intent.getStringExtra("searchType");
		String ticketNo = intent.getStringExtra("ticketNo");
		String tripId = intent.getStringExtra("tripId");
		int onBusiness = intent.getIntExtra("onBusiness", 1);
		StringBuilder params = new StringBuilder();
		params.append("token=" + encodeParam(token));
		params.append("&employeeNo=" + employeeNo);
		params.append("&employeeName=" + encodeParam(employeeName));
		params.append("&orderNo=" + encodeParam(!TextUtils.isEmpty(ticketNo) ? ticketNo : flightOrderNo));
		// The approval number is sent only when initData did not replace it with the sentinel.
		if(!TextUtils.equals("NOTNEED",approvalNo)){
			params.append("&approvalNo=" + encodeParam(approvalNo));
		}
		if (!TextUtils.isEmpty(ticketNo)) {
			params.append("&ticketNo=" + encodeParam(ticketNo));
		}
		params.append("&searchType=" + encodeParam(searchType));
		params.append("&onBusiness=" + onBusiness);
		if (!TextUtils.isEmpty(tripId)) {
			params.append("&tripId=");
			params.append(encodeParam(tripId));
		}
		// Appended unencoded. shouldOverrideUrlLoading below finishes the activity when navigation
		// reaches this host or localhost.
		params.append("&backUrl=");
		params.append("www.feikongbao.com");
		b_log_url(url);
		webView.postUrl(url, params.toString().getBytes());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logDebug("shouldOverrideUrlLoading:" + url);
				try {
					// The number after the first colon goes to PermissionUtils.callPhone with
					// request code 53, which onRequestPermissionsResult handles.
					if (url.startsWith("tel:")) {
						PermissionUtils.callPhone(url.substring(url.indexOf(":") + 1), CtripBrowserActivity.this, 53);
						return true;
					}
					// These three scheme prefixes are handed to an external app through
					// openExternalUrl instead of being loaded in the WebView.
					if (url.startsWith("weixin://") || url.startsWith("alipays://")||url.startsWith("alipay")) {
						openExternalUrl(url);
						return true;
					}
					int localIndex = url.indexOf("localhost");
					if (localIndex > 0 || url.indexOf("www.feikongbao.com") > 0|| url.indexOf("http://www.feikongbao.com") > 0) {
						finish();
						return true;
					} else
						return false;
				} catch (Exception e) {
					// Any exception, such as ActivityNotFoundException from startActivity when no
					// app handles the scheme, falls back to letting the WebView load the URL
					// itself.
					return false;
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Any certificate error cancels that load, so the page does not display.
				sslErrorHandler.cancel();
			}
		});
	}

	private void b_log_url(String url) {
		// the parameters carry the token, so only the url is logged
		logDebug("TMCH5Page URL===" + url);
	}

	/**
	 * String.valueOf turns null into "null" before encoding; for example, "a b&c" becomes
	 * "a+b%26c". UTF-8 is always supported, so the catch branch returns the raw text only in
	 * theory.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private void openExternalUrl(String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes whatever the response is.
	 */
	public void onResult(String response) {
		finish();
	}

	@Override
	public void onError2(int type, String error) {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Matches the request code passed to callPhone. If permission is denied, only a toast is
		// shown and the call is not retried.
		case 53:
			if (!PermissionUtils.verifyPermissions(grantResults)) {
				showToast(R.string.toast_not_permission);
			}
			break;
		}
	}

	/**
	 * Request code that marks chooser results in onActivityResult.
	 */
	private int fileChooserRequestCode = 1234;
	/**
	 * Single-URI file callback; onActivityResult checks it before filePathCallback.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Target file for a camera capture. It is also the fallback result when the chooser returns no
	 * data URI, and the file passed to the media scan.
	 */
	private Uri cameraImageUri;

	/**
	 * Builds a timestamped IMG_<yyyyMMdd_hhmmss>.jpg path under the external Pictures directory,
	 * then opens a gallery picker with camera capture added as an extra initial choice.
	 */
	private void openImageChooser() {
		File amediaStorageDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_PICTURES + File.separator);
		CharSequence timeStamp = DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA));
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		cameraImageUri = Uri.fromFile(new File(amediaStorageDir, imageFileName));

		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

		CtripBrowserActivity.this.startActivityForResult(chooserIntent, fileChooserRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == fileChooserRequestCode) {
			if (null != uploadMessage) {
				handleCameraResult(resultCode, intent);
			} else if (null != filePathCallback) {
				handleFileChooserResult(resultCode, intent);
			} else {
				// Neither callback is pending, so there is nothing to answer.
				Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();;
			}

		}
	}

	/**
	 * On success, returns the intent's data URI, or cameraImageUri when there is none, as happens
	 * when the camera wrote to EXTRA_OUTPUT. On cancel it sends null. The field is cleared so a
	 * stale callback is never answered twice.
	 */
	private void handleCameraResult(int resultCode, Intent intent) {
		if (RESULT_OK == resultCode) {
			scanMediaFile();
			if (intent != null) {
				Uri result = intent.getData();
				if (result != null) {
					uploadMessage.onReceiveValue(result);
				} else {
					uploadMessage.onReceiveValue(cameraImageUri);
				}
			} else {
				uploadMessage.onReceiveValue(cameraImageUri);
			}
		} else {
			uploadMessage.onReceiveValue(null);
		}
		uploadMessage = null;
	}

	/**
	 * Same flow as handleCameraResult but wraps the URI in an array. A null result on cancel
	 * releases the WebView's pending file input, and the field is cleared afterwards.
	 */
	private void handleFileChooserResult(int resultCode, Intent intent) {
		if (RESULT_OK == resultCode) {
			scanMediaFile();
			if (intent != null) {
				Uri result = intent.getData();
				if (result != null) {
					Uri[] results = new Uri[]{result};
					for (Uri uri : results) {
					}
					filePathCallback.onReceiveValue(results);
				} else {
					filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
				}
			} else {
				filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
			}
		} else {
			filePathCallback.onReceiveValue(null);
		}
		filePathCallback = null;
	}

	/**
	 * Broadcasts a scan of cameraImageUri so a captured photo shows in the gallery; it runs even
	 * when a gallery image was picked instead.
	 */
	private void scanMediaFile() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = cameraImageUri;
		mediaScanIntent.setData(contentUri);
		CtripBrowserActivity.this.sendBroadcast(mediaScanIntent);
	}
}
