/*
 * Builds the user fields that accompany every request from the UserInfo stored by SDKPreference,
 * in two forms: a query string for GET calls and a key-sorted map for POST and multipart forms.
 * Both forms carry the same keys: the fields that are set, fixed version 3 and comment_version 2,
 * and priority_params 2 when phone verification has priority, otherwise 1.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelix.init.UserInfo;
import com.cyvelix.init.VerifyPriorityType;
import com.cyvelix.utils.SDKPreference;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class HttpRequestParams {
    /*
    * 获取公共参数
    * */
    public static String getCommunalParams(Context context) {
        StringBuilder sb = new StringBuilder();
        // Only name and email are URL-encoded. appid, device_token and phone are appended as they are.
        UserInfo initUserInfo = SDKPreference.getUserInfo(context);
        // Only appid lacks a leading '&'; when it is empty, the string starts with '&'.
        if (!TextUtils.isEmpty(initUserInfo.getAppId())) {
            sb.append("appid=");
            sb.append(initUserInfo.getAppId());
        }
        if (!TextUtils.isEmpty(initUserInfo.getEmail())) {
            sb.append("&email=");
            sb.append(URLEncoder.encode(initUserInfo.getEmail()));
        }
        if (!TextUtils.isEmpty(initUserInfo.getDeviceToken())) {
            sb.append("&device_token=");
            sb.append(initUserInfo.getDeviceToken());
        }
        if (!TextUtils.isEmpty(initUserInfo.getPhone())) {
            sb.append("&phone=");
            sb.append(initUserInfo.getPhone());
        }
        sb.append("&version=3");
        sb.append("&");
        sb.append("comment_version");
        sb.append("=2");
        if (!TextUtils.isEmpty(initUserInfo.getName())) {
            sb.append("&name=");
            sb.append(URLEncoder.encode(initUserInfo.getName()));
        }

        // A null priority type is treated like any non-phone type and gives 1.
        if (initUserInfo.getVerifyPriorityType() != null && initUserInfo.getVerifyPriorityType() == VerifyPriorityType.VerifyPriorityTypePhone) {
            sb.append("&");
            sb.append("priority_params");
            sb.append("=2");
        } else {
            sb.append("&");
            sb.append("priority_params");
            sb.append("=1");
        }

        return sb.toString();
    }

    /*
    * 获取共同的post表单参数
    * */
    public static Map<String, String> getPostParams(Context context) {
        UserInfo initUserInfo = SDKPreference.getUserInfo(context);
        // A TreeMap keeps the fields sorted by key; values are stored raw, with no URL encoding.
        Map<String, String> params = new TreeMap<>();
        if (!TextUtils.isEmpty(initUserInfo.getAppId())) {
            params.put("appid", initUserInfo.getAppId());
        }
        if (!TextUtils.isEmpty(initUserInfo.getEmail())) {
            params.put("email", initUserInfo.getEmail());
        }
        if (!TextUtils.isEmpty(initUserInfo.getDeviceToken())) {
            params.put("device_token", initUserInfo.getDeviceToken());
        }
        if (!TextUtils.isEmpty(initUserInfo.getName())) {
            params.put("name", initUserInfo.getName());
        }
        if (!TextUtils.isEmpty(initUserInfo.getPhone())) {
            params.put("phone", initUserInfo.getPhone());
        }
        params.put("version", String.valueOf(3));
        params.put("comment_version", String.valueOf(2));
        // The same rule as the GET form: 2 only for phone priority, 1 for null or any other type.
        if (initUserInfo.verifyPriorityType != null && initUserInfo.getVerifyPriorityType() == VerifyPriorityType.VerifyPriorityTypePhone) {
            params.put("priority_params", String.valueOf(2));
        } else {
            params.put("priority_params", String.valueOf(1));
        }
        return params;
    }

}
