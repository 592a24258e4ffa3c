/*
 * Builds a mailto intent from the email_share_ extras, with the page URL on its own line after the
 * content. It hands the intent to handOn, which reports success once the mail app returns.
 */
package com.selvetix.htkjtrip.share.system;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareType;

/** Hands a share to the phone's mail app and reports the result when it comes back. */
public class EmailEntryActivity extends ShareEntryActivity {

    /**
     * Set by the caller before this activity starts; being static, it stays until replaced.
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
        readToastFlag("email");
        String content = getIntent().getStringExtra("email_share_content");
        String webpageUrl = getIntent().getStringExtra("email_share_webpage_url");
        if (!TextUtils.isEmpty(webpageUrl)) {
            // E.g. content "Hi" with URL "u" gives "Hi\nu"; with no content the body is just the
            // URL.
            content = (content == null ? "" : content + "\n") + webpageUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("email_share_title"));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        handOn(intent);
    }
}
