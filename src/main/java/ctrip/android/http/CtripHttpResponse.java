/*
 * A plain holder filled through setters once a request succeeds; getResponse returns the okhttp
 * Response, which is null until setResponse is called.
 */
package ctrip.android.http;

import okhttp3.Call;
import okhttp3.Response;

/** A successful (2xx) request: its call and the response. */
public class CtripHttpResponse {

    private Call call;
    private Response response;

    public void setCall(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
