package com.selvetix.htkjtrip.share.system;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;

/** Hands a share to the phone's SMS app and reports the result when it comes back. */
public class SMSEntryActivity extends ShareEntryActivity {

    public static ShareManager.CTShareResultListener shareResultListener = null;
    public static ShareType shareTypeEnum;
    private static final int REQUEST_SMS = 1;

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
        readToastFlag("sms");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getIntent().getStringExtra("sms_share_content"));
        try {
            startActivityForResult(intent, REQUEST_SMS);
        } catch (ActivityNotFoundException e) {
            report(ShareResult.CTShareResultFail, getString(R.string.share_sdk_failure), getString(R.string.share_sdk_failure));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SMS) {
            report(ShareResult.CTShareResultSuccess, getString(R.string.share_sdk_success), getString(R.string.share_sdk_success));
        }
    }
}
