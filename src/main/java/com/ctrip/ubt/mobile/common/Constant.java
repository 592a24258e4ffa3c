/*
 * Holds the SDK's shared constants: configuration keys that DispatcherContext looks up through
 * ConfigService, file and database names, numeric codes for network types and processing steps,
 * metric and trace keys, message type names and time units in milliseconds. Most String fields are
 * lookup keys rather than values. The value behind each key comes from loaded configuration, and
 * the caller supplies a default when the key is absent. The Integer network codes are compared
 * against the int returned by NetworkUtil.getNetworkType, so their numbers carry meaning beyond
 * this file.
 */
package com.ctrip.ubt.mobile.common;

public class Constant {


    public final static String TAG = "UBTMobileAgent";
    /**
     * 系统版本号
     */
    public final static String UBT_VER = "3.0.17";
    public final static String SDK_OS = "Android";

    /**
     * These are key names, not values: each field holds the text under which its identifier is
     * stored.
     */
    public final static String UBT_UUID = "UBT_UUID";
    public final static String UBT_SID = "UBT_SID";
    public final static String UBT_PVID = "UBT_PVID";

    public final static String UBT_LAST_ACTIONTIME = "UBT_LAST_ACTIONTIME";
    public final static String UBT_MSQ_SEQ_NUM = "UBT_MSG_SEQ_NUM";
    /**
     * Config key for the per-install random number in 1..100.
     * DispatcherContext.getAndUpdateRandomValue reads it, genUBTRandom writes it, and the sampling
     * switches compare it against thresholds.
     */
    public final static String UBT_RANDOM = "UBT_RANDOM";

    public static final String windowName = "CTRIP_ANDROID_VIEW";
    /**
     * Evaluates to "//CTRIP_ANDROID_VIEW/PhoneWindow/DecorView", with the window name as the first
     * path segment.
     */
    public static final String prefixPath = "//" + windowName + "/PhoneWindow/DecorView";
    public static final String ubtAutoActionTagKey = "ubt_auto_action_tag_key";
    public static final String ubtAutoActionTagKeyRN = "react_test_id";

    /**
     * DispatcherContext compares these with == against an int, which unboxes the Integer, so the
     * comparison is by value. Codes other than WIFI, 4G and 3G (NONE, 2G, OTHER) all fall into the
     * last, slowest period branch there.
     */
    public static final Integer NET_TYPE_NONE = 0;
    public static final Integer NET_TYPE_2G = 1;
    public static final Integer NET_TYPE_3G = 2;
    public static final Integer NET_TYPE_4G = 3;
    public static final Integer NET_TYPE_OTHER = 4;
    public static final Integer NET_TYPE_WIFI = 5;

    /**
     * File names for separate sequence counters, one per message stream.
     */
    public final static String MSG_SEQ_NUM = "msg_sequence_num_file";
    public final static String BU_MSG_SEQ_NUM = "bu_msg_seq_num_file";
    public final static String BU_RT_SEQ_NUM = "bu_rt_seq_num_file";
    public final static String RM_MSG_SEQ_NUM = "rm_msg_seq_num_file";
    public final static String RM_RT_SEQ_NUM = "rm_rt_seq_num_file";
    public final static String HYB_SEQ_NUM = "hybrid_sequence_num_file";
    public final static String SID_SEQ_NUM = "sid_sequence_num_file";
    public final static String MON_SEQ_NUM = "monitor_sequence_num_file";

    /**
     * Keys read by getConfigPeriod for the config refresh interval per network type, in
     * milliseconds.
     */
    public final static String CONFIG_2G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_2G";
    public final static String CONFIG_3G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_3G";
    public final static String CONFIG_4G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_4G";
    public final static String CONFIG_WIFI_PERIOD = "CONFIG_UPDATEPERIOD_WIFI";
    public final static String CONFIG_TEST_CDN = "TEST_CDN";
    public final static String CONFIG_TEST_CDN_TIME = "TEST_CDN_TIME";

    public final static String DISPATCH_URL = "DISPATCH_URL";
    public final static String DISPATCH_URL_DEBUG = "DISPATCH_URL_DEBUG";

