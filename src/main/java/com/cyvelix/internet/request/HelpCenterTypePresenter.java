/*
 * Forum lists come for one id or for all, paged by page and pageSize, alongside keyword search of
 * the help center.
 */
package com.cyvelix.internet.request;

/** Requests of the help center forum list screen. */
public interface HelpCenterTypePresenter {

    void searchDocument(boolean showDialog, String tag, String keyword);

    void getTicketForumByID(boolean showDialog, String tag, String forumId, int page, int pageSize);

    void getTicketForumList(boolean showDialog, String tag, int page, int pageSize);
}
