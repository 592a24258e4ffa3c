/*
 * Article lists come either for one id or across all, paged by page and pageSize, alongside
 * keyword search.
 */
package com.cyvelix.internet.request;

/** Requests of the help center article list screen. */
public interface HelpCenterTypeChildPresenter {

    void searchDocument(boolean showDialog, String tag, String keyword);

    void getTicketPostByID(boolean showDialog, String tag, String categoryId, int page, int pageSize);

    void getTicketPostList(boolean showDialog, String tag, int page, int pageSize);
}
