/*
 * A plain holder filled through setters after a request fails; getException returns the
 * IOException cause, which is null until it is set.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.Call;

/** A failed request: its call and the cause. */
public class CtripHttpFailure {

    private Call call;
    private IOException exception;

    public void setCall(Call call) {
        this.call = call;
    }

    public IOException getException() {
        return exception;
    }

    public void setException(IOException exception) {
        this.exception = exception;
    }
}
