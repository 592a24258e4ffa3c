/*
 * Delivers unparsed response text per request; the reply callback also carries the position given
 * when replying.
 */
package com.cyvelix.internet.api;

/** Raw responses of the ticket conversation requests. */
public interface OnLoadFeedBackDetailsDataListener {
    void onRequestError(String error);

    void onLoadGetTicketReplyDetailData(String response);

    void onLoadUploadAttachmentData(String response);

    void onLoadReplyTicketData(String response, int position);
}
