/*
 * Full-screen, swipeable viewer for a list of image paths or URLs, with a "(n/total)" position
 * label. initData takes the list from one of two sources. A view URI with the custom scheme
 * supplies a JSON array in PATHS plus currentPosition and is never editable; otherwise the intent
 * bundle supplies PATHS, currentPosition and canEdit. In edit mode, delete removes the current
 * image and rebuilds the pager. Back always returns the remaining list as RESULT_OK in the PATHS
 * extra. Download first requests storage permission under request code 50, then fetches a remote
 * image into imageDir and tells the media scanner about it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yodoo.crec.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.apache.http.Header;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.b_2;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    @ViewInject(R.id.vp_image)
    private GalleryViewPager viewPager;
    @ViewInject(R.id.tv_position)
    private TextView positionText;
    @ViewInject(R.id.ib_delete)
    private ImageButton deleteButton;
    /**
     * Single list backing the adapter, the label and the returned result; initData clears and
     * refills it, and delete removes from it by index.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Evaluated once when the class loads; downloads are saved under this directory.
     */
    public static final String imageDir = AppUtils2.getExternalPath() + "/YodooImages";
    /**
     * Set by downloadImage before the request starts and read in onSuccess to name the moved file.
     */
    private String currentFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        String scheme = getString(R.string.lable_image_preview_scheme);
        String[] filePaths;
        int currentPosition;
        boolean canEdit;

        // The scheme match uses case-sensitive equals; any other or missing URI falls back to the
        // intent bundle.
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals(scheme)) {
            //PATHS
            List<String> filePathList = (List<String>) JsonUtils.fromJson(uri.getQueryParameter("PATHS"), new TypeToken<List<String>>(){}.getType());
            filePaths = filePathList.toArray(new String[filePathList.size()]);
            //currentPosition
            currentPosition = Integer.valueOf(uri.getQueryParameter("currentPosition")).intValue();
            //canEdit
            canEdit = false;
        } else {
            filePaths = getIntentBundle().getStringArray("PATHS");
            currentPosition = getIntentBundle().getInt("currentPosition");
            canEdit = getIntentBundle().getBoolean("canEdit");
        }
        deleteButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        paths.clear();
        if (filePaths != null) {
            paths.addAll(Arrays.asList(filePaths));
        }
        b_2 adapter = new b_2(this, paths);
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        adapter.a(this);
        viewPager.setCurrentItem(currentPosition, false);
        int pageMargin = 40;
        viewPager.setPageMargin(pageMargin);//设置页间间距
        // Sets the label for the starting page explicitly; for example, position 2 of 5 paths
        // shows "(3/5)".
        onPageSelected(currentPosition);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 50 is the same request code used in onClick, so a grant resumes the interrupted
        // download.
        if (requestCode == 50) {
            boolean granted = AppUtils2.checkGranted(grantResults);
            if (granted) {
                downloadImage();
            } else {
                showToast(R.string.toast_not_permission);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int currentItem = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.ib_download:
                //添加权限提示
                String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // When this reports not granted, the download waits for
                // onRequestPermissionsResult.
                boolean granted = AppUtils2.requestPermission(this, 50, perms);
                if (!granted) {
                    return;
                }
                downloadImage();
                break;
            case R.id.ib_delete:
                // remove(int) drops by index, so the item under the pager is the one deleted.
                paths.remove(currentItem);
                if (paths.size() == 0) {
                    onBackPressed();
                } else {
                    // A new adapter is built over the shortened list instead of updating the old
                    // one.
                    b_2 adapter = new b_2(this, paths);
                    viewPager.setAdapter(adapter);
                    // Deleting index 2 of 5 shows index 1 with "(2/4)"; deleting index 0 stays at
                    // 0, which is now the next image.
                    int position = currentItem == 0 ? 0 : currentItem - 1;
                    viewPager.setCurrentItem(position, false);
                    position = currentItem == 0 ? 0 : currentItem - 1;
                    onPageSelected(position);
                }
                break;
            default: //图片预览
                // Any other click closes a read-only viewer; in edit mode it stays open.
                boolean canEdit = getIntentBundle().getBoolean("canEdit");
                if(!canEdit) {
                    finish();
                }
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int position) {
        int totalCount = paths.size();
        positionText.setText("" + "(" + (position + 1) + "/" + totalCount + ")");
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // The caller receives the list after any deletions.
        mIntent.putStringArrayListExtra("PATHS", paths);
        setResult(RESULT_OK, mIntent);

        finish();
    }

    private void downloadImage() {
        int currentItem = viewPager.getCurrentItem();
        final String url = paths.get(currentItem);
        // Only http or https entries are downloaded; local paths just report that the file exists.
        if (url.contains("http://") || url.contains("https://")) {
            currentFileName = getFileNameFromUrl(url);
            final String filePath = imageDir + "/" + currentFileName;
            File file = new File(filePath);
            if (file.exists()) {
                showToast(R.string.toast_file_exists);
            } else {
                // The name comes from the part after a comma, while the request goes to the URL
                // before it.
                downloadFile(getFirstUrl(url));
            }
        } else { //本地图片
            showToast(R.string.toast_file_exists);
        }
    }

    private void downloadFile(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        showLoadingDialog(currentActivity, R.string.is_downloading).show();
        client.get(url, new FileAsyncHttpResponseHandler(ImagePreviewActivity.this) {
            @Override
            public void onSuccess(int arg0, Header[] arg1, File file) {
                // The library downloads to a temporary file, which is then moved into imageDir
                // under currentFileName.
                boolean isSuccess = FileUtils2.moveFile(file, imageDir, currentFileName);
                if (isSuccess) {
                    String finalPath = imageDir + "/" + currentFileName;
                    showToast((CharSequence) getString(R.string.toast_file_download_success, finalPath));
                    notifyMediaScanner(finalPath);
                } else {
                    showToast(R.string.toast_file_download_failure);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int httpStatus, Header[] headers, Throwable e, File file) {
                e.printStackTrace();
                dismissLoadingDialog();
                showToast(R.string.toast_file_download_failure);
            }
        });
    }

    private void notifyMediaScanner(String filePath) {
        Uri data = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        sendBroadcast(intent);
    }

    private String parseFileNameParam(String url) {
        String[] paramArray = url.split(",");
        String fileName;
        if (paramArray.length > 1) {
            fileName = paramArray[1];
        } else {
            fileName = url.subSequence(url.lastIndexOf("/") + 1,
                    url.length()).toString();
        }
        // Strips any directory part so the name has no "/".
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

        // "." and ".." contain a dot, so they are checked separately; they become "..jpg" and
        // "...jpg".
        if (!fileName.contains(".") || fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName + ".jpg";
        }
        return fileName;
    }

    private String getFileNameFromUrl(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(",")) {
                fileName = parseFileNameParam(url);
            } else {
                int index1 = url.indexOf("?");
                if (index1 > 0) {
                    url = url.substring(0, index1);
                }
                int index2 = url.lastIndexOf("/");
                if (index2 > 0) {
                    fileName = url.substring(index2 + 1);
                }
            }
        }
        return fileName;
    }

    private String getFirstUrl(String url) {
        return url.split(",")[0];
    }

}
