/*
 * Exposes named bridge actions as factory methods, each returning a fresh MessageHandler whose
 * execute reads interactionData, does one device or app task and answers through finishHandler
 * with a status and optional payload. The handlers cover the clipboard, app, device and push-token
 * info, the UI language, custom resource updates, cache size and clearing, push-token binding and
 * debug logging; the two location actions hand off to their own handler classes. Handlers share
 * state only through preferences, static config values and NativeStorage. res_update is the only
 * caller of getCustomResource, which fetches asynchronously and records the resource version that
 * later res_update calls compare against.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.http.NetworkResponse;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.ResourceUpdateBean;
import com.selvetix.htkjtrip.model.dto.Bar;
import com.selvetix.htkjtrip.model.dto.CustomResourceUpdate;
import com.selvetix.htkjtrip.model.dto.DeviceAppInfo;
import com.selvetix.htkjtrip.model.dto.PushToken;
import com.selvetix.htkjtrip.model.event.SwitchLanguageEvent;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.SharedPrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApp {

    /**
     * Downloads the custom resource configuration and stores it in the custom resource preferences.
     */
    private static void getCustomResource(final String api, final String version) {
        // The request goes to the api path joined to the current home location's domain; the call
        // returns at once and the preferences change later, inside the OkGo callback.
        String url = HttpUtils.concatAPItoDomain(api, CorpEngine.homeLocation().toString());
        CorpLog.d("getCustomResource", url);
        OkGo.<String>post(url).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 is handled; any other code or a transport failure leaves the
                // stored resources and PREF_RES_VER unchanged.
                if (response.code() == 200) {
                    CorpLog.d("getCustomResource", "Get Custom Resource Success");
                    String strRet = response.body();
                    CustomResourceUpdate bean = JsonUtils.fromJson(strRet, new TypeToken<NetworkResponse<CustomResourceUpdate>>() {
                    }).getResponse();
                    SharedPreferences preferences = SharedPrefUtils.getCustomResourcePref();
                    // A delete response wipes every custom resource entry and does not record the
                    // version, so a later non-forced res_update carrying the same ver will fetch
                    // again.
                    if (bean.isDeleteNativeResource()) {
                        preferences.edit().clear().apply();
                    } else {
                        // The editor is not cleared first, so a field that is empty or missing in
                        // the response keeps its previously stored value.
                        SharedPreferences.Editor editor = preferences.edit();
                        if (!TextUtils.isEmpty(bean.getLoading())) {
                            editor.putString("loading", bean.getLoading());
                        }
                        Bar bar = bean.getBar();
                        if (bar != null) {
                            if (!TextUtils.isEmpty(bar.getBack())) {
                                editor.putString("back", bar.getBack());
                            }

                            if (!TextUtils.isEmpty(bar.getClose())) {
                                editor.putString("close", bar.getClose());
                            }

                            if (!TextUtils.isEmpty(bar.getHome())) {
                                editor.putString("home", bar.getHome());
                            }

                            // Colour values are kept only when greater than zero and are stored as
                            // decimal strings; for example a background of 16777215 is written as
                            // "16777215", while 0 or a negative value leaves the old entry in
                            // place.
                            if (bar.getBackground() > 0) {
                                editor.putString("background", String.valueOf(bar.getBackground()));
                            }

                            if (bar.getForeground() > 0) {
                                editor.putString("foreground", String.valueOf(bar.getForeground()));
                            }

                            if (bar.getForegroundS() > 0) {
                                editor.putString("foregroundS", String.valueOf(bar.getForegroundS()));
                            }

                        }
                        editor.apply();
                        // The version is recorded only after the resource edits are applied, and
                        // res_update compares it with incoming versions to skip repeated
                        // downloads.
                        SharedPreferenceUtils.putString("PREF_RES_VER", version);
                    }
                }
            }
        });
    }

    public static MessageHandler copy_to_paste_board() {
        return new MessageHandler() {

            @Override
            public String execute() {
                super.execute();
                String data = (String) this.interactionData.getData();
                if (!TextUtils.isEmpty(data)) {
                    // Below API level 11 the older text ClipboardManager is used; from 11 up the
                    // content ClipboardManager receives a plain-text ClipData labelled
                    // "infoToCopy". Empty or null data copies nothing.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboardManager = (ClipboardManager) CorpConfig.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(data);
                    } else {
                        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) CorpConfig.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("infoToCopy", data);
                        clipboardManager.setPrimaryClip(clipData);
                    }
                }
                return null;
            }
        };
    }

    public static MessageHandler app_info() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();

                DeviceAppInfo deviceAppInfo = new DeviceAppInfo();
                deviceAppInfo.setOs_version(DeviceUtils.getReleaseVersion());
                // The app identifier is always sent as an empty string; the OS and app versions
                // come from DeviceUtils and the platform is fixed as "android".
                deviceAppInfo.setApp_identifier("");
                deviceAppInfo.setApp_version(DeviceUtils.getVersionName());
                deviceAppInfo.setPlatform("android");

                return finishHandler(ResponseStatusCode.Success, deviceAppInfo);
            }
        };
    }

    public static MessageHandler switch_language_context() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                // The payload is converted with toString, so the data must be non-null; an empty
                // language string answers Error without changing anything.
                String language = interactionData.getData().toString();

                if (TextUtils.isEmpty(language)) {
                    return finishHandler(ResponseStatusCode.Error, null);
                } else {
                    // After the language changes, a SwitchLanguageEvent is posted and the push
                    // token stored under "token" in NativeStorage is bound again.
                    DeviceUtils.shouldUpdateAppLanguage(language, false);
                    EventBus.getDefault().post(new SwitchLanguageEvent());
                    HttpApis.bindPushToken(NativeStorage.getValueFromStorage("token"));
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }

    public static MessageHandler res_update() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                // The payload is serialised back to JSON and read as a ResourceUpdateBean. A
                // forced update fetches whenever an api is given; otherwise it fetches only when
                // ver differs from the stored PREF_RES_VER.
                ResourceUpdateBean resourceUpdateBean = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), ResourceUpdateBean.class);
                if (resourceUpdateBean.isForce()) {
                    if(!TextUtils.isEmpty(resourceUpdateBean.getApi())) {
                        getCustomResource(resourceUpdateBean.getApi(), resourceUpdateBean.getVer());
                    }
                } else {
                    String ver = resourceUpdateBean.getVer();
                    String priVersion = SharedPreferenceUtils.getString("PREF_RES_VER","");
                    // ver must be non-null here. With stored "3" and incoming "3" nothing is
                    // fetched; incoming "4" triggers a fetch, which stores "4" once it succeeds.
                    if (!ver.equals(priVersion)) {
                        if(!TextUtils.isEmpty(resourceUpdateBean.getApi())) {
                            getCustomResource(resourceUpdateBean.getApi(), ver);
                        }
                    }
                }
                // Success is answered straight away, before the asynchronous fetch has finished or
                // even started its request.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler site_update() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler app_cache_size() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                String data = (String) interactionData.getData();
                // The three cache sizes are summed, and the requested unit decides the scaling:
                // "b" multiplies by 1024, "mb" divides by 1024 and "gb" divides by 1024 twice. Any
                // other unit, such as "kb", leaves the sum unchanged.
                double total = AppUtils.getH5CacheSize()+AppUtils.getFileCacheSize()+AppUtils.getImageCaheSize();
                // data must be a non-null String. The unit is matched after lowercasing and
                // trimming, so " MB " behaves like "mb".
                String unit = data.toLowerCase(Locale.getDefault()).trim();
                if (unit.equals("b")) {
                    total *= 1024;
                } else if (unit.equals("mb")) {
                    total = total / 1024;
                } else if (unit.equals("gb")) {
                    total = total / 1024 / 1024;
                }
                BigDecimal decimal = new BigDecimal(total);
                // The result is rounded half-up to two decimals; for example a sum of 3000
                // requested in "mb" gives 2.9296875, which is returned as 2.93.
                total = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                return finishHandler(ResponseStatusCode.Success, total);
            }
        };
    }

    public static MessageHandler app_clear_cache() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                // The clearing order below is what the code runs; only the WebView cache step is
                // posted to the UI thread, so it may run after Success has already been answered.
                super.execute();
                //clear H5 cache
                CorpContextHolder.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CorpBusinessNavigator.getInstance().clearWVCache();
                        AppUtils.deleteH5CacheFile();
                    }
                });
                //clear cache file
                try {
                    // Each directory deletion catches its IOException and only prints it, so a
                    // failed delete does not stop the later steps.
                    FileUtils.deleteDirectory(new File(CorpConfig.WEBRESOURCE_FILE_PATH));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // commit writes synchronously, so the site preferences are already empty when the
                // following steps run.
                SharedPrefUtils.getCompleteCorpSitesPref().edit().clear().commit();
                try {
                    FileUtils.deleteDirectory(new File(CorpConfig.CACHE_FOLDER));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //clear the version preferences of all corp sites
                try {
                    // Each key in the CORPSITES JSON maps to the name of a preference file:
                    // slashes become underscores and the entry's version is appended. For example,
                    // key "a/b" with version "3" gives "a_b_3".
                    if (!TextUtils.isEmpty(CorpConfig.CORPSITES)) {
                        JSONObject sites = new JSONObject(CorpConfig.CORPSITES);
                        Iterator<String> iterator = sites.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String prefName = key.replace("/", "_") + "_" + sites.getJSONObject(key).optString("version");
                            if (prefName.endsWith("/")) {
                                prefName = prefName.replace("/", "");
                            }
                            SharedPreferences preferences = SharedPreferenceUtils.getSharedPreferences(prefName);
                            if (preferences != null) {
                                preferences.edit().clear().commit();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed CORPSITES string stops the loop at the point of failure, but the
                    // steps after the catch still run.
                    e.printStackTrace();
                }
                //清空引导图
                SharedPrefUtils.saveGuideImages("");
                //清空设计图配置缓存
                SharedPrefUtils.getCustomResourcePref().edit().clear().commit();
                //清空LOCAL STORAGE
                CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit().clear().apply();
                //清空Session
                NativeStorage.sessions.clear();

                CorpLog.d("app_clear_cache", "done");
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler bind_device() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    // Null data answers Illegal. An empty token answers Success without binding,
                    // and a non-empty token is passed to bindPushToken.
                    return finishHandler(ResponseStatusCode.Illegal, null);
                } else {
                    String token = interactionData.getData().toString();
                    if (!TextUtils.isEmpty(token)) {
                        HttpApis.bindPushToken(token);
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }

    public static MessageHandler push_token() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();

                PushToken token = new PushToken();
                // The token comes from CorpConfig.PUSH_TOKEN as it stands at call time, together
                // with the package name as identifier and the device UUID.
                token.setToken(CorpConfig.PUSH_TOKEN);
                token.setIdentifier(CorpConfig.appContext.getPackageName());
                token.setPlatform("android");
                token.setUuid(DeviceUtils.getUUID());

                return finishHandler(ResponseStatusCode.Success, token);
            }
        };
    }

    public static MessageHandler device_info() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                JsonObject deviceInfo = new JsonObject();
                // Width and height come from the static Config screen values; the device id is the
                // same UUID that push_token reports.
                deviceInfo.addProperty("width", Config.ScreenWidth);
                deviceInfo.addProperty("height", Config.ScreenHeight);
                deviceInfo.addProperty("deviceId", DeviceUtils.getUUID());
                return finishHandler(ResponseStatusCode.Success, deviceInfo);
            }
        };
    }

    public static MessageHandler amap_location() {
        return new AMapLocationHandler();
    }

    public static MessageHandler geo_location() {
        return new GeoLocationHandler();
    }

    /**
     * console.log，通常用于调试
     */
    public static MessageHandler console_log() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                // data must be non-null because it goes through toString; an empty string is not
                // logged, but Success is still answered.
                String logStr = interactionData.getData().toString();
                if (!TextUtils.isEmpty(logStr)) {
                    CorpLog.d("DeviceApp.console_log", logStr);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }
}
