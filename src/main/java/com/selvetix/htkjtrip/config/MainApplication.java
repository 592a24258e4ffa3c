/*
 * Sets up the Android application process. On creation it publishes the application context to
 * shared holders, records a device identifier, registers for push messages and creates a
 * notification channel. Then, only in the main process, it initializes routing, environment flags,
 * activity tracking, crash handling, language, the cache folder, the shared HTTP client and
 * background image-loader setup. A lifecycle callback keeps an activity stack and a
 * started-activity counter; when the app returns to the foreground it pushes the network status
 * into the current web view. Every request through the shared client gets rebuilt headers and a
 * log entry.
 */
package com.selvetix.htkjtrip.config;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.http.CtripHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.Utils;
import com.selvetix.htkjtrip.model.exception.CrashExceptionHandler;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.model.http.HttpErrorLogInterceptor;
import com.selvetix.htkjtrip.model.http.extension.OkHttpCookieHandler;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.model.receiver.NetWorkReceiver;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.BadgeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yodoo.crec.android.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {
    public static final long TIMEOUT = 10 * 1000;

    private static final String TAG = "MainApplication";

    // 关闭 Android P 上的隐藏 API 警告弹窗
    private void closeAndroidPDialog() {
        // The first block only loads the PackageParser$Package constructor and makes it
        // accessible; any reflective failure is printed and does not stop startup.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Invoking the static currentActivityThread with a null receiver returns this
            // process's ActivityThread instance, which the field write below needs.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marking the warning as already shown on the live ActivityThread keeps the platform
            // from showing its hidden-API warning dialog.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can load during the rest of startup.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //2.对主工程Context引用

        CorpLog.e(TAG, "init sdks");
        // The steps before the process-name check run in every process of the app, so context
        // holders, the device number and push registration exist everywhere.
        CorpConfig.appContext = this;
        CorpContextHolder.setApplication(this);
        CorpContextHolder.setContext(this);
        CorpContextHolder.initMainHandler();
        // 设备唯一ID
        CorpConfig.GLOBAL_DEVICE_NO = AppUtils.getDeviceNO(this);
        CorpConfig.GLOBAL_DEVICE_NO_TYPE = AppUtils.getDeviceNOType();
        // Env.isDebug is read here, before setEnv runs, so the push debug flag uses whatever value
        // Env.isDebug held before this method changed it.
        initCloudChannel(this);
        createNotificationChannel();

        String processName;
        try {
            // If the process name cannot be read, the exception is printed and startup continues
            // with the full main-process initialization.
            processName = AppUtils.getProcessName(this, android.os.Process.myPid());
            // 避免同一个应用，每个进程重复调用一次init
            if (!TextUtils.isEmpty(processName) && !processName.equals(getPackageName())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //1.路由
        ARouter.init(this);
        setEnv();
        //4.全局的Activity压栈/出栈
        registerLifeCycle();
        //5.基础工具
        CrashExceptionHandler.getInstance().init(this);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder
                    builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        //初始化应用信息
        CorpEngine.getInstance();
        Config.SYSTEM_LANGUAGE = Utils.getSystemLanguage();
        // The current language starts out equal to the system language.
        Config.CURRENT_LANGUAGE = Config.SYSTEM_LANGUAGE;
        DeviceUtils.shouldUpdateAppLanguage(Config.SYSTEM_LANGUAGE, true);
        //初始化日志Session
        Config.LOG_SESSION = UUID.randomUUID().toString();
        File cacheFolder = getFilesDir();
        // CACHE_FOLDER is set only when the files directory exists; otherwise it keeps its earlier
        // value. The result of mkdir is ignored.
        if (cacheFolder != null && cacheFolder.exists()) {
            File cache = new File(cacheFolder.getAbsolutePath() + File.separator + "CTCache");
            if (!cache.exists()) cache.mkdir();
            CorpConfig.CACHE_FOLDER = cache.getAbsolutePath();
        }
        //7.网络请求客户端
        initHttpClient();

        //9.懒加载
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                lazyClassLoader();
            }
        });

        closeAndroidPDialog();
        // Clears the launcher badge count to 0 at startup.
        BadgeUtils.setHWBadge(0);
        CrashExceptionHandler.getInstance().uploadCrashLog();
        LeomaLogInfo.getInstance().sendTrace(LeomaLogInfo.Status.APPSTART, null);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel ID "1" is what notifications must use. Creating a channel that already
            // exists does not reset a user's changes to it.
            NotificationChannel mChannel = new NotificationChannel("1", name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern is a sequence of millisecond durations: the first value is the delay
            // before vibrating, and the rest alternate between on and off.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.setDebug(Env.isDebug);
        cloudPushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The push token is stored only on a successful registration; after a failure it
                // keeps its previous value and only a debug log line is written.
                CorpConfig.PUSH_TOKEN = cloudPushService.getDeviceId();
                Log.d(TAG, "init cloudchannel success" + " " + CorpConfig.PUSH_TOKEN);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void setEnv() {
        // Forces release settings on every start: debug off and logging limited to ERROR and
        // above.
        Env.isDebug = false;
        Env.LOG_LEVEL = Log.ERROR;
    }

    /**
     * 已启动的Activity计数，用来获取前后台切换状态
     */
    private int mCount;

    /**
     * Every created activity is pushed onto ActivityStack and removed when destroyed, so the stack
     * mirrors the live activities.
     */
    private void registerLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.Instance().push(activity);
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                // mCount is started minus stopped activities. If A is started (1), then B (2),
                // then A is stopped (1), no switch is reported, because B started before A
                // stopped.
                mCount++;
                // 如果mCount==1，说明是从后台到前台的切换
                if (mCount == 1) {
                    BadgeUtils.setHWBadge(0);
                    Log.e("MainApplication", "从后台到前台");
                    // The network status is sent only when the activity coming to the foreground
                    // is a WebViewActivity and the navigator's current fragment is a
                    // WebViewComponent.
                    if (activity instanceof WebViewActivity) {
                        try {
                            CorpBusinessNavigator navigator = CorpBusinessNavigator.getInstance();
                            if (navigator != null) {
                                android.support.v4.app.Fragment fragment = navigator.currentView();
                                if (fragment != null) {
                                    JSONObject data = new JSONObject();
                                    try {
                                        // If the put fails, the exception is printed and an empty
                                        // JSON object is still passed to the page.
                                        data.put("status", AppUtils.getNetWorkStatus());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (fragment instanceof WebViewComponent) {
                                        WebViewComponent webViewComponent = (WebViewComponent) fragment;
                                        // Calls the page's global NetWorkChange function with the
                                        // status object, for example
                                        // window.NetWorkChange({"status":...}).
                                        webViewComponent.executeJS("window.NetWorkChange(" + data.toString() + ")", null);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mCount--;
                // 如果mCount==0，说明是前台到后台的切换
                if (mCount == 0) {
                    CorpLog.e(TAG, "从前台到后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.Instance().remove(activity);
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only asks the runtime to collect garbage; it does not force a collection.
        System.gc();
    }

    private void initImageLoader() {
        Picasso.Builder Builder = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(OkGo.getInstance().getOkHttpClient()))
                .loggingEnabled(true);
        // Picasso allows its singleton to be set only once and before any use, so this must run
        // only once per process.
        Picasso.setSingletonInstance(Builder.build());
    }

    private void initHttpClient() {
        // newBuilder copies the shared client's configuration, so timeouts and other settings
        // carry over, while the interceptors and cookie jar added here apply only to the new
        // client.
        OkHttpClient client = CtripHTTPClient.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new HttpErrorLogInterceptor())
                .cookieJar(Build.VERSION.SDK_INT >= 21 ?
                        new OkHttpCookieHandler() :
                        new CookieJarImpl(new SPCookieStore(CorpConfig.appContext)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        CorpLog.e("okHttp", chain.request().url().toString());
                        Request.Builder builder = chain.request().newBuilder()
                                .headers(HttpApis.createHeaders(chain.request().url().toString()))
                                .addHeader("Accept", "*/*");
                        Request oldRequest = builder.build();
                        logNetWork(oldRequest);
                        return chain.proceed(oldRequest);
                    }
                }).build();
        // Installing the client in OkGo makes it the one used by OkGo requests and, through
        // initImageLoader, by Picasso downloads.
        OkGo.getInstance().init(this).setOkHttpClient(client);
    }

    private void lazyClassLoader() {
        // Registered from the background thread; the receiver stays registered for the life of the
        // application.
        registerReceiver(new NetWorkReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        initImageLoader();
    }

    private void logNetWork(Request oldRequest) {
        // Records only the request URL at message level under the NETWORK status; headers and body
        // are not logged.
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, oldRequest.url().toString(), null);
    }

}
