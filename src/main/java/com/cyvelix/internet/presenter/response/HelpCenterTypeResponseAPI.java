/*
 * Forum lists and search results arrive through separate methods with the same shape: code,
 * message, next page and HelpCenterItem rows. onError has no arguments.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/** Results of the requests for a category's forums and of searches. */
public interface HelpCenterTypeResponseAPI {
    void onLoadTicketForum(int resultCode, String message, int nextPage, List<HelpCenterItem> list);

    void onSearchSuccess(int resultCode, String message, int nextPage, List<HelpCenterItem> list);

    void onError();
}
