/*
 * Receives a finished payment's result string; AlipayApi passes the result status.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface OnPayFinishListener {

    void finishWithResult(String result);
}
