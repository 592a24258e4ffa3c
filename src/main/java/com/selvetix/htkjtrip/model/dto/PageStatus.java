/*
 * Tracks page loads by URL. pageStart records a start, pageError downgrades a started page to an
 * error, and pageFinish reports the outcome and forgets the URL. An empty URL is ignored by all
 * three methods.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import java.util.HashMap;

public class PageStatus {
    static final int PAGE_START = 100;
    static final int PAGE_ERROR = 101;

    private HashMap<String, Integer> pageInfo = new HashMap<>();

    public void pageError(String url) {
        if (TextUtils.isEmpty(url)) return;
        // Only a page currently marked started can become an error, so an error for a page never
        // started is dropped. The unboxing is safe because containsKey passed and pageStart never
        // stores null.
        if (pageInfo.containsKey(url) && pageInfo.get(url) == PAGE_START) {
            pageInfo.put(url, PAGE_ERROR);
        }
    }

    public int pageFinish(String url) {
        // PAGE_START (100) doubles as the result for an empty or unknown URL. For example,
        // finishing a never-started page returns 100, a clean start then finish returns 0, and
        // start, error, finish returns -1.
        int status = PAGE_START;

        if (!TextUtils.isEmpty(url)) {
            Integer pageStatus = pageInfo.get(url);
            if (pageStatus != null) {
                switch (pageStatus) {
                    case PAGE_START:
                        status = 0;
                        break;

                    case PAGE_ERROR:
                        status = -1;
                        break;

                    default:
                        status = PAGE_START;
                        break;
                }

                // Removing the entry means a second pageFinish for the same URL returns 100.
                pageInfo.remove(url);
            }
        }

        return status;
    }

    public void pageStart(String url) {
        if (TextUtils.isEmpty(url)) return;
        // Overwrites any earlier state, so restarting an errored URL clears its error.
        pageInfo.put(url, PAGE_START);
    }
}
