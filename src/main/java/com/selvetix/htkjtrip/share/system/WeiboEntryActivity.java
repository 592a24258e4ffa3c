/*
 * Starts a Weibo share built from the weiboo_ extras. Weibo's answer comes back as a new intent,
 * which the Weibo API decodes and passes to onResponse.
 */
package com.selvetix.htkjtrip.share.system;

import android.content.Intent;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/** Hands a share to Weibo and reports Weibo's answer (0 ok, 1 cancel, else failure) through the static listener. */
public class WeiboEntryActivity extends ShareEntryActivity implements IWeiboHandler.Response {

    public static ShareManager.CTShareResultListener shareResultListener = null;
    public static ShareType shareTypeEnum;

    @Override
    protected ShareManager.CTShareResultListener resultListener() {
        return shareResultListener;
    }

    @Override
    protected ShareType shareType() {
        return shareTypeEnum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prefix is spelled "weiboo", so the caller's extras must use the same spelling.
        readToastFlag("weiboo");
        WeiboApi.generate(this).shareToWeibo(shareModel("weiboo"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the answer intent; handleResponse then calls
        // onResponse on this activity.
        setIntent(intent);
        WeiboApi.generate(this).handleResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        ShareResult result;
        String reason;
        // Any code other than 0 or 1 counts as failure, and the chosen text serves as both the
        // listener's reason and the toast.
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
        report(result, reason, reason);
    }
}
