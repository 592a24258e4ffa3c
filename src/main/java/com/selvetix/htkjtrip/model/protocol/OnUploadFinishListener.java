/*
 * Reports an upload's outcome: the resulting URL on success, or a failure.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface OnUploadFinishListener {

    void onSuccess(String url);

    void onFailure();
}
