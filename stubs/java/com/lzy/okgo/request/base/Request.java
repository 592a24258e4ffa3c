// Stand-in for OkGo's base Request (OkGo is not served): builds an okhttp3 request from the params and
// runs it on OkHttp's executor, delivering the callback on the Android main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Converter<T> converter;
    private int retryCount;

    public Request(String url) {
        this.url = url;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        params.fileParamsMap.putAll(httpParams.fileParamsMap);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public Call<T> adapt() {
        return new Call<T>(OkGo.getInstance().getOkHttpClient().newCall(generateRequest()), converter, retryCount);
    }

    public void execute(final Callback<T> callback) {
        converter = callback;
        OkGo.getInstance().getOkHttpClient().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = adapt().execute();
                } catch (Exception e) {
                    response = new Response<T>(null, null);
                }
                final Response<T> result = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only onSuccess or onError is called here; OkGo also calls the callback's
                        // onStart before the request and onFinish after it.
                        if (result.getRawResponse() != null && result.getRawResponse().isSuccessful()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }

    protected abstract okhttp3.Request generateRequest();
}
