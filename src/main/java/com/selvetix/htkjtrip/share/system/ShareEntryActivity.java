/*
 * Base of the per-app share screens. Each subclass reads its extras under its own prefix, starts
 * the share, and sends every outcome to report. report notifies the subclass's static listener,
 * shows a toast if asked, and always finishes. Apps launched by intent count as a success whenever
 * they return, whatever their result code.
 */
package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;

/**
 * A share handed to another app: reads the share from the caller's extras (keys start with the app's prefix) and
 * reports the app's answer to the listener the caller set on the subclass, then closes.
 */
abstract class ShareEntryActivity extends Activity {

    private static final int REQUEST_SHARE = 1;

    /**
     * False unless the caller set prefix_show_result_toast; readToastFlag must run in onCreate
     * before report can use it.
     */
    private boolean isShowResultToast;

    protected abstract ShareManager.CTShareResultListener resultListener();

    protected abstract ShareType shareType();

    protected void readToastFlag(String prefix) {
        isShowResultToast = getIntent().getBooleanExtra(prefix + "_show_result_toast", false);
    }

    /** The share of the extras prefix_share_title / _content / _webpage_url / _image_bitmap / _image_url. */
    protected ShareModel shareModel(String prefix) {
        String title = getIntent().getStringExtra(prefix + "_share_title");
        String content = getIntent().getStringExtra(prefix + "_share_content");
        String webpageUrl = getIntent().getStringExtra(prefix + "_share_webpage_url");
        String imageUrl = getIntent().getStringExtra(prefix + "_share_image_url");
        Bitmap bitmap = getIntent().getParcelableExtra(prefix + "_share_image_bitmap");
        // Without a bitmap the model is built from the image URL; with one, the bitmap constructor
        // is used and the URL is set afterwards.
        if (bitmap == null) {
            return new ShareModel(title, content, webpageUrl, imageUrl);
        }
        ShareModel model = new ShareModel(title, content, webpageUrl, bitmap);
        model.setImageUrl(imageUrl);
        return model;
    }

    /** Hands the share to the phone's app for intent; success is reported when that app comes back. */
    protected void handOn(Intent intent) {
        // If no app can take the intent, a failure is reported and the activity closes at once.
        try {
            startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            report(ShareResult.CTShareResultFail, getString(R.string.share_sdk_failure), getString(R.string.share_sdk_failure));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so even a discarded mail or message is reported as
        // success.
        if (requestCode == REQUEST_SHARE) {
            report(ShareResult.CTShareResultSuccess, getString(R.string.share_sdk_success), getString(R.string.share_sdk_success));
        }
    }

    /**
     * A null listener only skips the callback; the activity still finishes.
     */
    protected void report(ShareResult result, String reason, String toast) {
        ShareManager.CTShareResultListener listener = resultListener();
        if (listener != null) {
            listener.onShareResultBlock(result, shareType(), reason);
        }
        if (isShowResultToast) {
            ShareUtil.showToast(this, toast);
        }
        finish();
    }
}
