/*
 * Shows one image full screen, with the source taken from the launching intent in a fixed order. A
 * qrcode path is turned into a generated bitmap. A showBigImage URL is loaded by the image loader.
 * A uri to an existing local file is shown from the bitmap cache or decoded by a background task.
 * A remotepath is downloaded through the chat SDK to a local file and then decoded to fit the
 * screen. With none of these, the default image is shown centred; tapping the image closes the
 * screen, and Back also reports RESULT_OK when a download was decoded.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.yodoo.crec.android.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.yodoosaas.task.BitmapLoadTask;
import net.quanotec.app.yodoosaas.util.BitmapCache;
import net.quanotec.app.yodoosaas.util.QrBitmapFactory;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 显示下载大图页面
 */
public class ShowBigImageActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	private String localPath;
	/**
	 * Set only when a downloaded image decodes; onBackPressed uses it to choose RESULT_OK.
	 */
	private boolean imageLoaded;
	private TouchImageView imageView;
	private ProgressBar progressBar;
	private Bitmap bitmap;
	/**
	 * Starts as no_photo, and initView replaces it with the default_image extra, using the same
	 * fallback.
	 */
	private int defaultImageRes = R.drawable.no_photo;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
	}

	/**
	 * 保存至本地文件路径
	 */
	public String toLocalPath(String remotePath) {
		// Only the last path segment is kept. For example, "chatfiles/abc.jpg" maps to the image
		// directory plus "/abc.jpg", while a path without a slash is appended whole.
		return remotePath.contains("/") ? (PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remotePath.substring(remotePath.lastIndexOf("/") + 1)) : (PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remotePath);
	}

	/**
	 * 下载图片
	 */
	private void downloadImage(String remoteFilePath, Map<String, String> headers) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be dismissed by tapping outside it, so it stays up until the download
		// succeeds or fails.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString(R.string.Download_the_pictures));
		progressDialog.show();
		localPath = toLocalPath(remoteFilePath);
		EMCallBack callback = new EMCallBack() {

			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int imageWidth = metrics.widthPixels;
						int imageHeight = metrics.heightPixels;
						// The decode is bounded by the screen's pixel size, so a large remote
						// image is scaled down before it is shown.
						bitmap = ImageUtils.decodeScaleImage(localPath, imageWidth, imageHeight);
						if (bitmap == null) {
							imageView.setScaleType(ImageView.ScaleType.CENTER);
							imageView.setImageResource(defaultImageRes);
						} else {
							imageView.setScaleType(ImageView.ScaleType.MATRIX);
							imageView.setImageBitmap(bitmap);
							// The bitmap is cached under the local path, which is the same key the
							// uri branch of initData uses for lookups.
							BitmapCache.getInstance().put(localPath, bitmap);
							imageLoaded = true;
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}

			public void onError(int error, String msg) {
				EMLog.e("ShowBigImage", "offline file transfer error:" + msg);
				// Deletes any partly written file, so a failed download leaves nothing behind at
				// localPath.
				File file = new File(localPath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						imageView.setImageResource(defaultImageRes);
					}
				});
			}

			public void onProgress(final int progress, String status) {
				EMLog.d("ShowBigImage", "Progress: " + progress);
				final String downloadingText = getResources().getString(R.string.Download_the_pictures_new);
				runOnUiThread(new Runnable() {
					public void run() {
						// The message is the downloading text with the percentage appended; for
						// example, a progress of 42 shows that text followed by "42%".
						progressDialog.setMessage(downloadingText + progress + "%");
					}
				});
			}
		};
		EMChatManager.getInstance().downloadFile(remoteFilePath, localPath, headers, callback);
	}

	@Override
	public void onBackPressed() {
		if (imageLoaded) {
			setResult(RESULT_OK);
		}
		// Closing by tapping the image calls finish without setting a result, so only Back reports
		// RESULT_OK.
		finish();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		imageView = (TouchImageView) findViewById(R.id.iv_forword);
		progressBar = (ProgressBar) findViewById(R.id.pb_load_local);
		defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.no_photo);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData(Bundle savedInstanceState) {
		setTitleBarVisible(false);
		// The title bar is hidden and also made transparent, so the image fills the screen against
		// the black background set below.
		getTitleBar().setBackgroundColor(Color.TRANSPARENT);
		String filePath = getIntent().getStringExtra("qrcode");
		String imageUrl = getIntent().getStringExtra("showBigImage");
		Uri uri = getIntent().getParcelableExtra("uri");

		// The getIntentBundle() result is dereferenced directly, so the launching intent must carry at
		// least one extra.
		String remotePath = getIntent().getExtras().getString("remotepath");
		String secret = getIntent().getExtras().getString("secret");
		EMLog.d("ShowBigImage", "show big image uri:" + uri + " remotepath:" + remotePath);
		// The branches are tried in priority order. A qrcode path wins over a URL, then an
		// existing local uri, then a remote path.
		if (!TextUtils.isEmpty(filePath)) {
			Bitmap qrBitmap = QrBitmapFactory.createBitmap(filePath);
			imageView.setImageBitmap(qrBitmap);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			imageLoader.displayImage(imageUrl, imageView, buildDisplayOptions(0, R.drawable.no_photo), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
				}
			});
		} else if (uri != null && new File(uri.getPath()).exists()) {
			EMLog.d("ShowBigImage", "showbigimage file exists. directly show it");
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Cache hits are shown at once; misses are decoded by BitmapLoadTask within a 640 by
			// 960 bound while progressBar is shown.
			bitmap = BitmapCache.getInstance().get(uri.getPath());
			if (bitmap == null) {
				BitmapLoadTask task = new BitmapLoadTask(this, uri.getPath(), imageView, progressBar, 640, 960);
				// From API 11 onward the task goes to the thread-pool executor instead of the
				// default executor; older versions use plain execute.
				if (Build.VERSION.SDK_INT > 10) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					task.execute();
				}
			} else {
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				imageView.setImageBitmap(bitmap);
			}

		} else if (remotePath != null) { // 去服务器下载图片
			EMLog.d("ShowBigImage", "download remote image");
			Map<String, String> maps = new HashMap<String, String>();
			// The share-secret header is sent only when a secret was passed; otherwise the header
			// map stays empty.
			if (!TextUtils.isEmpty(secret)) {
				maps.put("share-secret", secret);
			}
			downloadImage(remotePath, maps);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(defaultImageRes);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opaque black background behind the image, whichever source was used.
		imageView.setBackgroundColor(0xff000000);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}
}
