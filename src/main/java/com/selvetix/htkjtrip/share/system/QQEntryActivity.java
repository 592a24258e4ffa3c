package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Hands a share to QQ and reports QQ's answer through the static listener. */
public class QQEntryActivity extends Activity implements IUiListener {

    public static ShareManager.CTShareResultListener shareResultListener = null;
    public static ShareType shareTypeEnum;
    private boolean isShowResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowResultToast = getIntent().getBooleanExtra("qq_show_result_toast", false);
        Bitmap bitmap = getIntent().getParcelableExtra("qq_share_image_bitmap");
        ShareModel model;
        if (bitmap != null) {
            model = new ShareModel(getIntent().getStringExtra("qq_share_title"), getIntent().getStringExtra("qq_share_content"),
                    getIntent().getStringExtra("qq_share_webpage_url"), bitmap);
            model.setImageUrl(getIntent().getStringExtra("qq_share_image_url"));
        } else {
            model = new ShareModel(getIntent().getStringExtra("qq_share_title"), getIntent().getStringExtra("qq_share_content"),
                    getIntent().getStringExtra("qq_share_webpage_url"), getIntent().getStringExtra("qq_share_image_url"));
        }
        QQApi.generate(this).shareToQQ(model);
    }

    @Override
    public void onComplete(Object response) {
        report(ShareResult.CTShareResultSuccess, getString(R.string.share_sdk_success), getString(R.string.share_sdk_success));
    }

    @Override
    public void onError(UiError error) {
        report(ShareResult.CTShareResultFail, error.errorMessage, getString(R.string.share_sdk_failure));
    }

    @Override
    public void onCancel() {
        report(ShareResult.CTShareResultCancel, getString(R.string.share_sdk_cancel), getString(R.string.share_sdk_cancel));
    }

    private void report(ShareResult result, String reason, String toast) {
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(result, shareTypeEnum, reason);
        }
        if (isShowResultToast) {
            ShareUtil.showToast(this, toast);
        }
        finish();
    }
}
