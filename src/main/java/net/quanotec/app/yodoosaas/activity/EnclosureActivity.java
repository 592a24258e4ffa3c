/*
 * A screen that manages a trip's list of up to 10 attachments. It starts from comma-separated URLs
 * and etags taken from the intent. New files come from the file picker or the camera and pass
 * through onTextA, which uploads them; uploadCallback then adds the returned URL and etag.
 * enclosureUrls is the one list every action edits, and after each change loadCountryAreaList
 * redraws the views from it: local entries as removable tags and remote ones as images. The
 * complete button joins the URLs and their etags, position for position, into the result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PathUtils;
import net.quanotec.app.yodoosaas.util.TagViewHelper;
import net.quanotec.app.yodoosaas.util.UrlUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.FilePicker;

/**
 * 行程附件添加页面
 */
public class EnclosureActivity extends BaseActivity implements
		HttpRequest.ResultCallback, FilePicker.Callback {
	@ViewInject(R.id.ll_enclosures)
	private LinearLayout enclosuresLayout;
	@ViewInject(R.id.ll_common_file)
	private View commonFileLayout;
	// 图片格式
	@ViewInject(R.id.ll_enclosure_image)
	private LinearLayout imageEnclosureLayout;
	@ViewInject(R.id.ll_image_file)
	private View imageFileLayout;

	private FilePicker picker;

	/**
	 * The ordered list of attachments, both local and remote; its order fixes the order of the
	 * etags in the result.
	 */
	private List<String> enclosureUrls = new ArrayList<String>();
	@ViewInject(R.id.line_enclosure)
	private View enclosureLine;

	/**
	 * The etag for each URL, filled from the intent and from successful uploads.
	 */
	private Map<String, String> etagMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enclosure);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		picker = new FilePicker(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_add_enclosure);
		setBackTitleRes(R.string.back);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.btn_complete);
		Bundle saveBundle = getIntentBundle();
		// 行程附件
		String scheduleFile = saveBundle.getString("scheduleFile");
		if (!TextUtils.isEmpty(scheduleFile)) {
			enclosureUrls.clear();
			// Empty pieces are skipped, so "a,,b" gives two entries.
			String[] scheduleFileArray = scheduleFile.split(",");
			for (String url : scheduleFileArray) {
				if (!TextUtils.isEmpty(url)) {
					String decodeName = AppUtils2.decodeUrl(url);
					enclosureUrls.add(decodeName);
				}
			}

			String etags = saveBundle.getString("etags");
			if (!TextUtils.isEmpty(etags)) {
				String[] etagsArr = etags.split(",");
				// Pairs the i-th etag with the i-th decoded URL, so both strings must list entries
				// in the same order, and etags must not be longer than the URL list.
				for (int i = 0; i < etagsArr.length; i++) {
					etagMap.put(enclosureUrls.get(i), etagsArr[i]);
				}
			}
			loadCountryAreaList();
		}

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		picker.setCallback(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		StringBuilder scheduleFiles = new StringBuilder();
		// Joins the entries with commas: "a" and "b" give "a,b", and an empty list gives an empty
		// string.
		for (int i = 0; i < enclosureUrls.size(); i++) {
			if (i != 0) {
				scheduleFiles.append(",");
			}
			scheduleFiles.append(enclosureUrls.get(i));
		}
		String schedulrFileStr = scheduleFiles.toString();
		Intent intent = new Intent();
		intent.putExtra("scheduleFile", schedulrFileStr);
		StringBuilder etags = new StringBuilder();
		for (int i = 0; i < enclosureUrls.size(); i++) {
			if (i != 0) {
				etags.append(",");
			}
			// A URL with no etag adds the text "null", which keeps positions lined up with
			// scheduleFile.
			etags.append(etagMap.get(enclosureUrls.get(i)));
		}
		intent.putExtra("etags", etags.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_choose_file) {
			// The limit of 10 is checked before the picker opens; the same number is passed into
			// the toast text.
			if (enclosureUrls.size() >= 10) {
				showToast(R.string.toast_enclosure_max_count_, 10);
				return;
			}
			if (picker != null && picker.isReady()) {
				picker.show();
			}
		}
	}

	// 上传成功
	@Override
	public void onSuccess2(Object data) {
		// Used when this activity itself is handed to a request as the result callback; uploads
		// started in onTextA report to uploadCallback instead.
		addUploadedFile((PostFile) data);
	}

	// 上传选中的本地文件
	@Override
	public void onTextA(String filePath) {
		super.onTextA(filePath);
		// Skips the upload when the parsed file name already appears as an entry in enclosureUrls.
		String fileName = UrlUtils.UrlParser.parseName(filePath);
		if (!TextUtils.isEmpty(fileName) && enclosureUrls.contains(fileName)) {
			showToast(R.string.toast_enclosure_exsis);
			return;
		}
		showLoadingDialog(currentActivity, R.string.Is_uploading).show();
		// The upload result goes to uploadCallback, which closes the loading dialog on both
		// success and error.
		ApiClient.getInstance(currentActivity).uploadFile(filePath, 10,
				"schedule", uploadCallback);
	}

	// 添加上传成功的附件
	public void addUploadedFile(PostFile uploadFile) {
		dismissLoadingDialog();
		enclosureUrls.add(uploadFile.getUrl());
		loadCountryAreaList();
	}

	@Override
	public void onError2(int errorNo, String strMsg) {
		dismissLoadingDialog();
	}

	// 只保留仍被选中的远程附件
	@Override
	public void onTagsA(ArrayList<String> selectedTags) {
		// For example, with a local file L and remote URLs R1 and R2, a selection of only R1
		// leaves L and R1.
		List<String> resultList = new ArrayList<String>();
		for (String url : enclosureUrls) {
			if (PathUtils.isRemote(url)) {
				if (selectedTags.contains(url)) {
					resultList.add(url);
				}
			} else {
				resultList.add(url);
			}
		}
		enclosureUrls.clear();
		enclosureUrls.addAll(resultList);
		loadCountryAreaList();
	}

	/**
	 * Splits the list into local and remote entries and redraws both areas, hiding any area that
	 * has no entries, along with the divider line when both are empty.
	 */
	private void loadCountryAreaList() {
		final List<String> localUrls = new ArrayList<String>();
		final List<String> remoteUrls = new ArrayList<String>();
		for (String url : enclosureUrls) {
			if (PathUtils.isRemote(url)) {
				remoteUrls.add(url);
			} else {
				localUrls.add(url);
			}
		}
		if (localUrls.size() > 0) {
			commonFileLayout.setVisibility(View.VISIBLE);
			addTagsWithListener(localUrls, enclosuresLayout, false,
					new TagViewHelper.OnTagClickListener() {

						@Override
						public void onClick(View view, int pos) {
							// Removes the tapped entry by value and redraws; pos indexes the
							// local-only list captured in this call, not enclosureUrls.
							enclosureUrls.remove(localUrls.get(pos));
							loadCountryAreaList();
						}
					});
		} else {
			commonFileLayout.setVisibility(View.GONE);
		}

		if (remoteUrls.size() > 0) {
			imageFileLayout.setVisibility(View.VISIBLE);
			// The images get the screen width minus the container's left and right padding.
			int width = screenWidth
					- imageEnclosureLayout.getPaddingLeft()
					- imageEnclosureLayout.getPaddingRight();
			addTags(remoteUrls, imageEnclosureLayout, width, true);
		} else {
			imageFileLayout.setVisibility(View.GONE);
		}
		if (localUrls.size() > 0 || remoteUrls.size() > 0) {
			enclosureLine.setVisibility(View.VISIBLE);
		} else {
			enclosureLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPermissionResult(int requestCode) {
		// For 4098, the camera opens only once checkPermissions reports the camera permission as
		// held.
		if (requestCode == 4098) {
			String[] permissions = new String[] { Manifest.permission.CAMERA };
			if (!AppUtils2
					.checkPermissions(this, 51, permissions)) {
				return;
			}
			openCamera();
		} else if (requestCode == 4099) {
			AppUtils2.cancelPending(currentActivity);
		}
	}

	/**
	 * Computed when the activity is created; openCamera refuses to continue when it is empty.
	 */
	private String tempDir = AppUtils2.getDataDir() + "/fileTemp/";
	private File tempFile;

	private void openCamera() {
		// 打开系统相机拍照
		boolean permission = getPackageManager().checkPermission(
				Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		if (permission) {
			if (TextUtils.isEmpty(tempDir)) {
				showToast(R.string.toast_no_sdcard);
				return;
			}
			File dir = new File(tempDir);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the data directory itself must
				// already exist.
				dir.mkdir();
			}
			// Named from the current time in milliseconds, so each photo gets a new file.
			tempFile = new File(tempDir, System.currentTimeMillis() + ".png");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri outputFileUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA,
						tempFile.getAbsolutePath());
				outputFileUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues);
			} else {
				outputFileUri = Uri.fromFile(tempFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, 4095);
		} else {
			String[] permissions = new String[] { Manifest.permission.CAMERA };
			// Without the permission, a request is made with code 4095, and a toast is shown when
			// checkPermissions returns false.
			if (!AppUtils2
					.checkPermissions(this, 4095, permissions)) {
				showToast(getString(R.string.sign_toast_please_start_pic));
				return;
			}
		}
	}

	/**
	 * 处理系统相机返回的文件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}
		// A photo is fed into onTextA, the same path as a picked file, so it gets the duplicate
		// check and the upload.
		if (requestCode == 4095) {
			if (tempFile == null || !tempFile.exists()) {
				showToast(R.string.toast_no_sdcard);
			} else {
				String path = tempFile.getAbsolutePath();
				logError("enclosure camer path==" + path);
				onTextA(path);
			}
		}
	}

	/**
	 * Records both the URL and the etag, which onRightBtnClick needs; only the redraw is posted to
	 * the UI thread, while the list and the map are updated on whatever thread delivers the
	 * result.
	 */
	private HttpRequest.ResultCallback<PostFile> uploadCallback = new HttpRequest.ResultCallback() {

		@Override
		public void onSuccess2(Object data) {
			handleUploaded((PostFile) data);
		}

		public void handleUploaded(final PostFile postFile) {
			String ossUrl = postFile.getUrl();
			logError("oss url ==" + ossUrl);
			dismissLoadingDialog();
			enclosureUrls.add(ossUrl);
			etagMap.put(ossUrl, postFile.getEtag());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadCountryAreaList();
				}
			});
		}

		@Override
		public void onError2(int errorNo, String strMsg) {
			dismissLoadingDialog();
		}
	};
}
