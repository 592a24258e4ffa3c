// Stand-in for OkGo's Call (OkGo is not served): runs the okhttp3 call, retrying on I/O failure, and
// converts a successful body with the request's converter.
package com.lzy.okgo.adapter;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;

public class Call<T> {

    private final okhttp3.Call rawCall;
    private final Converter<T> converter;
    private final int retryCount;

    public Call(okhttp3.Call rawCall, Converter<T> converter, int retryCount) {
        this.rawCall = rawCall;
        this.converter = converter;
        this.retryCount = retryCount;
    }

    public Response<T> execute() throws Exception {
        okhttp3.Call call = rawCall;
        okhttp3.Response raw;
        for (int attempt = 0; ; attempt++) {
            try {
                raw = call.execute();
                break;
            } catch (IOException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
                call = call.clone();
            }
        }
        if (!raw.isSuccessful() || converter == null) {
            raw.close();
            return new Response<T>(null, raw);
        }
        return new Response<T>(converter.convertResponse(raw), raw);
    }
}
