/*
 * Retrofit declaration of the upload endpoint; the request body is posted unchanged and the raw
 * response returned.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogService {

    @POST("basicData/appPrintLog")
    Call<ResponseBody> uploadLog(@Body RequestBody rb);
}
