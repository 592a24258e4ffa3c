/*
 * Central logging helpers. buildLog assembles a LogInfo with prefixed tags, and uploadLog posts it
 * as JSON through the shared HTTP client. uploadLogAsyncly hands a log to the log queue, where
 * exception logs are written to shared preferences. The logX wrappers forward to CorpLog, but only
 * when the debug flag was set at class load, and CorpLog then applies its own threshold. A single
 * BOOL instance keeps shared-preference writes from different threads from overlapping.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.http.CtripHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class LogUtils {

    /**
     * These match the android.util.Log priority values, from VERBOSE 2 to ASSERT 7.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    private static final int DISABLE = 1024;
    private static final int LOGS_PER_REQUEST = 10;
    private static final String PREF_LOG_UPLOADED = "pref_log_uploaded";
    private static final String KEY_LOG_UPLOADED = "log_uploaded";
    private static final String KEY_LOG_NAME = "log_name";
    private static final String LOG_FILE_NAME = "ct.log";

    /**
     * Shared lock and flag for log2SharedPref; true means no write is in progress.
     */
    private static BOOL isLoggable = new BOOL(true);
    /**
     * Computed once, when the class is first loaded, from the context holder's cache directory, so
     * that holder must already have a context at that point.
     */
    public static final String LOG_PATH = CorpContextHolder.getContext().getCacheDir()
            + "/" + LOG_FILE_NAME;
    /**
     * Copied from Env once at class load; the wrappers below test only this copy.
     */
    private static boolean isDebuggable = Env.isDebug;
    private static volatile boolean isUploadFailed = false;
    private static final SharedPreferences pref_log_uploaded =
            SharedPreferenceUtils.getSharedPreferences(PREF_LOG_UPLOADED, Context.MODE_PRIVATE);

    /**
     * 构建日志信息对象。
     *
     * @param level 日志级别。
     * @param type  日志类型。
     * @param pgId  页面ID。
     * @param value 日志内容。
     * @return 日志信息对象。
     */
    public static LogInfo buildLog(LogInfo.Level level, LogInfo.Type type, String pgId, String value) {
        LogInfo logInfo = new LogInfo();
        // Stores the level as its numeric id string, for example INFO becomes "1", which uploadLog
        // later parses back to an int.
        logInfo.setLevel(level.toString());
        StringBuilder platformInfo = new StringBuilder();
        // Each tag is a short prefix, a bar and a value, such as P|Android or LT|Exception;
        // uploadLogSyncly relies on the LT| form to recognise exception logs.
        platformInfo.append("P|")
                .append("Android");
        logInfo.setTag_platform(platformInfo.toString());
        StringBuilder sessionInfo = new StringBuilder();
        sessionInfo.append("LS|")
                .append(Config.LOG_SESSION);
        logInfo.setTag_session(sessionInfo.toString());
        StringBuilder tag = new StringBuilder();
        tag.append("LT|")
                .append(type.toString());
        logInfo.setTag_type(tag.toString());
        StringBuilder device = new StringBuilder();
        device.append("U|")
                .append(DeviceUtils.getDevice());
        logInfo.setTag_device(device.toString());
        StringBuilder versionInfo = new StringBuilder();
        versionInfo.append("V|")
                .append(DeviceUtils.getVersionName());
        logInfo.setTag_v(versionInfo.toString());
        // The page id becomes the title, which is sent as title on upload and serialized by Gson
        // as PgId.
        logInfo.setTitle(pgId);
        logInfo.setValue(value);

        return logInfo;
    }

    /**
     * 将日志信息对象序列化后存储到Shared Preference中。
     *
     * @param logInfo 日志信息对象。
     */
    public static void log2SharedPref(LogInfo logInfo) {
        // Claims the writer slot. The first caller flips the flag to false and proceeds. A caller
        // that finds it false waits on the same monitor until notifyAll, and an interrupted waiter
        // returns without writing.
        synchronized (isLoggable) {
            if (!isLoggable.Val()) {
                try {
                    isLoggable.wait();
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                isLoggable.Val(false);
            }
        }
        // A null log writes an empty string; otherwise the whole object is stored as Gson JSON,
        // always under the same key.
        if (logInfo == null) {
            SharedPreferenceUtils.putString(KEY_LOG_NAME, "");
        } else {
            SharedPreferenceUtils.putString(KEY_LOG_NAME, new Gson().toJson(logInfo));
        }
        // Releases the slot and wakes every writer blocked in the wait above.
        synchronized (isLoggable) {
            isLoggable.Val(true);
            isLoggable.notifyAll();
        }
    }

    /**
     * 打印一条调试级别的消息。
     *
     * @param msg 消息内容。
     */
    public static void logD(String msg) {
        // Drops the message unless the debug flag is set; the result of CorpLog.d is discarded.
        if (isDebuggable) {
            CorpLog.d("", msg);
        }
    }

    /**
     * 打印一条调试级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     */
    public static void logD(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.d(tag, msg);
        }
    }

    /**
     * 打印一条调试级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     * @param tr  异常信息。
     */
    public static void logD(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.d(tag, msg, tr);
        }
    }

    /**
     * 打印一条调试级别的消息。
     *
     * @param tr 异常信息。
     */
    public static void logD(Throwable tr) {
        if (isDebuggable) {
            // Uses an empty tag and an empty message, so only the throwable's stack trace carries
            // information.
            CorpLog.d("", "", tr);
        }
    }

    /**
     * 打印一条错误级别的消息。
     *
     * @param msg 消息内容。
     */
    public static void logE(String msg) {
        if (isDebuggable) {
            CorpLog.e("", msg);
        }
    }

    /**
     * 打印一条错误级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     */
    public static void logE(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.e(tag, msg);
        }
    }

    /**
     * 打印一条错误级别的消息。
     *
     * @param tag 自定义标签。
     * @param tr  异常信息。
     */
    public static void logE(String tag, Throwable tr) {
        if (isDebuggable) {
            CorpLog.e(tag, "", tr);
        }
    }

    /**
     * 打印一条错误级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     * @param tr  异常信息。
     */
    public static void logE(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.e(tag, msg, tr);
        }
    }

    /**
     * 打印一条错误级别的消息。
     *
     * @param tr 异常信息。
     */
    public static void logE(Throwable tr) {
        if (isDebuggable) {
            CorpLog.e("", "", tr);
        }
    }

    /**
     * 打印一条信息级别的消息。
     *
     * @param msg 消息内容。
     */
    public static void logI(String msg) {
        if (isDebuggable) {
            CorpLog.i("", msg);
        }
    }

    /**
     * 打印一条信息级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     */
    public static void logI(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.i(tag, msg);
        }
    }

    /**
     * 打印一条信息级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     * @param tr  异常信息。
     */
    public static void logI(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.i(tag, msg, tr);
        }
    }

    /**
     * 打印一条信息级别的消息。
     *
     * @param tr 异常信息。
     */
    public static void logI(Throwable tr) {
        if (isDebuggable) {
            CorpLog.i("", "", tr);
        }
    }

    /**
     * 打印一条详细级别的消息。
     *
     * @param msg 消息内容。
     */
    public static void logV(String msg) {
        if (isDebuggable) {
            CorpLog.v("", msg);
        }
    }

    /**
     * 打印一条详细级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     */
    public static void logV(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.v(tag, msg);
        }
    }

    /**
     * 打印一条详细级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     * @param tr  异常信息。
     */
    public static void logV(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.v(tag, msg, tr);
        }
    }

    /**
     * 打印一条详细级别的消息。
     *
     * @param tr 异常信息。
     */
    public static void logV(Throwable tr) {
        if (isDebuggable) {
            CorpLog.v("", "", tr);
        }
    }

    /**
     * 打印一条警告级别的消息。
     *
     * @param msg 消息内容。
     */
    public static void logW(String msg) {
        if (isDebuggable) {
            CorpLog.w("", msg);
        }
    }

    /**
     * 打印一条警告级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     */
    public static void logW(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.w(tag, msg);
        }
    }

    /**
     * 打印一条警告级别的消息。
     *
     * @param tag 自定义标签。
     * @param msg 消息内容。
     * @param tr  异常信息。
     */
    public static void logW(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.w(tag, msg, tr);
        }
    }

    /**
     * 打印一条警告级别的消息。
     *
     * @param tr 异常信息。
     */
    public static void logW(Throwable tr) {
        if (isDebuggable) {
            CorpLog.w("", "", tr);
        }
    }

    /**
     * 调用服务器API上传日志。
     *
     * @param logInfo  日志信息对象。
     * @param callBack 上传日志的回调。
     */
    public static void uploadLog(LogInfo logInfo, HttpClientCallBack callBack) {
        // Builds the JSON body with the fields level, tags, title and value. A JSONException is
        // printed, and the body is still sent with whatever fields were set before it.
        JSONObject data = new JSONObject();
        try {
            // The level must be a numeric string, as buildLog sets it; a null or non-numeric level
            // throws NumberFormatException, which the catch below does not handle.
            data.put("level", Integer.parseInt(logInfo.getLevel()));
            data.put("tags", logInfo.toString());
            data.put("title", logInfo.getTitle());
            data.put("value", logInfo.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                data.toString());
        // Creates the Retrofit service proxy on every call and passes the call and callBack to the
        // shared client, which runs the request asynchronously.
        Call<ResponseBody> call = CtripHTTPClient.getInstance().getRetrofit()
                .create(LogService.class).uploadLog(body);
        CtripHTTPClient.getInstance().asyncRequestCommonResp(call, callBack);
    }

    /**
     * 在日志队列中异步处理日志信息。
     *
     * @param logInfo 日志信息对象。
     */
    public static void uploadLogAsyncly(final LogInfo logInfo) {
        // Returns at once; the work runs later on the dispatcher's log queue.
        CorpTaskDispatcher.runLogQueue(new Runnable() {
            @Override
            public void run() {
                uploadLogSyncly(logInfo);
            }
        });
    }

    /**
     * 同步处理日志信息，异常类型的日志存入Shared Preference。
     *
     * @param logInfo 日志信息对象。
     */
    public static void uploadLogSyncly(LogInfo logInfo) {
        // Only logs whose type tag equals LT|Exception are persisted, and Message logs are ignored
        // here. A null type tag throws.
        if (logInfo.getTag_type().equals("LT|" + LogInfo.Type.EXCEPTION.toString())) {
            log2SharedPref(logInfo);
        }
    }
}
