/*
 * Opens the SMS app through an smsto: intent with the sms_share_content extra as its body. Success
 * is reported by ShareEntryActivity when that app returns.
 */
package com.selvetix.htkjtrip.share.system;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareType;

/** Hands a share to the phone's SMS app and reports the result when it comes back. */
public class SMSEntryActivity extends ShareEntryActivity {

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
        readToastFlag("sms");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // "sms_body" is the extra SMS apps read for a prefilled message; the title and URL extras
        // are not used here.
        intent.putExtra("sms_body", getIntent().getStringExtra("sms_share_content"));
        handOn(intent);
    }
}
