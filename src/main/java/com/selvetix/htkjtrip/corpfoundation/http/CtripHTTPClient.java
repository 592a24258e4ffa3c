/*
 * Runs the app's HTTP calls over one shared OkHttp client with 10-second timeouts and turns each
 * outcome into a success or failure callback. getRetrofit builds a Retrofit on the current API
 * setting each time, reading JSON through a small Gson converter. asyncRequest unwraps the
 * envelope's data before answering, while asyncRequestCommonResp answers with the whole body as
 * text. Both report HTTP errors as the code and message, and transport errors as the exception's
 * message.
 */
package com.selvetix.htkjtrip.corpfoundation.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.Config;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/** The app's OkHttp client and the Retrofit built over it on the API setting (Config.BASE_URL by default). */
public class CtripHTTPClient {
    /**
     * In milliseconds and applied to connect, read and write alike: 10 * 1000 = 10000 ms.
     */
    private static final long TIMEOUT = 10 * 1000;
    private static CtripHTTPClient instance;

    private final OkHttpClient okHttpClient;

    private CtripHTTPClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static synchronized CtripHTTPClient getInstance() {
        if (instance == null) {
            instance = new CtripHTTPClient();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * A new Retrofit is built on every call, so a changed API setting applies to services created
     * afterwards; all of them share the one OkHttp client.
     */
    public Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(CorpConfig.setting(CorpConfig.KEY_API_URL, Config.BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .build();
    }

    /** Answers the envelope's data, or a failure for an HTTP error or an empty body. */
    public <T> void asyncRequest(Call<BaseResponse<T>> call, final HttpClientCallBack callBack) {
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                // With no callback, the response is dropped.
                if (callBack == null) {
                    return;
                }
                // A successful status whose body parsed to null is also reported as a failure; a
                // failure text looks like "404 Not Found".
                if (response.isSuccessful() && response.body() != null) {
                    // The envelope's data may be null, and that null is passed on as a success.
                    callBack.onResponse(response.body().getData());
                } else {
                    callBack.onFailure(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                if (callBack != null) {
                    // Some exceptions carry no message, in which case null is passed.
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /** Answers the raw body's text. */
    public void asyncRequestCommonResp(Call<ResponseBody> call, final HttpClientCallBack callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callBack == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body into memory and can throw while reading;
                        // that case is reported as a failure.
                        callBack.onResponse(response.body().string());
                    } catch (IOException e) {
                        callBack.onFailure(e.getMessage());
                    }
                } else {
                    callBack.onFailure(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callBack != null) {
                    callBack.onFailure(t.getMessage());
                }
            }
        });
    }

    /** Reads JSON response bodies with Gson; request bodies are passed as RequestBody. */
    private static class GsonConverterFactory extends Converter.Factory {
        private final Gson gson;

        GsonConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Gson's adapter for the declared return type, such as BaseResponse of a payload type,
            // decides how the JSON is read.
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        return adapter.fromJson(value.charStream());
                    } finally {
                        // The body is closed even when parsing throws, so the connection is
                        // released.
                        value.close();
                    }
                }
            };
        }
    }
}
