/*
 * Pulls the text between "={" and the last "}" of each semicolon-separated part that starts with
 * resultStatus. Other parts are ignored, and an empty input leaves the status null.
 */
package com.selvetix.htkjtrip.model.share;

import android.text.TextUtils;

/** Reads resultStatus out of an Alipay pay result string "resultStatus={..};memo={..};result={..}". */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                // E.g. "resultStatus={abc}" gives start 14 and end 17, so "abc"; with no "={"
                // indexOf gives -1, start becomes 1 and the check fails.
                int start = part.indexOf("={") + 2;
                int end = part.lastIndexOf("}");
                if (start >= 2 && end >= start) {
                    resultStatus = part.substring(start, end);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
