/*
 * Every request takes a showDialog flag and a tag first; replies add a list position and form
 * fields, and uploads add a file.
 */
package com.cyvelix.internet.request;

import java.io.File;
import java.util.Map;

/** Requests of the feedback (ticket) detail screen. */
public interface FeedBackDetailsPresenter {

    void replyTicket(boolean showDialog, String tag, int position, Map<String, String> params);

    void getTicketReplyDetail(boolean showDialog, String tag, String commentId, int page, int pageSize);

    void uploadAttachment(boolean showDialog, String tag, File file);
}
