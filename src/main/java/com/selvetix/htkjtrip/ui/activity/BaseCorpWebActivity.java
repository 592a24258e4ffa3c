/*
 * Extends the base activity for pages that pick files: when a file-chooser result arrives, it
 * posts an OnFileSelected event carrying the chosen URI, or null when the user cancelled or
 * returned no data.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.event.OnFileSelected;

import org.greenrobot.eventbus.EventBus;

public class BaseCorpWebActivity extends BaseCorpActivity {
    public static final int FILE_CHOOSER_RESULT_CODE = 1024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base handling runs first, so this result is also passed back through setResult.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            CorpLog.e("BaseCorpWebActivity", "onActivityResult: " + result);
            EventBus.getDefault().post(new OnFileSelected(result));
        }
    }
}
