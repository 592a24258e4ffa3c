/*
 * Listing and search results share one shape: the server code, message, next page number and
 * HelpCenterItem rows. Errors carry nothing.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/** Results of the help center's category and search requests. */
public interface HelpCenterResponseAPI {
    void onSuccess(int resultCode, String message, int nextPage, List<HelpCenterItem> list);

    void onSearchSuccess(int resultCode, String message, int nextPage, List<HelpCenterItem> list);

    void onError();
}
