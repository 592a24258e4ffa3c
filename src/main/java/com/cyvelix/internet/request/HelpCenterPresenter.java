/*
 * Paged category listing and keyword search, each taking a showDialog flag and a tag.
 */
package com.cyvelix.internet.request;

/** Requests of the help center screen. */
public interface HelpCenterPresenter {

    void getTicketCategoriesList(boolean showDialog, String tag, int page, int pageSize);

    void searchDocument(boolean showDialog, String tag, String keyword);
}
