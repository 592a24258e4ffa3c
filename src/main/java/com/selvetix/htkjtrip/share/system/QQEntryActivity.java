/*
 * Starts a QQ share built from the qq_ extras and receives QQ's answer as an IUiListener.
 * Complete, error and cancel each become a report that notifies the static listener, may show a
 * toast, and closes the activity.
 */
package com.selvetix.htkjtrip.share.system;

import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Hands a share to QQ and reports QQ's answer through the static listener. */
public class QQEntryActivity extends ShareEntryActivity implements IUiListener {

    /**
     * Read through resultListener() when QQ answers, so the caller must set it before launching.
     */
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
        readToastFlag("qq");
        // The share starts as soon as the activity is created; its outcome arrives later through
        // the IUiListener methods.
        QQApi.generate(this).shareToQQ(shareModel("qq"));
    }

    @Override
    public void onComplete(Object response) {
        report(ShareResult.CTShareResultSuccess, getString(R.string.share_sdk_success), getString(R.string.share_sdk_success));
    }

    @Override
    public void onError(UiError error) {
        // The listener gets QQ's own error message, while the toast shows the generic failure
        // text.
        report(ShareResult.CTShareResultFail, error.errorMessage, getString(R.string.share_sdk_failure));
    }

    @Override
    public void onCancel() {
        report(ShareResult.CTShareResultCancel, getString(R.string.share_sdk_cancel), getString(R.string.share_sdk_cancel));
    }
}