    /**
     * Dispatch interval keys: getDispathPeriod reads the WIFI, 4G and 3G ones and uses the 2G key
     * for every other network type.
     */
    public final static String DISPATCH_WIFI_PERIOD = "DISPATCH_PERIOD_WIFI";
    public final static String REALTIME_PERIOD = "DISPATCH_PERIOD_REALTIME";
    public final static String LOAD_MSG_COUNT = "DISPATCH_DEQUEUE_SIZE";

    /**
     * getMaxPackageCount reads this key with a default of 10.
     */
    public final static String MAX_PACKAGE_COUNT = "DISPATCH_MAX_PACKAGE";
    public final static String DISPATCH_3G_PERIOD = "DISPATCH_PERIOD_CELLULAR_3G";
    public final static String DISPATCH_2G_PERIOD = "DISPATCH_PERIOD_CELLULAR_2G";
    public final static String DISPATCH_4G_PERIOD = "DISPATCH_PERIOD_CELLULAR_4G";

    public final static String CONFIG_REV_KEY = "rev";
    public final static String CONFIG_VER_KEY = "ver";
    public final static String CONFIG_VER = "3.0";
    public final static String CONFIG_UPDATE = "CONFIG_UPDATE";
    public final static String MSG_COUNT_MAX_SIZE = "MSG_COUNT_MAXSIZE";
    public final static String CLOSE_TOPICID = "DISPATCH_EXCLUDE_TYPES";

    /**
     * Debug模式数据上传
     */
    public final static String Debug_Mode = "Debug_Mode";

    /**
     * db
     */
    public final static String DB_NAME = "UBT.db";
    public final static String DB_NAME_V2 = "UBTMSG.db";
    public final static int DB_VERSION = 1;
    public final static int DB_VERSION_V2 = 2;

    public final static Integer Init = 0;
    public final static Integer Load_Config = 1;
    public final static Integer Check_Net = 2;
    public final static Integer Load_Queue = 3;
    public final static Integer Send_Data = 4;
    public final static Integer Crash_Report = 5;

    public final static String Metric_Key_Error = "$.internal.error";
    public final static String Metric_Key_Error_Fatal = "$.internal.error.fatal";
    public final static String Metric_Key_Clean_DB = "$.storage.trim";
    public final static String Metric_Key_PVDuration = "fx.ubt.mobile.pv.duration";
    public final static String Metric_Key_AppANR = "fx.ubt.mobile.appanr";
    public final static String DEFAULT_ERROR = "$.error.default";
    public final static String SOCKET_ERROR = "$.error.socket";
    public final static String SQLITE_ERROR = "$.error.sqlite";

    public final static String Trace_Key_Ipv6 = "$app.ipv6";
    public final static String APP_LAUNCH_PV = "$app_launch";
    public final static String APP_CARRIER = "$app.user.carrier";


    /**
     * Threshold key read by switchTcpToHttp. HTTP is chosen when the stored random value in 1..100
     * exceeds it, so the default 0 always picks HTTP and 100 never does.
     */
    public final static String USE_TCP = "USE_TCP";
    public final static String TCP_HOST = "TCP_HOST";
    public final static String TCP_IP_LIST = "IP_LIST";
    public final static String TCP_IP_LIST_DEBUG = "IP_LIST_DEBUG";
    public final static String TCP_WEIGTH_IP_LIST = "WEIGTH_IP_LIST";
    public final static String TCP_HOST_IPV6 = "TCP_HOST_IPV6";

    public final static String DB_MAX_FILE_SIZE = "QUEUE_MAX_FILE_SIZE";
    public final static String DB_MAX_MSG_SIZE = "QUEUE_MAX_MESSAGE_SIZE";

    /**
     * for procedure upgrade
     */
    public final static String PROCEDURE_UPGRADE = "procedure_upgrade";
    public final static String PROCEDURE_UPGRADE_CONF = "PROCEDURE_UPGRADE";

    /**
     * Sampling thresholds read by switchActionTrack and switchANRTrack. Tracking is on when the
     * random value is at most the threshold. For example, 25 enables it for random values 1..25,
     * about a quarter of installs; the default 0 disables it.
     */
    public final static String T_ACT_TRACK = "T_ACT_TRACK";
    public final static String ANR_TRACK = "ANR_TRACK";

