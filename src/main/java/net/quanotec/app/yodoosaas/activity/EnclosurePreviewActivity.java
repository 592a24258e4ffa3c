/*
 * Shows one attachment named by the intent extras "enclosure", "fileName" and "filePath", and lets
 * the user open it in another app or download it first. initData resolves the URL, display name
 * and local path into fields that the handler, openFile and downloadFile all read later. When no
 * local copy exists, the remote size is fetched on a worker thread and handed to the handler,
 * which updates the views on the thread that created it. Opening needs the write-storage
 * permission; when it has to be requested, request code 50 brings control back through
 * onRequestPermissionsResult to openFile.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.util.FileUtils;
import com.easemob.util.TextFormater;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yodoo.crec.android.R;

import java.io.File;

import net.quanotec.app.yodoosaas.api.SSLSocketFactoryHelper;
import net.quanotec.app.yodoosaas.util.PathUtils;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.util.CacheSize;
import net.quanotec.app.yodoosaas.util.FileUtils2;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class EnclosurePreviewActivity extends BaseActivity {

	@ViewInject(R.id.iv_file_type)
	private ImageView fileTypeIcon;

	@ViewInject(R.id.tv_file_name)
	private TextView fileNameView;

	@ViewInject(R.id.btn_open)
	private Button openButton;

	@ViewInject(R.id.progress_bar)
	private ProgressBar progressBar;

	/**
	 * Download folder, computed once when the class loads; a file downloaded for name N is written
	 * to downloadDir/N, which is also the path initData falls back to.
	 */
	public static final String downloadDir = AppUtils2.getSdCardPath() + "/YodooFile";

	private String enclosureUrl;

	private String fileName;

	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enclosure_preview);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_enclosure_preview);
		setBackTitleRes(R.string.back);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.btn_complete);
		// Without an "enclosure" extra there is nothing to show, so the else branch finishes the
		// activity.
		enclosureUrl = getIntentBundle().getString("enclosure");
		if (!TextUtils.isEmpty(enclosureUrl)) {
			enclosureUrl = AppUtils2.normalizeUrl(enclosureUrl);
			fileName = getIntentBundle().getString("fileName");
			if (TextUtils.isEmpty(fileName)) {
				// With no display name given, the name is taken from the URL, and it also picks
				// the icon and the download file name.
				fileName = PathUtils.getFileName(enclosureUrl);
			}
			int resId = FileUtils2.getFileTypeIcon(fileName);
			fileTypeIcon.setImageResource(resId);
			filePath = getIntentBundle().getString("filePath");
			// A supplied path is kept only if that file exists; otherwise the default download
			// location is used, so an earlier download of the same name is found and reused.
			if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
				filePath = downloadDir + "/" + fileName;
			}
			File file = new File(filePath);
			if (file.exists()) {
				long size = CacheSize.getFileSize(file);
				fileNameView.setText(getString(
						R.string.lable_file_name_download_size, fileName,
						TextFormater.getDataSize(size)));
				openButton.setText(R.string.btn_other_app_open);
			} else {
				// Posting size 0 first makes the label and the download button appear at once; the
				// worker's message with the real size arrives later and overwrites them.
				Message msg2 = new Message();
				msg2.obj = 0L;
				handler.sendMessage(msg2);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Network call kept off the UI thread; its result reaches the views only
						// through the handler.
						long size = FileUtils2.getRemoteFileSize(enclosureUrl);
						Message msg = new Message();
						msg.obj = size;
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else {
			finish();
		}
	}

	/**
	 * Each message must carry a Long in obj, or the cast below throws. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj carries the size of the file to download
			long size = (Long) msg.obj;
			fileNameView.setText(getString(
					R.string.lable_file_name_download_size, fileName,
					TextFormater.getDataSize(size)));
			openButton.setText(R.string.btn_download_file);
			return false;
		}
	});

	@Override
	public void initListener(Bundle savedInstanceState) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 50 is the request code passed to checkPermissions in onClick.
		if (requestCode == 50) {
			if (AppUtils2.isAllGranted(grantResults)) {
				openFile();
			} else {
				showToast(R.string.toast_not_permission);
			}
		}
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		finish();
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btn_open) {
			// When the permission still has to be asked for, this returns and the flow resumes in
			// onRequestPermissionsResult.
			if (!AppUtils2.checkPermissions(this, 50, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
				return;
			}
			openFile();
		}
	}

	private void openFile() {
		if (!AppUtils2.hasSdCard()) {
			showToast(R.string.toast_no_sdcard);
			return;
		}
		// Whenever this path is missing it equals downloadDir/fileName, the download target, so
		// after a successful download the next press opens the file instead of downloading again.
		File file = new File(filePath);
		if (file.exists()) {
			FileUtils.openFile(file, this);
		} else {
			downloadFile(enclosureUrl);
		}
	}

	private void downloadFile(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeouts are in milliseconds: 2 * 10000 is 20000 (20 s) and 3 * 10000 is 30000 (30 s).
		client.setConnectTimeout(2 * 10000);
		client.setTimeout(3 * 10000);
		client.setResponseTimeout(2 * 10000);
		if (url.startsWith("https://")) {
			try {
				// If the custom factory can't be built, the error is only printed and the client
				// keeps its default factory.
				client.setSSLSocketFactory(SSLSocketFactoryHelper.getSocketFactory());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The loading dialog is dismissed in both onSuccess and onFailure.
		showLoadingDialog(currentActivity, R.string.is_downloading).show();
		client.get(url, new FileAsyncHttpResponseHandler(FileUtils2.createFile(
				downloadDir, fileName)) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				long size = CacheSize.getFileSize(file);
				fileNameView.setText(getString(
						R.string.lable_file_name_download_size, fileName,
						TextFormater.getDataSize(size)));
				openButton.setText(R.string.btn_other_app_open);
				dismissLoadingDialog();
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				throwable.printStackTrace();
				// Removing the partial file keeps a failed download from passing the exists checks
				// in initData and openFile as if it were complete.
				file.delete();
				dismissLoadingDialog();
				showToast(R.string.toast_file_download_failure);
				fileNameView.setText(getString(
						R.string.lable_file_name_download_size, fileName,
						TextFormater.getDataSize(0)));
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The bar is revealed on the first progress callback and hidden again in both
				// outcome callbacks.
				if (progressBar.getVisibility() == View.INVISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Percentage of bytes written, truncated: 512 of 2048 bytes gives 25.
				int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				progressBar.setProgress(progress);
			}
		});
	}

}
