/*
 * Gson fills data by field name; a body without that field leaves data null, and asyncRequest
 * passes that null on.
 */
package com.selvetix.htkjtrip.corpfoundation.http;

/** The portal API's answer envelope; data holds the payload. */
public class BaseResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
