/*
 * OrderAttributeContact implements this single request for one ticket id.
 */
package com.cyvelix.internet.request;

/** Requests of the ticket attribute screen. */
public interface OrderAttributePresenter {

    void getTicketAttribute(boolean showDialog, String tag, String ticketId);
}
