package com.cyvelix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.cyvelix.api.CallBack;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.api.FieldCallBack;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.model.IMUser;
import com.cyvelix.model.TicketField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the SDK's network calls; each one forwards the result to the caller's
 * callback, and every callback is null-checked, so passing null is allowed.
 */
public class NetCloud {

    public static void sendGetFileRequest(Context context, String url, String path, DataLoadListener listener) {
        FileAsyncTask task = new FileAsyncTask(context, listener);
        task.execute(url, path);
    }

    /**
     * The checks run in order and stop at the first failure, so the caller gets one error message
     * per call as a JSON object with an "error" key. Email and phone may be empty, but when
     * present they must pass the format checks. appId and helpAddress are required.
     */
    public static void initUserInfo(final Context context, final CallBack callBack, String email
            , String phone, String appId, String helpAddress) {
        if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
            if (callBack != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("error","邮箱格式不正确");
                    callBack.onFailure(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (!TextUtils.isEmpty(phone) && !Utils.isPhoneNumber(phone)) {
            if (callBack != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("error","手机格式不正确");
                    callBack.onFailure(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }  else if (TextUtils.isEmpty(appId)) {
            if (callBack != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("error","Appid不能为空");
                    callBack.onFailure(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (TextUtils.isEmpty(helpAddress)) {
            if (callBack != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("error","helpAddress不能为空");
                    callBack.onFailure(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // helpAddress must be a bare host name such as xxxx.kf5.com; any value that starts with
        // "http" is rejected before the request is sent.
        if (!TextUtils.isEmpty(helpAddress) && helpAddress.startsWith("http")){
            if (callBack != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("error","helpAddress格式错误，正确格式为xxxx.kf5.com，无需http");
                    callBack.onFailure(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        CYVELIXConfig.INSTANCE.setHelpAddress(helpAddress);
        HttpRequestManager.getInstance(context).sendInitUserInfoRequest(context, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt throws when "error" is missing or not numeric; the catch below then
                    // only logs it, and the caller's callback is never called.
                    int error = object.getInt("error");
                    if (error == 0){
                        // The login flag is set before the caller is notified, so code run from
                        // onSuccess already sees the user as logged in.
                        SDKPreference.setLoginSuccess(true,context);
                        if (callBack != null){
                            callBack.onSuccess(response);
                        }
                        // The stored phone is updated only when "user" is a JSON object that has a
                        // "phone" key. An empty phone is stored as "".
                        if (object.has("user")){
                            Object userObject = object.get("user");
                            if (userObject instanceof JSONObject){
                                JSONObject userJsonObject = (JSONObject)userObject;
                                if (userJsonObject.has("phone")){
                                    String phone = userJsonObject.getString("phone");
                                    if (TextUtils.isEmpty(phone)){
                                        SDKPreference.updateUserInfoPhone("",context);
                                    } else {
                                        SDKPreference.updateUserInfoPhone(phone,context);
                                    }
                                }
                            }
                        }
                    } else {
                        // getString throws when "message" is missing; the failure is then never
                        // saved and the callback is not called.
                        String message = object.getString("message");
                        SDKPreference.saveFailureInfo(message,context);
                        if (callBack != null){
                            callBack.onFailure(response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                SDKPreference.saveFailureInfo(response,context);
                if (callBack != null){
                    callBack.onFailure(response);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }


    /**
     * When no IM user is stored, the callback is never called. When the stored id is 0 or less, no
     * request is sent and the callback gets a local {"count":0,"error":0}.
     */
    public static void getIMUnReadMessageCount(Context context, final CallBack callBack){
        IMUser imUser = SDKPreference.getIMUserInfo(context);
        if (imUser != null){
            int id = imUser.getId();
            if (id > 0){
                HttpRequestManager.getInstance(context).sendGetIMUnReadMessageCount(context,id
                        ,IMSQLManager.getLastMessageId(context),new HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                if (callBack != null){
                                    callBack.onSuccess(response);
                                }
                            }

                            @Override
                            public void onFailure(String response) {
                                // A network failure is passed to onSuccess, not onFailure, so
                                // callers must read the response body to tell the two apart.
                                if (callBack != null){
                                    callBack.onSuccess(response);
                                }
                            }

                            @Override
                            public void onStart() {

                            }
                        });
            } else {
                if (callBack != null){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("count",0);
                        object.put("error",0);
                        callBack.onSuccess(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public static void deletePushToken(Context context,final CallBack callBack){
        HttpRequestManager.getInstance(context).sendDeletePushTokenRequest(context,new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {

                if (callBack != null){
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String response) {

                if (callBack != null){
                    callBack.onFailure(response);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public static void savePushToken(Context context,final CallBack callBack){
        HttpRequestManager.getInstance(context).sendSavePushTokenRequest(context,new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (callBack != null){
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String response) {
                if (callBack != null){
                    callBack.onFailure(response);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * If the response cannot be parsed, the exception is only logged and neither success nor
     * failure reaches the callback.
     */
    public static void getCustomField(Context context, final FieldCallBack callBack){
        HttpRequestManager.getInstance(context).sendGetCustomFieldRequest(context,new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = EntityBuilder.safeArray(jsonObject,"ticket_fields");
                    List<TicketField> ticketFields = KFSDKEntityBuilder.buildTicketFields(jsonArray);
                    if (callBack != null){
                        callBack.success(ticketFields);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                if (callBack!=null) {
                    callBack.failure(response);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
