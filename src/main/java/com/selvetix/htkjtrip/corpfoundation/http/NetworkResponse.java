/*
 * Gson fills response by field name; a body without that field leaves it null.
 */
package com.selvetix.htkjtrip.corpfoundation.http;

/** The portal site's answer envelope; response holds the payload. */
public class NetworkResponse<T> {
    private T response;

    public T getResponse() {
        return response;
    }
}
