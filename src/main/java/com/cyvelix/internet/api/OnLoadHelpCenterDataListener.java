/*
 * Category listing and search answers come through separate callbacks, both as unparsed text.
 */
package com.cyvelix.internet.api;

/** Raw responses of the help center's category and search requests. */
public interface OnLoadHelpCenterDataListener {
    void onError(String errorMessage);

    void onLoadResult(String response);

    void onLoadSearchResult(String response);
}
