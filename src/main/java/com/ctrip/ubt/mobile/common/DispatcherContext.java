/*
 * Process-wide singleton that holds the application Context and a ConfigService, and answers the
 * dispatcher's questions from loaded configuration: dispatch and refresh periods by network type,
 * sampling switches, and per-type priority and TTL. initContextAndConfigURL must run first; until
 * then every config getter returns the caller's default and getAllConfig returns null. The
 * sampling switches share one random number in 1..100 kept in config, so an install stays in the
 * same bucket across calls until that stored value changes.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.location.Location;

import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.Map;
import java.util.Random;

public class DispatcherContext {

    private Context context = null;
    private ConfigService config;
    private static DispatcherContext instance = null;

    private DispatcherContext() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * threads from both creating one.
     */
    public static DispatcherContext getInstance() {
        if (instance == null) {
            synchronized (DispatcherContext.class) {
                if (instance == null) {
                    instance = new DispatcherContext();
                }
            }
        }
        return instance;
    }

    // 初始化存在时序问题，调用方可据此判断context是否已就绪
    public boolean contextInitHasComplete(){
        if(context!=null){
            return true;
        }
        return false;
    }

    /**
     * Only the first call takes effect; later calls keep the earlier context and URL. Keeping the
     * application context rather than con means a passed-in Activity is not retained. con must be
     * non-null on that first call.
     */
    public void initContextAndConfigURL(Context con, String url) {
        if (context == null) {
            synchronized (DispatcherContext.class) {
                if (context == null) {
                    this.context = con.getApplicationContext();
                    config = new ConfigService(context, url);
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public String getNetworkName() {
        return NetworkUtil.getNetworkName(context);
    }

    public Location getGPSLocation() {
        return SystemUtil.getGPSLocation(context);
    }

    public void startLoadConfig() {
        if (null != config) {
            config.startLoadConfig();
        }
    }

    public String getConfigString(String key, String defaultkey) {
        if (null != config) {
            return config.getStringProperty(key, defaultkey);
        }
        return defaultkey;
    }

    public void updataPvid(String pvid, String tag) {
        if (null != config) {
            config.apply(pvid, tag);
        }
    }

    public int getConfigInt(String key, int defaultvalue) {
        if (null != config) {
            return config.getIntProperty(key, defaultvalue);
        }
        return defaultvalue;
    }

    public long getConfigLong(String key, long defaultvalue) {
        if (null != config) {
            return config.getLongProperty(key, defaultvalue);
        }
        return defaultvalue;
    }

    /**
     * The int from config is cast to short, so values outside -32768..32767 wrap; for example,
     * 40000 becomes -25536.
     */
    public short getConfigShort(String key, short defaultvalue) {
        if (null != config) {
            return (short) config.getIntProperty(key, defaultvalue);
        }
        return defaultvalue;
    }

    public int getMaxPackageCount() {
        return getConfigInt(Constant.MAX_PACKAGE_COUNT, 10);
    }

    public Map getAllConfig() {
        if (null != config) {
            return config.getAllConfig();
        }
        return null;
    }

    public void updateConfig(String key, String value) {
        if (null != config) {
            config.commit(key, value);
        }
    }

    public void updateConfig(Map<String, String> autoCommitConfig) {
        if (null != config) {
            config.commit(autoCommitConfig);
        }
    }

    /**
     * Example: on 4G with DISPATCH_PERIOD_CELLULAR_4G unset, the period is 20000 ms. A configured
     * value of 0 or below is replaced by 30000. The initial 30000 is always overwritten by one of
     * the branches.
     */
    public int getDispathPeriod() {
        int period = 30000;
        int type = NetworkUtil.getNetworkType(context);
        if (type == Constant.NET_TYPE_WIFI) {
            period = getConfigInt(Constant.DISPATCH_WIFI_PERIOD, 15000);
        } else if (type == Constant.NET_TYPE_4G) {
            period = getConfigInt(Constant.DISPATCH_4G_PERIOD, 20000);
        } else if (type == Constant.NET_TYPE_3G) {
            period = getConfigInt(Constant.DISPATCH_3G_PERIOD, 30000);
        } else {
            period = getConfigInt(Constant.DISPATCH_2G_PERIOD, 60000);
        }
        if (period <= 0) {
            period = 30000;
        }
        return period;
    }

    /**
     * Wi-Fi, 4G and 3G default to one hour, and other networks to six hours. A non-positive
     * configured value falls back to six minutes (360000 ms), not to those defaults.
     */
    public int getConfigPeriod() {
        int period = 60 * 60 * 1000;
        int type = NetworkUtil.getNetworkType(context);
        if (type == Constant.NET_TYPE_WIFI) {
            period = getConfigInt(Constant.CONFIG_WIFI_PERIOD, 60 * 60 * 1000);
        } else if (type == Constant.NET_TYPE_4G) {
            period = getConfigInt(Constant.CONFIG_4G_PERIOD, 60 * 60 * 1000);
        } else if (type == Constant.NET_TYPE_3G) {
            period = getConfigInt(Constant.CONFIG_3G_PERIOD, 60 * 60 * 1000);
        } else {
            period = getConfigInt(Constant.CONFIG_2G_PERIOD, 60 * 60 * 6 * 1000);
        }
        if (period <= 0) {
            // 6min    1000*60*6  ;
            period = 1000 * 60 * 6;
        }
        return period;
    }

    /**
     * A stored value outside 1..100, including the missing-key default 0, triggers genUBTRandom.
     * That call persists the new value, so later calls return the same number.
     */
    public int getAndUpdateRandomValue() {

        int random = getConfigInt(Constant.UBT_RANDOM, 0);
        // 不在1-100范围内时重新生成随机数
        if (random > 100 || random <= 0) {
            random = genUBTRandom();
        }
        return random;

    }

    public int genUBTRandom() {

        // nextInt(100) yields 0..99, so random is 1..100.
        int random = new Random().nextInt(100) + 1;
        updateConfig(Constant.UBT_RANDOM, String.valueOf(random));

        return random;
    }

    // useTCPLongConnection, true表示支持长连接协议, false表示不支持.
    public boolean useTCPLongConnection() {
        String longConnFlag = getConfigString(Constant.TCP_LONGConn, "0");
        return longConnFlag.equals("1") ? true : false;
    }

    // addEventDisabled, true表示该用户已禁止上传ubt, false表示未禁止
    public boolean addEventDisabled() {
        String disable = getConfigString(Constant.DISABLED, "0");
        return disable.equals("1") ? true : false;
    }

    // 根据配置字段动态控制是否由tcp切换为http
    public boolean switchTcpToHttp() {
        // Example: USE_TCP 30 with random 45 gives true, a switch to HTTP. USE_TCP 100 keeps every
        // install on TCP, and the default 0 switches all of them.
        int useTcpThreshold = getConfigInt(Constant.USE_TCP, 0);
        int useHttpThreshold = getAndUpdateRandomValue();
        return useHttpThreshold > useTcpThreshold;

    }

    /**
     * True when the random value is at most the threshold: 0 disables tracking for all installs
     * and 100 enables it for all.
     */
    public boolean switchActionTrack() {
        int switchThreshold = getConfigInt(Constant.T_ACT_TRACK, 0);
        int randomThreshold = getAndUpdateRandomValue();
        return (randomThreshold <= switchThreshold) ? true : false;
    }


    public boolean switchANRTrack() {
        int switchThreshold = getConfigInt(Constant.ANR_TRACK, 0);
        int randomThreshold = getAndUpdateRandomValue();
        return (randomThreshold <= switchThreshold) ? true : false;

    }


    /**
     * for message's priority and ttl according to type
     *
     * @param type
     * @return
     */
    public short getPriorByType(String type) {
        // Looks up e.g. MESSAGE_PRIORITY_m_trace first; a non-positive result falls back to the
        // general MESSAGE_PRIORITY key, and both default to 4.
        short result;
        result = (short) getConfigShort(Constant.MESSAGE_PRIOR + "_" + type, (short)4);
        if(result<=0){
            result = (short) getConfigShort(Constant.MESSAGE_PRIOR, (short)4);
        }
        return result;
    }

    /**
     * Same two-step lookup, with the caller's default used for both keys.
     */
    public short getPriorByType(String type,short priority) {
        short result;
        result = (short) getConfigShort(Constant.MESSAGE_PRIOR + "_" + type, priority);
        if(result<=0){
            result = (short) getConfigShort(Constant.MESSAGE_PRIOR, priority);
        }
        return result;
    }

    /**
     * Per-type TTL in ms, e.g. MESSAGE_TTL_m_pv, then the general MESSAGE_TTL, defaulting to one
     * week (604,800,000).
     */
    public long getTTLByType(String type) {
        long result;
        result = getConfigLong(Constant.MESSAGE_TTL + "_" + type, Constant.WEEK);
        if(result<=0l){
            result = getConfigLong(Constant.MESSAGE_TTL, Constant.WEEK);
        }
        return result;
    }
}
