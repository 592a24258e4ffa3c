/*
 * A named HandlerThread; it must be started before its looper can back a Handler.
 */
package ctrip.android.http;

import android.os.HandlerThread;

/** The looper thread that delivers the request timeout messages. */
public class CtripHTTPThread extends HandlerThread {

    public CtripHTTPThread(String name) {
        super(name);
    }
}