    public final static String DEBUG_MODE = "debug_mode";
    public final static String UBTDEBUG = "UBTDEBUG";
    public final static String UBT_FlAG = "UBT_FLAG";

    public final static String QUEUE_MAX_MESSAGES = "LOCALQUEUE_MAXMESSAGES";
    public final static String REALTIMESENDQUEUE_MAX_SIZE = "REALTIME_QUEUE_SIZE";
    public final static String DB_STORAGE_MAX_SIZE = "DB_MAXSIZE";

    public final static int MIN_IP_WEIGHT = 0;
    public final static int MAX_IP_WEIGHT = 2000;

    public final static String METRIC_VERSION = "3";
    public final static String TRACE_VERSION = "3";
    public final static String PAGEVIEW_VERSION = "2";
    public final static String MONITOR_VERSION = "1";
    public final static String HYBRID_VERSION = "1";
    public final static String MALFUNCTION_VERSION = "1";
    public final static String ACTION_VERSION = "3";

    public final static String ACTION_JS_URL = "ACTION_JS_URL";

    /**
     * for switch
     */
    public final static String TYPE_METRIC = "m_metric";
    /**
     * Message type names. DispatcherContext appends one after an underscore to MESSAGE_PRIORITY or
     * MESSAGE_TTL, e.g. MESSAGE_PRIORITY_m_trace, to look up a per-type setting before the general
     * one.
     */
    public final static String TYPE_TRACE = "m_trace";
    public final static String TYPE_ACTION = "m_action";
    public final static String TYPE_PAGEVIEW = "m_pv";
    public final static String TYPE_MONITOR = "m_monitor";
    public final static String TYPE_PRIVATE = "m_private";
    public final static String TYPE_HYBRID = "m_hybrid";
    public final static String TYPE_MALFUNCTION = "m_malfunction";

    public final static String MESSAGE_PRIOR = "MESSAGE_PRIORITY";
    public final static String MESSAGE_TTL = "MESSAGE_TTL";


    // disable
    public final static String DISABLED = "DISABLED";

    // time
    public final static int SECOND = 1000;
    /**
     * Durations in milliseconds. WEEK is 604,800,000, which still fits in an int (maximum about
     * 2.147 billion); getTTLByType uses it as the default TTL.
     */
    public final static int MINUTE = 60 * SECOND;
    public final static int HOUR = 60 * MINUTE;
    public final static int DAY = 24 * HOUR;
    public final static int WEEK = 7 * DAY;

    // thread
    public final static String NORMAL_PERIOD = "DISPATCH_PERIOD";
    // log
    public final static String ERROR_PREFIX = "Error occurred during ";

    /**
     * 4,000, against 2,000,000 for protobuf packs below.
     */
    public final static Integer PACK_MAX_SIZE = 4 * 1000;
    // protobuf
    public final static Integer PROTOBUF_PACK_MAX_SIZE = 2 * 1000 * 1000;

    public final static String SEND_TIMES = "retry_times";

    // PacketSender
    public final static String PACKET_MAX_LENGTH = "DISPATCH_PACKET_MAX_LENGTH";
    public final static String START_HYBRID_PAGE_VER = "1.0";


    /**
     * Config key whose value "1" turns the long-connection protocol on; any other value, or no
     * value, leaves it off.
     */
    public final static String TCP_LONGConn = "L_TCP";


    //当数据包过大的时候，其中一个特殊的key-value值
    public final static String LONG_MSG_WARN_KEY = "UBT_WARN";
    public final static String LONG_MSG_WARN_VALUE = "user data too long.";

    // config file
    public final static String SESSION_EXPIRE = "SESSION_EXPIRY";
    public final static String USER_MAX_LENGTH = "USER_MAX_LENGTH";

    public final static short DISPATCH_DEFAULT_MIN_PRIORITY = 1; //由高到低 从0-99，默认设为1，作为最低优先级
    public final static short DISPATCH_REALTIME_PRIORITY = 99; //由高到低 从0-99，

    public final static String EVENT_MAX_PER_SECOND = "EVENT_THRESHOLD_MAXPERSECOND";
    public final static String EVENT_MAX_REPEAT = "EVENT_THRESHOLD_MAXREPEAT";

}
