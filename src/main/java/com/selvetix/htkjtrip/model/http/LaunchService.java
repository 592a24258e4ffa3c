/*
 * Retrofit service with one POST to basicData/appVersion that sends a caller-built request body
 * and returns version data wrapped in BaseResponse.
 */
package com.selvetix.htkjtrip.model.http;

import com.selvetix.htkjtrip.corpfoundation.http.BaseResponse;
import com.selvetix.htkjtrip.model.dto.AppVersionBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LaunchService {

    /**
     * 获取app最新版本信息
     */
    @POST("basicData/appVersion")
    Call<BaseResponse<AppVersionBean>> getAppVersion(@Body RequestBody params);

}
