/*
 * One result shape for article lists, with code, message, next page and rows; errors carry
 * nothing.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/** Results of the requests for a section's articles. */
public interface HelpCenterTypeChildResponseAPI {
    void onSuccess(int resultCode, String message, int nextPage, List<HelpCenterItem> list);

    void onError();
}
