package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/** Hands a share to Weibo and reports Weibo's answer (0 ok, 1 cancel, else failure) through the static listener. */
public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {

    public static ShareManager.CTShareResultListener shareResultListener = null;
    public static ShareType shareTypeEnum;
    private boolean isShowResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowResultToast = getIntent().getBooleanExtra("weiboo_show_result_toast", false);
        Bitmap bitmap = getIntent().getParcelableExtra("weiboo_share_image_bitmap");
        ShareModel model;
        if (bitmap != null) {
            model = new ShareModel(getIntent().getStringExtra("weiboo_share_title"), getIntent().getStringExtra("weiboo_share_content"),
                    getIntent().getStringExtra("weiboo_share_webpage_url"), bitmap);
            model.setImageUrl(getIntent().getStringExtra("weiboo_share_image_url"));
        } else {
            model = new ShareModel(getIntent().getStringExtra("weiboo_share_title"), getIntent().getStringExtra("weiboo_share_content"),
                    getIntent().getStringExtra("weiboo_share_webpage_url"), getIntent().getStringExtra("weiboo_share_image_url"));
        }
        WeiboApi.generate(this).shareToWeibo(model);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeiboApi.generate(this).handleResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        ShareResult result;
        String reason;
        switch (response.errCode) {
            case 0:
                result = ShareResult.CTShareResultSuccess;
                reason = getString(R.string.share_sdk_success);
                break;
            case 1:
                result = ShareResult.CTShareResultCancel;
                reason = getString(R.string.share_sdk_cancel);
                break;
            default:
                result = ShareResult.CTShareResultFail;
                reason = getString(R.string.share_sdk_failure);
                break;
        }
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(result, shareTypeEnum, reason);
        }
        if (isShowResultToast) {
            ShareUtil.showToast(this, reason);
        }
        finish();
    }
}
