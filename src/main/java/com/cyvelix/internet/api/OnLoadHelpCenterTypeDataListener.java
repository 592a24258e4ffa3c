/*
 * Forum listing and search answers arrive separately as unparsed text, and errors arrive as a
 * message.
 */
package com.cyvelix.internet.api;

/** Raw responses of the help center's forum and search requests. */
public interface OnLoadHelpCenterTypeDataListener {
    void onRequestError(String errorMessage);

    void onLoadSearchResult(String response);

    void onLoadTicketForum(String response);
}
