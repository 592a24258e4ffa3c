/*
 * Response bodies subclass this so that each one carries the same status block, which is judged by
 * its Ack text.
 */
package ctrip.android.http;

/** Base of the SOA response bodies: the ResponseStatus block whose Ack is "Success" or "Failure". */
public class BaseHTTPResponse {

    public ResponseStatus ResponseStatus;

    public static class ResponseStatus {
        public String Ack;
    }
}
