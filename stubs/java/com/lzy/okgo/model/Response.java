// Stand-in for OkGo's Response (OkGo is not served): the converted body plus the okhttp3 response.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final okhttp3.Response rawResponse;

    public Response(T body, okhttp3.Response rawResponse) {
        this.body = body;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public int code() {
        return rawResponse != null ? rawResponse.code() : -1;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
