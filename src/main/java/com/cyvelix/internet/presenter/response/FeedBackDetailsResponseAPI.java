/*
 * The parsed counterpart of OnLoadFeedBackDetailsDataListener. Each result carries the server's
 * code and message, reply results echo the row position, and onError takes no details.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;

import java.util.List;

/** Results of the ticket conversation requests, as models. */
public interface FeedBackDetailsResponseAPI {
    void loadReplyTicketData(int resultCode, String message, int position, Requester requester);

    void loadTicketReplyDetailData(int resultCode, String message, int nextPage, List<Comment> commentList, Requester requester);

    void loadUploadAttachmentData(int resultCode, String message, List<Attachment> attachments);

    void onError();
}
