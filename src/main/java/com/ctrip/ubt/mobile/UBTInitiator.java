/*
 * Boots the tracking SDK once per process through a holder-class singleton. initializeUBT stores
 * the environment, looks up two view-tag resource ids and picks the dispatch and config addresses
 * for that environment. It then starts config loading, crash handling and the v2 senders, in that
 * order, and logs any failure instead of throwing it to the host app. The debug mode is kept both
 * in the dispatcher config and in a local log flag.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.service.CrashHandler;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.upload.Sender;

public class UBTInitiator {
    private long connectErrTime = 0;
    private Environment environment;
    private int ubtActionTagKeyId = 0;
    private int ubtActionTagKeyIdRN = 0;
    private String defaultDispatchURL;
    private boolean needDebugLog = false;
    private Sender realtimeSender;
    private Sender normalSender;

    private UBTInitiator() {
    }

    public static UBTInitiator getInstance() {
        return InstanceEnum.instance;
    }

    //更新配置地址
    private String getConfigUpdateURL(Environment env) {
        String updateURL;
        // PRD gets its own address; UAT and every other environment fall through to the same UAT
        // address.
        switch (env) {
            case PRD:
                updateURL = "https://m.config.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
                break;
            case UAT:
                updateURL = "http://gateway.uat.config.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
                break;
            default:
                updateURL = "http://gateway.uat.config.example/restapi/soa2/10290/GetConfigData.json?category=ubt-android";
        }
        return updateURL;
    }

    private void initDefaultDispatchURL(Environment env) {
        // Only PRD uses the production collector; any other environment is sent to the UAT
        // collector.
        if (env == Environment.PRD) {
            defaultDispatchURL = "http://s.collector.example/bf.gif";
        } else {
            defaultDispatchURL = "http://s.uat.collector.example/bf.gif";
        }
    }



    /**
     * One sender per priority is created and handed to the shared thread pool; the fields keep
     * them so closeSendersSocket can reach them later.
     */
    private void initV2Sender() {
        realtimeSender = new Sender(UBTPriorityType.REALTIME);
        normalSender = new Sender(UBTPriorityType.NORMAL);
        UBTThreadPool.execute(realtimeSender, true);
        UBTThreadPool.execute(normalSender, true);
    }

    private void initv2(boolean useLocalDBStore) {
        // The local database check is queued only when local storage is requested, and it goes to
        // the thread pool rather than running on the caller's thread.
        if (useLocalDBStore) {
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.checkLocalDBForAppBoot();
                }
            });
        }
        initV2Sender();
    }

    public void closeSendersSocket() {
        if (null != realtimeSender) {
            realtimeSender.reconnectSocket();
        }
        if (null != normalSender) {
            normalSender.reconnectSocket();
        }
    }

    public long getConnectErrTime() {
        return connectErrTime;
    }

    public String getDefaultDispatchURL() {
        return defaultDispatchURL;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean getNeedDebugLog() {
        return needDebugLog;
    }

    public int getUBTActionTagKeyId() {
        return ubtActionTagKeyId;
    }

    public int getUBTActionTagKeyIdRN() {
        return ubtActionTagKeyIdRN;
    }

    public boolean getUBTDebugMode() {
        return DispatcherContext.getInstance().getConfigInt("UBTDEBUG", 0) == 1;
    }

    public void initializeUBT(Context context, boolean flag, Environment env) {
        try {
            environment = env;

            // getIdentifier yields 0 for a missing resource, and the tracker treats a 0 id as no
            // custom label; a null context leaves both ids at 0.
            if (null != context) {
                this.ubtActionTagKeyId = context.getResources().getIdentifier("ubt_auto_action_tag_key", "id", context.getPackageName());
                this.ubtActionTagKeyIdRN = context.getResources().getIdentifier("react_test_id", "id", context.getPackageName());
            }

            initDefaultDispatchURL(env);

            // The "CONFIG_URL" setting in ubt_settings, when present, points the config download elsewhere.
            DispatcherContext.getInstance().initContextAndConfigURL(context, ConfigService.getSettings(context, "CONFIG_URL", getConfigUpdateURL(env)));

            // Loading starts only after the previous call has set the context and config address.
            DispatcherContext.getInstance().startLoadConfig();

            CrashHandler.getInstance().init(context);

            initv2(flag);

        } catch (Throwable t) {
            // A failure ends initialization at that step, so later steps, such as creating the
            // senders, do not run.
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    public void setConnectErrTime(long l) {
        connectErrTime = l;
    }

    public void setNeedDebugLog(boolean flag) {
        needDebugLog = flag;
    }

    public void setUBTDebugMode(boolean isDebugModel) {
        // Storing "1" or "0" lets getUBTDebugMode read it back, since it compares against 1 with a
        // default of 0; the local log flag is set to match.
        DispatcherContext.getInstance().updateConfig("UBTDEBUG", isDebugModel ? "1" : "0");
        setNeedDebugLog(isDebugModel);
    }

    private static class InstanceEnum {
        private static final UBTInitiator instance = new UBTInitiator();

        private InstanceEnum() {

        }
    }
}
