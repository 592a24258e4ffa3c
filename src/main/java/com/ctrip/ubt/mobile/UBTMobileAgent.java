/*
 * Turns tracking calls from native screens, hybrid pages and "crn" pages into protobuf SubPack
 * messages and queues them on the Collector. Calls include page views, user actions, traces,
 * metrics, monitors, malfunctions and JS-SDK log records. A single instance holds the shared
 * state: the latest page view per source, the running pvid counter, the previous page code, and a
 * Common builder stamped onto every pack. init must run first; it sets the vid and app id, builds
 * the Common builder and registers a network receiver. Every public entry validates its input and
 * calls checkEvent for rate limiting. It then builds a typed record and sends it through
 * addPackProtobuf, which adds the common data, sets the expiry time and enqueues the message.
 * Traces tagged with a page identity can wait in a small cache until a page view with that
 * identity starts.
 */
package com.ctrip.ubt.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.DeltaMetricModel;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.PvIdentifyModel;
import com.ctrip.ubt.mobile.common.UBTCacheLRU;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.metric.ANRMetric;
import com.ctrip.ubt.mobile.metric.CDNCheck;
import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobile.util.UUIDUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.upload.IPManager;
import com.ctrip.ubt.mobilev2.upload.SendDataUtils;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state lives in instance fields of the one object returned by getInstance, so every caller
 * reads and changes the same counters, page slots and Common builder.
 */
public class UBTMobileAgent implements UBTAgent {
    private String appID;
    private String clientCode;
    private Environment currentEnv;
    /**
     * Set once by the first init. It gates page-view generation, startup tasks, session
     * persistence in appTerminated, and whether getPrevPageViewID reads memory or the stored
     * config.
     */
    private volatile boolean runInMainProcess;
    /**
     * Assigned in init from UUIDUtil.generateAndSaveUUID. It is copied into the Common builder,
     * the current-page map and each hybrid common array, so it must be set before
     * initBaseParameter builds the Common builder.
     */
    public String vid = "";
    /**
     * Loaded from the "UBT_LAST_ACTIONTIME" config in initBaseParameter and passed to
     * LoadTimeMetric. updateSessionInfo writes it back when the app terminates.
     */
    public volatile long lastActionTime;
    /**
     * Registered in init for connectivity broadcasts and unregistered in appTerminated in the main
     * process. It rebuilds the Common builder only when the network type or proxy actually
     * changes.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        // Both cached values start empty, so the first broadcast that reports a non-empty network
        // type or proxy writes it into meta and the builder.
        private String saveAccess = "";
        private String saveProxy = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String currentAccess = SystemInfoMetric.getNetType(context);
                // The meta map and the builder are updated together. Otherwise a later
                // makeCommonBuilder, which rebuilds the agent list from meta, would bring back the
                // old value.
                if (!saveAccess.equals(currentAccess)) {
                    meta.put("access", currentAccess);
                    // The update helpers return a new builder built from a snapshot, so the field
                    // must be reassigned for the change to reach later packs.
                    glcommonBuilder = updateCommonBuilderNetwork(glcommonBuilder, currentAccess);
                    saveAccess = currentAccess;
                }
                String currentProxy = SystemInfoMetric.getProxy(context);
                if (!saveProxy.equals(currentProxy)) {
                    meta.put("proxy", currentProxy);
                    glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "proxy", currentProxy);
                    saveProxy = currentProxy;
                }
                LogCatUtil.i(TAGName, "networkChangeReceiver on receive, network change to:" + currentAccess + ";proxy change to:" + currentProxy);
            } catch (Throwable e) {
                LogCatUtil.e(TAGName, e.getMessage(), e);
            }
        }
    };
    /**
     * Page code of the page started most recently. It becomes the prevpage of the next page view,
     * and it is the page used by events when no page view exists yet for their source.
     */
    private volatile String prevPageID = "undefine";
    /**
     * Running pvid counter. It is incremented for each native page view, each hybrid "uinfo"
     * record and each startHybridPage call. initBaseParameter replaces it with the stored
     * "UBT_PVID" value, so numbering continues across launches.
     */
    private AtomicInteger prevPageViewID = new AtomicInteger(-1);
    /**
     * Together with maxRepeatStat this counts consecutive events of the same type for the repeat
     * limit in checkEvent; the type comparison ignores case.
     */
    private volatile String prevEventType = "";
    /**
     * Length of the current run of same-type events. It is reset to 1 when the type changes and
     * again at each new second.
     */
    private AtomicLong maxRepeatStat = new AtomicLong(0);
    /**
     * Number of events counted in the second held by currentStatSecond. It is reset to 0 when a
     * later second starts.
     */
    private AtomicLong maxPerSecondStat = new AtomicLong(0);
    /**
     * Epoch seconds (milliseconds divided by 1000) of the window that the per-second counter
     * belongs to.
     */
    private long currentStatSecond = System.currentTimeMillis() / 1000;
    /**
     * Global variables merged by setGlobalVars. They are sent as the custvars of the Common block,
     * and the "UID" entry is read for the debug data.
     */
    private Map<String, Object> envMap = new HashMap<String, Object>();
    /**
     * Device and network details from SystemInfoMetric, plus access, proxy and mac values added
     * later. makeCommonAgent turns this map into the agent list of the Common block.
     */
    private Map<String, String> meta = new HashMap<String, String>();
    /**
     * Flips to true on the first init, so the full setup runs only once. Later init calls only
     * replace the client code.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    // JS页面是否为H5
    private AtomicBoolean isHybridPageView = new AtomicBoolean(false);
    // JS页面是否为React
    private AtomicBoolean isReactPageView = new AtomicBoolean(false);

    /**
     * Holds page-view packs that have been sent. Only pageViewSend pushes; sendPVDurationMetric
     * pops the top pack to measure how long that page stayed current.
     */
    private Stack<com.ctrip.ubt.protobuf.Package.SubPack> pvUBTDataHolder = new Stack<com.ctrip.ubt.protobuf.Package.SubPack>();
    private static final String TAGName = "UBTMobileAgent";
    /**
     * Attributes gathered by appendCurrentPVAttributes. They are merged into the tags of the next
     * page-duration metric and then cleared.
     */
    private Map<String, Object> preAttrMap = new HashMap<String, Object>();
    // JS页面和Native页面的同步
    private UBTCacheLRU<String, String> hybridPvMapping = new UBTCacheLRU<String, String>(5, 5);

    // PV页面标识
    private AtomicInteger pvIdentify = new AtomicInteger(0);
    /**
     * Maps a PVSpecify identity to the page-view builder started with it, so trace calls carrying
     * the same identity can take that page and pvid.
     */
    private UBTCacheLRU<String, PageView.Builder> pvIdentityPvMapping = new UBTCacheLRU<String, PageView.Builder>(5, 5);
    /**
     * Traces whose PVSpecify identity has no page view yet. trace keeps at most 10. Entries are
     * sent when their page starts, once older than 5000 ms, when the list overflows, or when the
     * app terminates.
     */
    private List<PvIdentifyModel> pvTraceCacheList = new ArrayList<PvIdentifyModel>(10);

    // protobuf 相关成员变量
    private Common.Builder glcommonBuilder = new Common.Builder();
    /**
     * The most recent page view for each source. Events choose a slot from their "log_from" value:
     * "hybrid" picks hybridPv, "crn" picks reactPv, and any other value, including a missing one,
     * picks nativePv.
     */
    private PageView nativePv = null;
    private PageView hybridPv = null;
    private PageView reactPv = null;
    /**
     * JSON of the current page's attributes, returned as "info" by getCurrentPage. genPVBuilder
     * sets it for native pages and a "uinfo" record sets it for JS pages.
     */
    private String pvAttrMapJson = "";

    // 是否关闭ubt的限流控制
    private boolean closeUBTLimit = false;

    /**
     * Only the nested holder class creates an instance, and it does so the first time getInstance
     * touches it.
     */
    private UBTMobileAgent() {

    }

    /**
     * Adds to meta without clearing it, so existing keys are overwritten and other keys stay.
     */
    private void addMeta(Context context) {
        meta.putAll(SystemInfoMetric.getSystemInfo(context));
    }

    /**
     * Builds and queues one metric record; callers handle checkEvent, and sendMonitorMetric
     * reaches here without it, so data-loss metrics are not rate-limited. Tags that are empty or
     * lack any of sid, pvid, page and vid take the page-bound path. The record is then tied to the
     * page view of the "log_from" source. When all four tags are present, the values come from the
     * tags themselves.
     */
    private void addMetricEvent(String metricName, double deltaValue, Map<String, String> tags) {
        // The configured priority for "m_metric" is used, with 3 when none is configured.
        short priorType = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3);
        long timeStamp = System.currentTimeMillis();// 时间戳
        if (isNativeDeltaMetric(tags)) {
            // 客户端指标、老的指标
            PageView currentPV = null;
            // A null or empty tag map cannot be indexed, so it goes straight to the native slot.
            if (tags == null || tags.isEmpty()) {
                currentPV = nativePv;
            } else {
                // String.valueOf turns a missing "log_from" into the text "null", which falls to
                // the default branch.
                switch (String.valueOf(tags.get("log_from"))) {
                    case "hybrid":
                        currentPV = hybridPv;
                        break;
                    case "crn":
                        currentPV = reactPv;
                        break;
                    default:
                        currentPV = nativePv;
                        break;
                }
            }

            long pvid = 0;
            String page = "";
            UserMetric userMetric = null;
            // A page view for the source exists, so its pvid and page are used. Otherwise the
            // stored "UBT_PVID" and the last page code are used.
            if (currentPV != null) {
                pvid = currentPV.pvid;
                page = currentPV.page;
                userMetric = genMetricBodyData(pvid, page, metricName, deltaValue, tags);
            } else {
                // -1 means no stored value. For example, with no stored value and a counter of 7
                // the metric gets pvid 7 and page prevPageID.
                long ubtPvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = ubtPvid == -1 ? prevPageViewID.get() : ubtPvid;
                userMetric = genMetricBodyData(pvid, prevPageID, metricName, deltaValue, tags);
            }
            // The record is rebuilt through a builder so both paths produce a metric list the same
            // way. The page-bound path sets no sid.
            UserMetric userMetric1 = new UserMetric.Builder(userMetric).build();
            List<UserMetric> metricList = new ArrayList<UserMetric>();
            metricList.add(userMetric1);
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().metric(metricList).build();
            Message deltaMetricMessage = new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priorType, timeStamp, subPack);
            addPackProtobuf(deltaMetricMessage, true);
        } else {
            // 独立指标
            int pvid = TextUtils.isEmpty(tags.get("pvid")) ? -1 : Integer.parseInt(tags.get("pvid"));
            // Empty tag values fall back to -1 or "-1". This path is reached only when all four
            // tags are non-empty, and a pvid or sid that is not an integer throws
            // NumberFormatException to the caller's catch.
            String page = TextUtils.isEmpty(tags.get("page")) ? "-1" : tags.get("page");
            String vid = TextUtils.isEmpty(tags.get("vid")) ? "-1" : tags.get("vid");
            int sid = TextUtils.isEmpty(tags.get("sid")) ? -1 : Integer.parseInt(tags.get("sid"));
            UserMetric userMetric = genMetricBodyData(pvid, page, metricName, deltaValue, tags);
            // Only this path sets sid on the metric, taken from the "sid" tag.
            UserMetric userMetric1 = new UserMetric.Builder(userMetric).sid((long) sid).build();
            List<UserMetric> metricList = new ArrayList<UserMetric>();
            metricList.add(userMetric1);
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().metric(metricList).build();
            Message deltaMetricMessage = new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priorType, timeStamp, subPack);
            // The tag vid goes to fillCommonDataToProtobuf, which writes it only while the shared
            // builder has no vid yet.
            addPackProtobuf(deltaMetricMessage, false, vid);
        }
    }

    /**
     * Every typed record passes through here: the shared Common block is attached first and then
     * the message is queued.
     */
    private void addPackProtobuf(Message message, boolean isNativeTag) {
        com.ctrip.ubt.protobuf.Package.SubPack fillCommonPack = fillCommonDataToProtobuf(message.getSubPack(), isNativeTag, vid);
        message.setSubPack(fillCommonPack);
        addToProtobufSend(message, false);
    }

    /**
     * Same as the overload above, but the caller supplies the vid passed to
     * fillCommonDataToProtobuf.
     */
    private void addPackProtobuf(Message message, boolean isNativeTag, String vid) {
        com.ctrip.ubt.protobuf.Package.SubPack fillCommonPack = fillCommonDataToProtobuf(message.getSubPack(), isNativeTag, vid);
        message.setSubPack(fillCommonPack);
        addToProtobufSend(message, false);
    }

    /**
     * Expiry equals the configured TTL for the message type plus the time the message was offered.
     * For example, a TTL of 60000 and an offer time of T gives expiry T+60000.
     */
    private void addToProtobufSend(Message message, boolean fromHybrid) {
        message.setExpireTime(DispatcherContext.getInstance().getTTLByType(message.getType()) + message.getOfferTime());
        Collector.getInstance().enqueue(message);
    }

    /**
     * Rate limiter shared by all event types. It rejects events while the SDK context is not
     * initialized or has been disabled. It also rejects a run of same-type events longer than
     * EVENT_THRESHOLD_MAXREPEAT (default 200) and more than EVENT_THRESHOLD_MAXPERSECOND (default
     * 300) events in one second. When a new second starts, all counters reset and the event is
     * accepted, even if the repeat check had just rejected it.
     */
    private boolean checkEvent(String eventType) {
        boolean ret = true;
        // setCloseUBTLimit(true) skips every check, including the initialization and disabled
        // checks.
        if (closeUBTLimit) {// 控制UBT，不进行限流
            return ret;
        }

        // Returns before any counter changes, so dropped calls here do not count toward either
        // limit.
        if (!DispatcherContext.getInstance().contextInitHasComplete() || DispatcherContext.getInstance().addEventDisabled()) {
            LogCatUtil.e(TAGName, "Context Init not Complete or Server Set UBT-SDK DISABLED....." + "Event type:" + eventType);
            return false;
        }

        // A different type starts a new run counted as 1. A null previous type is also treated as
        // a change.
        if (prevEventType == null || !prevEventType.equalsIgnoreCase(eventType)) {
            prevEventType = eventType;
            maxRepeatStat.getAndSet(1);
        } else {
            // Example: the 201st consecutive "m_trace" gives repeatNum 201, which is above 200, so
            // the event is rejected.
            Long repeatNum = maxRepeatStat.incrementAndGet();
            long maxNum = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXREPEAT", 200);
            if (repeatNum > maxNum) {
                ret = false;
                // Only the first 10 rejections above the limit emit a data-loss metric (repeat
                // counts 201 to 210 with the default), so a burst of events does not flood the
                // loss metric.
                if (repeatNum <= maxNum + 10) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.Repeat_Num.incrementAndGet(), MsgLoseMetric.RepeatMetricTag);
                }
            }
        }

        // Whole seconds since the epoch; calls within the same second share one window.
        long currentSecond = System.currentTimeMillis() / 1000;
        if (currentSecond > currentStatSecond) {
            // A new window starts with this call. Both counters reset, and the repeat run restarts
            // at 1.
            currentStatSecond = currentSecond;
            maxPerSecondStat.getAndSet(0);
            // Resetting the repeat run here means that, in practice, the repeat limit counts
            // within a single second.
            maxRepeatStat.getAndSet(1);
            // 新的一秒开始时计数已重置，不限流
            ret = true;
        } else {
            // Example: with the default of 300, the 301st event in one second is rejected, and
            // rejections 301 to 310 send a data-loss metric.
            long maxPerSecond = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXPERSECOND", 300);
            Long secondNum = maxPerSecondStat.incrementAndGet();
            if (secondNum > maxPerSecond) {
                ret = false;
                if (secondNum <= maxPerSecond + 10) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.MaxPerSec_Num.incrementAndGet(), MsgLoseMetric.MaxPerSecMetricTag);
                }
            }
        }

        // Only the final result is logged. The data-loss metrics above are sent whether or not a
        // new second later accepts the event.
        if (!ret) {
            LogCatUtil.w(TAGName, "用户操作频率达到的限流配置");
        }
        return ret;
    }

    /**
     * A priority below 1, such as 0, is replaced by the configured priority for the type; any
     * other value is kept. For example, 6 stays 6.
     */
    private short checkPriority(String type, short priority) {
        if (priority < 1) {
            return DispatcherContext.getInstance().getPriorByType(type);
        } else {
            return priority;
        }
    }

    /**
     * Returns a copy of the SubPack with a snapshot of the shared Common block. If anything
     * throws, it logs and returns null, and the caller stores that null as the message's SubPack.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack fillCommonDataToProtobuf(com.ctrip.ubt.protobuf.Package.SubPack subPack, boolean isNativeTag, String vid) {
        com.ctrip.ubt.protobuf.Package.SubPack ret = null;
        try {
            // The builder is rebuilt from appID, vid, clientCode and meta if it is null.
            if (glcommonBuilder == null) {
                glcommonBuilder = makeCommonBuilder();
            } else {
                // A vid is only filled in when the builder has none, so a tag vid from a
                // standalone metric never replaces one already set.
                if (!TextUtils.isEmpty(vid) && TextUtils.isEmpty(glcommonBuilder.vid)) {
                    glcommonBuilder.vid(vid);
                }
                // The agent list stays null when meta was empty at build time. It is filled in
                // once meta has entries.
                if (!meta.isEmpty() && glcommonBuilder.agent == null) {
                    glcommonBuilder.agent(makeCommonAgent());
                }
            }
            // build() takes a snapshot, so later builder updates do not change packs already
            // created.
            ret = new com.ctrip.ubt.protobuf.Package.SubPack.Builder(subPack).common(glcommonBuilder.build()).build();
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Copies the tags so the caller's map is never read again after this point. realtime is always
     * 0 and no sid is set here.
     */
    private UserMetric genMetricBodyData(long pvid, String page, String metricName, double deltaValue, Map<String, String> tags) {
        // A null tag map gives an empty tag list.
        Map<String, String> tmpTags = tags == null ? new HashMap<String, String>() : new HashMap<String, String>(tags);
        long timeStamp = System.currentTimeMillis();
        UserMetric.Builder userMetricBuilder = new UserMetric.Builder();
        userMetricBuilder.ts(timeStamp);
        userMetricBuilder.pvid(pvid);
        userMetricBuilder.page(page);
        userMetricBuilder.metric_name(metricName);
        userMetricBuilder.metric_value(deltaValue);
        userMetricBuilder.realtime(0);// 拉模式、非实时

        // Each tag becomes one MapFieldEntry, in HashMap iteration order.
        List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
        Set<String> keySet = tmpTags.keySet();
        for (String key : keySet) {
            entries.add(new MapFieldEntry(key, tmpTags.get(key)));
        }
        userMetricBuilder.tags(entries);
        return userMetricBuilder.build();
    }

    /**
     * Returns null for a blank page id, in a non-main process, or when checkEvent rejects "m_pv".
     * Otherwise it advances the pvid counter and fills the builder. It also stores the built page
     * view in the slot chosen by "log_from". If an exception is caught, the builder is returned as
     * filled so far.
     */
    private PageView.Builder genPVBuilder(String pageID, Map<String, Object> attrMap) {
        PageView.Builder pvBuilder = new PageView.Builder();

        try {
            // Missing page ids count as argument errors in the data-loss metric.
            if (pageID == null || pageID.trim().length() < 1) {
                LogCatUtil.e(TAGName, "pageID为空,忽略 m_pv");

                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }
            // Page views are only numbered in the main process, which owns the in-memory counter.
            if (!isRunInMainProcess()) {
                LogCatUtil.w(TAGName, "pageView只能主进程进行调用...");
                return null;
            }

            // This check comes before any state changes, so a rejected page view leaves the
            // counter and current page unchanged.
            if (!checkEvent("m_pv")) {
                return null;
            }

            // DebugUtil.showPageId receives every accepted page code.
            DebugUtil.showPageId(pageID);
            // A native page view makes getCurrentPage report the native slot from now on.
            isHybridPageView.compareAndSet(true, false);
            // Must run before pageViewSend pushes the new pack: it pops the previous page's pack
            // and reports how long that page was shown.
            sendPVDurationMetric();

            // The attribute map is copied so later changes by the caller do not reach the record.
            Map<String, Object> tmpAttrMap = attrMap == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attrMap);
            // 拼装pv页面attributes
            pvAttrMapJson = attrMap == null ? "" : JSON.toJSONString(tmpAttrMap);

            // The old value is read before the increment. Example: a counter at 7 gives pvid 8 and
            // prevpvid 7.
            int prevPVID = prevPageViewID.get();

            pvBuilder.ts(System.currentTimeMillis());
            pvBuilder.page(pageID);
            // Changes the shared counter. startPageView returns this new value, and pageViewSend
            // stores it as "UBT_PVID".
            pvBuilder.pvid((long) prevPageViewID.incrementAndGet());
            pvBuilder.prevpvid((long) prevPVID);
            // prevPageID still holds the previous page here; pageViewSend replaces it after this
            // builder is built.
            pvBuilder.prevpage(prevPageID);
            pvBuilder.realtime(0);// 拉模式、非实时
            pvBuilder.duration(0L);// 永远为0

            // 填充attrMap
            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = tmpAttrMap.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(tmpAttrMap.get(key))));
            }
            pvBuilder.extra_data(entries);

            // A native page view sets the slot named by "log_from", so it can also replace the
            // hybrid or "crn" page.
            switch (String.valueOf(tmpAttrMap.get("log_from"))) {
                case "hybrid":
                    hybridPv = pvBuilder.build();
                    break;
                case "crn":
                    reactPv = pvBuilder.build();
                    break;
                default:
                    nativePv = pvBuilder.build();
                    break;
            }
            LogCatUtil.i(TAGName, Process.myPid() + " invoke genPVBuilder. pageID is:" + pageID);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return pvBuilder;
    }

    /**
     * Returns null for a blank key or when checkEvent rejects "m_trace". Otherwise the builder has
     * pvid, page, ts, trace code, realtime and the business attributes, but no sid; callers add
     * one if needed.
     */
    private UserTrace.Builder genTraceBuilder(String key, Object businessObj, short priorType) {
        UserTrace.Builder traceBuilder = new UserTrace.Builder();
        try {
            // A blank key counts as an argument error in the data-loss metric.
            if (key == null || key.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:key为空.Ignore trace event.");
                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }

            // Only the rejection is logged. The loss metrics are sent inside checkEvent.
            if (!checkEvent("m_trace")) {
                LogCatUtil.w(TAGName, "lose trace data, trace key is:" + key);
                return null;
            }

            // The business object becomes a string map, which supplies both the extra data and the
            // "log_from" routing value.
            Map<String, String> attributeMap = TypeConvertUtil.objectConvertToJson(businessObj);
            // A priority below 1 is replaced by the configured trace priority before the realtime
            // flag is derived.
            priorType = checkPriority("m_trace", priorType);
            // Priority 99 marks the trace realtime (1); any other priority gives 0.
            int realtime = priorType == 99 ? 1 : 0;

            long lastTime = System.currentTimeMillis();
            // The routing value is read from the converted attributes, not from separate tags as
            // in sendEvent.
            String category = TypeConvertUtil.getValueFromTraceObjectMap(attributeMap, "log_from");
            PageView currentPV = null;
            // String.valueOf turns a null category into "null", so such traces use the native
            // slot.
            switch (String.valueOf(category)) {
                case "hybrid":
                    currentPV = hybridPv;
                    break;
                case "crn":
                    currentPV = reactPv;
                    break;
                default:
                    currentPV = nativePv;
                    break;
            }

            // A page view for the source supplies the page and pvid. Without one, the stored
            // "UBT_PVID" is preferred over the in-memory counter.
            if (currentPV != null) {
                traceBuilder.pvid(currentPV.pvid);
                traceBuilder.page(currentPV.page);
            } else {
                // -1 means no stored pvid. For example, a stored 15 is used even if the counter is
                // 16.
                int pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = pvid == -1 ? prevPageViewID.get() : pvid;
                traceBuilder.pvid((long) pvid);// pvid优先取配置中的pvid
                traceBuilder.page(prevPageID);
            }
            traceBuilder.ts(lastTime);
            traceBuilder.trace_code(key);
            traceBuilder.realtime(realtime);
            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            for (Map.Entry<String, String> iterable_element : attributeMap.entrySet()) {
                entries.add(new MapFieldEntry(iterable_element.getKey(), iterable_element.getValue()));
            }
            traceBuilder.extra_data(entries);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return traceBuilder;
    }

    /**
     * Builds a complete trace message with sid and Common block but does not queue it. It returns
     * null when genTraceBuilder rejects the trace.
     */
    private Message genTraceMessage(String key, Object businessObj) {
        Message message = null;
        try {
            // The configured trace priority is used, with 6 when none is configured.
            short priorType = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            UserTrace.Builder traceBuilder = genTraceBuilder(key, businessObj, priorType);
            if (traceBuilder == null) {
                return null;
            }

            // The current sid from WriteSequence, unlike hybrid "uinfo" records, which create a
            // new one.
            long sidSequenceNum = WriteSequence.getSidSequenceNum();
            traceBuilder.sid(sidSequenceNum);
            List<UserTrace> traceList = new ArrayList<UserTrace>();
            traceList.add((UserTrace) traceBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().trace(traceList).build();
            // The record's own ts is used as the message time, so the message and the record share
            // one timestamp.
            message = new Message("m_trace", UBTDataType.m_trace.ordinal(), "3", priorType, traceBuilder.ts, subPack);
            if (message != null) {
                com.ctrip.ubt.protobuf.Package.SubPack fillCommonPack = fillCommonDataToProtobuf(message.getSubPack(), true, vid);
                message.setSubPack(fillCommonPack);
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return message;
    }

    /**
     * The instance is created once, the first time the holder class is accessed.
     */
    public static UBTMobileAgent getInstance() {
        return InstanceEnum.instance;
    }

    /**
     * Returns the native pvid recorded for a JS-side pvid reference. It returns "" for a null or
     * empty key, when nothing matches, or when the scan throws.
     */
    private String getMappingNativePvid(String key) {
        String ret = "";
        if (key == null || key.length() < 1) {
            return ret;
        }
        try {
            // Scans the entries instead of calling get, so looking up a key does not change the
            // entry order.
            Set<Entry<String, String>> entrySet = hybridPvMapping.entrySet();
            for (Entry<String, String> entry : entrySet) {
                if (key.equals(entry.getKey())) {
                    ret = entry.getValue();
                    break;// 找到就跳出循环
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage());
        }
        return ret;
    }

    /**
     * Setup after the vid is known. The sid file is opened, the pvid counter and last action time
     * are loaded from config, meta is filled and the Common builder is built. In the main process
     * a background task then records the app launch page view and starts the runtime checks. If
     * any step throws, the vid and the Common builder are rebuilt as needed so events can still be
     * sent.
     */
    private void initBaseParameter(final Context context) {
        try {
            // The sid file is opened first because WriteSequence sid calls below and in every
            // trace depend on it.
            WriteSequence.sidFileInit(context);
            MsgLoseMetric.initTag(appID, "3.0");

            // A new AtomicInteger replaces the old one. With no stored value the counter is -1, so
            // the first page view gets pvid 0.
            prevPageViewID = new AtomicInteger(DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1));
            lastActionTime = DispatcherContext.getInstance().getConfigLong("UBT_LAST_ACTIONTIME", 0);
            // meta must be filled before makeCommonBuilder, or the agent list would be null.
            addMeta(context);
            // The builder is rebuilt from appID, vid and clientCode set in init.
            glcommonBuilder = makeCommonBuilder();
            // Only the main process records the launch page view and starts CDN, load-time and ANR
            // checks.
            if (runInMainProcess) {
                UBTThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "proxy", SystemInfoMetric.getProxy(context));
                            // The launch page view goes through checkEvent, so it is dropped if
                            // the dispatcher context is not yet complete.
                            UBTMobileAgent.getInstance().startPageView("$app_launch");
                            String macAddress = SystemInfoMetric.getMacAddressAboveSDK23();
                            if (!TextUtils.isEmpty(macAddress)) {
                                meta.put("mac", macAddress);
                            }
                            // Runs on the pool thread after the launch page view, so these steps
                            // do not block init.
                            DispatcherContext.getInstance().genUBTRandom();
                            // The CDN check starts only when a network connection exists at this
                            // moment.
                            if (NetworkUtil.isNetworkConnected(context)) {
                                CDNCheck.getInstance().init(context);
                            }
                            LoadTimeMetric.getInstance().init(context, lastActionTime);// 获取tti指标
                            ANRMetric.startANRWatch();
                        } catch (Throwable e) {
                            LogCatUtil.e(TAGName, e.getMessage(), e);
                        }
                    }
                });
                UBTQRDebug.getInstance().debugModelAlert();
            }
        } catch (Throwable e) {
            // Fallback after a failure: an empty vid is regenerated so later packs still carry
            // one.
            if (TextUtils.isEmpty(vid)) {
                // 兼容处理:获取到的vid为空时重新生成
                vid = UUIDUtil.generateAndSaveUUID(context.getApplicationContext(), isRunInMainProcess());
            }
            // A null agent list means the builder was not fully built before the failure, so it is
            // rebuilt.
            if (glcommonBuilder.agent == null) {
                glcommonBuilder = makeCommonBuilder();
            }
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Returns false only when sid, pvid, page and vid are all non-empty. For example {sid:"3",
     * pvid:"5", page:"home", vid:"v1"} gives false. The same map without vid, or a null map, gives
     * true.
     */
    private boolean isNativeDeltaMetric(Map<String, String> tags) {
        boolean ret = true;
        if (tags == null || tags.isEmpty()) {
            return true;
        }
        // TextUtils.isEmpty treats both a missing key and an empty value as absent.
        if (!TextUtils.isEmpty(tags.get("sid")) && !TextUtils.isEmpty(tags.get("pvid")) &&
                !TextUtils.isEmpty(tags.get("page")) && !TextUtils.isEmpty(tags.get("vid"))) {
            return false;
        }
        return ret;
    }

    /**
     * Returns null when meta is empty. Otherwise it returns one entry per meta key, in HashMap
     * order.
     */
    private List<MapFieldEntry> makeCommonAgent() {
        List<MapFieldEntry> ret = null;
        if (meta != null && !meta.isEmpty()) {
            ret = new ArrayList<MapFieldEntry>();
            for (String key : meta.keySet()) {
                ret.add(new MapFieldEntry(key, meta.get(key)));
            }
        }
        return ret;
    }

    /**
     * Builds a fresh builder from appID, vid, clientCode and meta. Values not listed there, such
     * as custvars, are not included unless added again later.
     */
    private Common.Builder makeCommonBuilder() {
        Common.Builder commonBuilder = new Common.Builder();
        try {
            commonBuilder.appid(appID);
            commonBuilder.vid(vid);
            commonBuilder.cid(clientCode);
            commonBuilder.agent(makeCommonAgent());
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return commonBuilder;
    }

    /**
     * Builds a malfunction message without a Common block; callers attach it. It returns null when
     * type is 0, the category is blank, checkEvent rejects the event, or building throws.
     */
    private Message makeMalfunctionMessage(int type, String category, String message, String backtrace, String target, int repeated, Map<String, Object> attrMap) {
        Message malfunctionMessage = null;
        try {
            // Type 0 and a blank category are both argument errors for the data-loss metric.
            if (type == 0 || category == null || category.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:type=0 或者 category为空.Ignore Malfunction.");
                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }

            if (!checkEvent("m_malfunction")) {
                LogCatUtil.w(TAGName, "lose sendMalfunction data, Malfunction type is:" + type);
                return null;
            }

            // The attribute map is copied, so a null map gives no extra data.
            Map<String, Object> tmpAttrMap = attrMap == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attrMap);

            short priorType = DispatcherContext.getInstance().getPriorByType("m_malfunction", (short) 4);
            long timeStamp = System.currentTimeMillis();// 时间戳
            Malfunction.Builder malfunctionBuilder = new Malfunction.Builder();

            malfunctionBuilder.ts(timeStamp);

            // Malfunctions always use the native slot and ignore any "log_from" value. Without a
            // native page view, the stored "UBT_PVID" and then the counter supply the pvid.
            if (nativePv != null) {
                malfunctionBuilder.pvid(nativePv.pvid);
                malfunctionBuilder.page(nativePv.page);
            } else {
                int pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = pvid == -1 ? prevPageViewID.get() : pvid;
                malfunctionBuilder.pvid((long) pvid);// pvid优先取配置中的pvid
                malfunctionBuilder.page(prevPageID);
            }

            malfunctionBuilder.type(type);
            malfunctionBuilder.category(category);
            malfunctionBuilder.message(message);
            malfunctionBuilder.backtrace(backtrace);
            malfunctionBuilder.target(target);
            malfunctionBuilder.repeated(repeated);
            malfunctionBuilder.realtime(0);// 拉模式、非实时

            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = tmpAttrMap.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(tmpAttrMap.get(key))));
            }
            malfunctionBuilder.extra_data(entries);

            List<Malfunction> malfunctionList = new ArrayList<Malfunction>();
            malfunctionList.add(malfunctionBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().malfunction(malfunctionList).build();

            // This message uses "1" where traces, actions and metrics use "3" in the same
            // argument.
            malfunctionMessage = new Message("m_malfunction", UBTDataType.m_malfunction.ordinal(), "1", priorType, timeStamp, subPack);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke sendMalfunction.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return malfunctionMessage;
    }

    /**
     * Sends a trace in the privateTrace list of the SubPack with data type m_private. It keeps the
     * "m_trace" type name, so TTL lookup and priority checks follow trace settings.
     */
    private void makePrivateTrace(String key, Map<String, String> businessData, short priorType) {
        try {
            UserTrace.Builder traceBuilder = genTraceBuilder(key, businessData, priorType);
            if (traceBuilder == null) {
                return;
            }

            List<UserTrace> traceList = new ArrayList<UserTrace>();
            traceList.add((UserTrace) traceBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().privateTrace(traceList).build();
            // The record's ts is used as the message time.
            Message traceMessage = new Message("m_trace", UBTDataType.m_private.ordinal(), "3", priorType, traceBuilder.ts, subPack);
            addPackProtobuf(traceMessage, true);
            LogCatUtil.i(TAGName, Process.myPid() + " invoke privateTrace.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Sends a built page view. The order matters: attach the Common block, make this page the
     * previous page, push the pack for the duration metric, queue it, then save the counter as
     * "UBT_PVID".
     */
    private void pageViewSend(PageView.Builder pvBuilder, String pageID, long timeStamp) {
        if (pvBuilder == null) {
            return;
        }

        try {
            List<PageView> pvList = new ArrayList<PageView>();
            pvList.add((PageView) pvBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().pv(pvList).build();

            // The Common block is attached before the push, so the pack kept on the stack is
            // complete. addPackProtobuf attaches it again when queueing.
            subPack = fillCommonDataToProtobuf(subPack, true, vid);
            // Later events without a page view for their source, and the next page view's
            // prevpage, read this value.
            prevPageID = pageID;// 当前页面保存成公共成员变量，作为下个页面的跳出页
            // Pushed after genPVBuilder has already popped the previous page, so the duration
            // measured later belongs to this page.
            pvUBTDataHolder.push(subPack);
            short priorType = DispatcherContext.getInstance().getPriorByType("m_pv", (short) 10);
            addPackProtobuf(new Message("m_pv", UBTDataType.m_pv.ordinal(), "2", priorType, timeStamp, subPack), true);
            // The counter is saved so other processes and the next launch continue from it.
            DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));// 更新PVID
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage());
        }
    }

    /**
     * For each cached trace: if its identity matches, it takes the new page's page and pvid and is
     * sent. If not, and it is older than 5000 ms, it is sent with the page it was built with.
     * Matched and sent traces are removed with the iterator so the loop can continue. Example: a
     * trace cached at t is sent as it was by a page view for another identity at t+6000.
     */
    private void processTraceCacheList(String identify, PageView.Builder pvBuilder) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Iterator<PvIdentifyModel> it = pvTraceCacheList.iterator();
            while (it.hasNext()) {
                PvIdentifyModel pvIdentifyModel = it.next();
                UserTrace.Builder traceBuilder = pvIdentifyModel.getTraceBuilder();
                // A match wins over the age check, so even an old trace takes the matching page's
                // pvid.
                if (identify.equals(pvIdentifyModel.getIdentify())) {
                    traceBuilder.page(pvBuilder.page);
                    traceBuilder.pvid(pvBuilder.pvid);
                    traceSend(traceBuilder, pvIdentifyModel.getTracePriority());
                    it.remove();
                    continue;
                }

                // Non-matching traces younger than 5000 ms stay cached.
                if ((currentTimeMillis - traceBuilder.ts) > 5000) {
                    traceSend(traceBuilder, pvIdentifyModel.getTracePriority());
                    it.remove();
                    continue;
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage());
        }
    }

    /**
     * Sends every cached trace with the page and pvid it was built with, then empties the list. It
     * runs on overflow and at termination.
     */
    private void sendAllTraceCache() {
        Iterator<PvIdentifyModel> it = pvTraceCacheList.iterator();
        while (it.hasNext()) {
            PvIdentifyModel pvIdentifyModel = it.next();
            UserTrace.Builder traceBuilder = pvIdentifyModel.getTraceBuilder();
            traceSend(traceBuilder, pvIdentifyModel.getTracePriority());
            it.remove();
        }
    }

    /**
     * Internal path for data-loss and similar metrics. It skips checkEvent, which itself calls
     * this method, so dropped events can still be reported.
     */
    private void sendMonitorMetric(String metricName, double metricValue, Map<String, String> tags) {
        try {
            if (metricName == null || metricName.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:name为空.Ignore sendMonitorMetric event.");
                return;
            }
            // Null tags take the page-bound path in addMetricEvent.
            addMetricEvent(metricName, metricValue, tags);
            LogCatUtil.i(TAGName, Process.myPid() + " invoke sendMonitorMetric.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Reports how long the previous native page was shown, as "fx.ubt.mobile.pv.duration" through
     * sendMetric, which applies checkEvent. Example: a page with ts 10000 popped at 13500 gives a
     * duration of 3500 ms. It does nothing when no page pack is held.
     */
    private void sendPVDurationMetric() {
        try {
            if (pvUBTDataHolder.isEmpty()) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            // The pack is removed before the metric is sent, so each page's duration is reported
            // at most once.
            com.ctrip.ubt.protobuf.Package.SubPack message = pvUBTDataHolder.pop();
            // The pv list is checked because a pack without a page view has no timestamp to
            // measure from.
            if (message.pv.size() >= 1) {
                Map<String, String> tags = new HashMap<String, String>();
                com.ctrip.ubt.protobuf.Package.SubPack.Builder sBuilder = new com.ctrip.ubt.protobuf.Package.SubPack.Builder(message);
                PageView pBuilder = sBuilder.pv.get(0);
                tags.put("pagecode", pBuilder.page);
                // Uses the page view's ts, the time genPVBuilder created it.
                long duration = currentTime - pBuilder.ts;

                // Attributes appended during the page are added to this metric only, then cleared
                // for the next page.
                if (preAttrMap.size() > 0) {
                    tags.putAll(TypeConvertUtil.hashMapConvert(preAttrMap));
                    preAttrMap.clear();
                }
                sendMetric("fx.ubt.mobile.pv.duration", duration, tags);
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage());
        }
    }

    /**
     * Wraps one trace in a SubPack and queues it with the given priority. A null builder, such as
     * one rejected by genTraceBuilder, is ignored.
     */
    private void traceSend(UserTrace.Builder traceBuilder, short priorType) {
        if (traceBuilder == null) {
            return;
        }
        try {
            List<UserTrace> traceList = new ArrayList<UserTrace>();
            traceList.add((UserTrace) traceBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().trace(traceList).build();
            addPackProtobuf(new Message("m_trace", UBTDataType.m_trace.ordinal(), "3", priorType, traceBuilder.ts, subPack), true);
            LogCatUtil.i(TAGName, Process.myPid() + " invoke trace.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * 处理JS-SDK上报的日志
     */
    private boolean track_ubt_js_sdk(String code, Map field) {
        try {
            // Any JS record makes getCurrentPage read the JS page slots.
            isHybridPageView.compareAndSet(false, true);
            // Raw map copied; fields read below are "priority", "dataType", "category", "c" and
            // "d".
            Map<String, Object> tmpMap = field == null ? new HashMap<String, Object>()
                    : new HashMap<String, Object>(field);

            // The stored pvid is preferred over the in-memory counter when the JS record is not a
            // "uinfo".
            int ConfigPvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
            String strP = TypeConvertUtil.objectToString(tmpMap.get("priority"));
            // Missing priority gives 4. A value is parsed as float, rounded, then checked, so
            // "2.6" becomes 3 and "0" becomes the configured m_hybrid priority. Text that is not a
            // number throws and the method returns false.
            short priorType = "".equals(strP) ? (short) 4
                    : checkPriority("m_hybrid", (short) Math.round(Float.parseFloat(strP)));
            long currTime = System.currentTimeMillis();
            // Only priority 99 gives realtime 1.
            int realtime = priorType == 99 ? 1 : 0;// 是否实时,拉模式,0;推模式,1

            String type = TypeConvertUtil.objectToString(tmpMap.get("dataType"));
            // Records with category "crn" use reactPv; all others use hybridPv.
            boolean isReactLog = "crn".equals(TypeConvertUtil.objectToString(tmpMap.get("category")));
            // c: [page,vid,sid,pvid,...]
            int pvId = ConfigPvId == -1 ? prevPageViewID.get() : ConfigPvId;
            // A local copy of the shared vid, used for both the trace "pv" value and c[1].
            String vid = this.vid;
            // The current sid; a "uinfo" record replaces it with a new one.
            long sid = WriteSequence.getSidSequenceNum();
            Hybrid.Builder hybridBuilder = new Hybrid.Builder();
            hybridBuilder.ts(currTime);
            hybridBuilder.type(type);
            hybridBuilder.realtime(realtime);

            // "c" is the JS common array. Index 0 is the page code, index 3 is the JS-side pvid
            // reference, and indexes 1 to 3 are rewritten below. A missing or invalid array
            // throws, and the method returns false.
            JSONArray rawComAry = JSONObject.parseArray(TypeConvertUtil.objectToString(tmpMap.get("c")));
            String pageCode = rawComAry.getString(0);
            String dataMsg = TypeConvertUtil.objectToString(tmpMap.get("d"));

            // The JS-side pvid reference is the key that links this page to a native pvid in
            // hybridPvMapping.
            String pvidRef = rawComAry.getString(3);
            // 对uinfo需要特殊处理
            if ("uinfo".equals(type)) {
                // uinfo需要创建sid消息, PVID需将当前的自增
                sid = WriteSequence.createSidNumForPV();

                // 给uinfo中的 PV页面信息重新设置
                JSONArray rawDatasList = JSONObject.parseArray(dataMsg);
                // Read before the increment. Example: a counter at 12 gives ppv 12 and a new pvId
                // of 13. The mapping then links the JS reference to "13", and c[3] becomes "13".
                int ppvId = getPrevPageViewID();
                // The "uinfo" data array must have at least three entries; slots 1 and 2 take the
                // previous page and pvid.
                rawDatasList.set(1, prevPageID);// 把上一次成功的pageId作为ppi
                rawDatasList.set(2, String.valueOf(ppvId));// 把上一次成功的pvId作为ppv
                dataMsg = rawDatasList.toJSONString();

                // Each "uinfo" record is numbered from the same counter as native page views.
                pvId = prevPageViewID.incrementAndGet();
                // 修改hybridPvMapping对象
                hybridPvMapping.put(pvidRef, String.valueOf(pvId));
                // The JS reference is replaced with the native pvid assigned to this page.
                rawComAry.set(3, String.valueOf(pvId));

                // uinfo生成pv页面信息
                PageView.Builder pvBuilder = new PageView.Builder();
                // The stored page view has no ts, so it is not used for duration metrics.
                pvBuilder.page(pageCode);
                pvBuilder.pvid((long) pvId);
                pvBuilder.prevpvid((long) ppvId);
                pvBuilder.prevpage(prevPageID);
                // The flag records which JS slot getCurrentPage should report.
                if (isReactLog) {
                    isReactPageView.compareAndSet(false, true);
                    reactPv = pvBuilder.build();
                } else {
                    // A hybrid "uinfo" clears the react flag so getCurrentPage reads hybridPv.
                    isReactPageView.compareAndSet(true, false);
                    hybridPv = pvBuilder.build();
                }

                // 待JS-SDK处理的pv Json数据
                if (rawDatasList != null && rawDatasList.size() >= 37) {
                    // Slot 36 of the data array holds the page attributes JSON; shorter arrays
                    // clear it.
                    pvAttrMapJson = rawDatasList.getString(36);// 可能为空
                } else {
                    pvAttrMapJson = "";
                }

                // 调试时展示H5页面的PV页面
                DebugUtil.showPageId(pageCode);

            } else {
                // If the source has no page view, the stored or counted pvid is used.
                String curPvId = String.valueOf(pvId);
                // When the source slot has a page view, its pvid wins.
                if (isReactLog) {
                    if (reactPv != null) {
                        curPvId = String.valueOf(reactPv.pvid);
                    }
                } else if (hybridPv != null) {
                    curPvId = String.valueOf(hybridPv.pvid);
                }
                // String.valueOf turns a missing dataType into "null", which leaves the data
                // unchanged.
                switch (String.valueOf(type)) {
                    case "t":// 针对trace的类型进行修改
                        Map<String, Object> traceObj = JSON.parseObject(dataMsg);
                        // The trace gets a "pv" value of vid.sid.pvid, for example "v1.42.13" for
                        // vid "v1", sid 42 and pvid 13, and the page code as "pi". "d" must be one
                        // JSON object.
                        traceObj.put("pv", String.format("%s.%s.%s", new Object[]{vid, String.valueOf(sid), curPvId}));
                        traceObj.put("pi", pageCode);
                        //拼装完成后需转成string
                        List<Map<String, Object>> traceObjList = new ArrayList<>();
                        traceObjList.add(traceObj);

                        // The single object is wrapped in a JSON array before it is sent.
                        dataMsg = JSONObject.toJSONString(traceObjList);
                        break;
                    case "restiming":
                        // A "restiming" object is also wrapped in a one-element array.
                        JSONObject restimingObj = JSON.parseObject(dataMsg);
                        List<Object> retimingList = new ArrayList<>();
                        retimingList.add(restimingObj);
                        dataMsg = JSONObject.toJSONString(retimingList);
                        break;
                    default:
                        break;
                }
                // 如果原生的pv即c[3]已经被刷新, 则需要从mapping字典中取出其映射关系的pvId
                String findPvId = getMappingNativePvid(pvidRef);
                // A mapping for the JS reference means its page already has a native pvid, and
                // that pvid takes priority over the current one.
                if (!"".equals(findPvId)) {
                    rawComAry.set(3, findPvId);
                } else {
                    // 如果mapping字典中取不到对应的pvId, 则使用当前页面的pvId
                    rawComAry.set(3, curPvId);
                }
            }

            // 重新动态设置VID, sid代号
            rawComAry.set(1, vid);
            // c[1] gets the vid and c[2] the sid. For a "uinfo" record the sid is the newly
            // created one.
            rawComAry.set(2, String.valueOf(sid));

            // The record's own pvid comes from the source slot, falling back to pvId when that
            // slot has no page view yet.
            long refPvId = isReactLog ?
                    reactPv == null ? pvId : reactPv.pvid : //如果pv页面还未生成，则使用当前的pvid
                    hybridPv == null ? pvId : hybridPv.pvid;
            // The rewritten common array is sent as JSON text.
            hybridBuilder.common(rawComAry.toJSONString());
            hybridBuilder.pvid(refPvId);
            hybridBuilder.page(pageCode);
            hybridBuilder.data(dataMsg);

            List<Hybrid> hybridList = new ArrayList<Hybrid>();
            hybridList.add(hybridBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().hybrid(hybridList).build();
            // JS records use "1" in the same argument where native traces use "3".
            addPackProtobuf(new Message("m_hybrid", UBTDataType.m_hybrid.ordinal(), "1", priorType, currTime, subPack), true);

            // Every JS record, not only "uinfo", makes its page code the previous page.
            prevPageID = pageCode;// 当前页面保存成公共成员变量，作为下个页面的跳出页
            // Saving the counter keeps other processes in step with "uinfo" increments.
            DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));// 更新PVID
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Copies the builder through a build snapshot and sets cid, appid and vid, keeping the other
     * fields.
     */
    private Common.Builder updateCommonBuilderClientID(Common.Builder commonBuilder, String clientID) {
        Common.Builder retBuilder = new Common.Builder(commonBuilder.build());
        try {
            retBuilder.cid(clientID);
            retBuilder.appid(appID);
            retBuilder.vid(vid);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return retBuilder;
    }

    /**
     * Replaces custvars with the full envMap list and refreshes appid and vid. An empty envMap
     * returns an unchanged copy.
     */
    private Common.Builder updateCommonBuilderEnv(Common.Builder commonBuilder) {
        Common.Builder retBuilder = new Common.Builder(commonBuilder.build());
        try {
            // An empty envMap returns before custvars are replaced, so existing custvars stay.
            if (envMap == null || envMap.isEmpty()) {
                return retBuilder;
            }

            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = envMap.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, String.valueOf(envMap.get(key))));
            }
            retBuilder.custvars(entries);
            retBuilder.appid(appID);
            retBuilder.vid(vid);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return retBuilder;
    }

    /**
     * Replaces one agent entry: the last entry with the key is removed and a new one is appended.
     * Example: [access=wifi, proxy=a] with key proxy and value b gives [access=wifi, proxy=b]. A
     * null agent list stays null.
     */
    private Common.Builder updateCommonBuilderMeta(Common.Builder commonBuilder, String key, String value) {
        Common.Builder retBuilder = new Common.Builder(commonBuilder.build());
        try {
            if (TextUtils.isEmpty(key)) {
                return retBuilder;
            }

            // The list is changed in place; this is the list held by the copied builder.
            List<MapFieldEntry> entries = retBuilder.agent;
            if (entries != null) {
                int index = -1;
                for (int i = 0; i < entries.size(); i++) {
                    // index ends at the last matching entry, so only that one is removed if a key
                    // appears twice.
                    index = key.equals(entries.get(i).key) ? i : index;
                }
                if (index >= 0) {
                    entries.remove(index);
                }
                // The new entry always goes to the end, so entry order changes after an update.
                entries.add(new MapFieldEntry(key, value));
            }
            retBuilder.agent(entries);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return retBuilder;
    }

    /**
     * Same replacement as updateCommonBuilderMeta, fixed to the "access" key, for network changes.
     */
    private Common.Builder updateCommonBuilderNetwork(Common.Builder commonBuilder, String networkType) {
        Common.Builder retBuilder = new Common.Builder(commonBuilder.build());
        try {
            List<MapFieldEntry> entries = retBuilder.agent;
            if (entries != null) {
                int index = -1;
                for (int i = 0; i < entries.size(); i++) {
                    index = "access".equals(entries.get(i).key) ? i : index;
                }
                if (index >= 0) {
                    entries.remove(index);
                }
                entries.add(new MapFieldEntry("access", networkType));
            }
            retBuilder.agent(entries);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return retBuilder;
    }

    /**
     * Writes the last action time and the pvid counter to config in one call, so the next launch
     * restores both.
     */
    private void updateSessionInfo() {
        Map<String, String> configs = new HashMap<String, String>(8);
        configs.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
        configs.put("UBT_PVID", String.valueOf(prevPageViewID.get()));
        DispatcherContext.getInstance().updateConfig(configs);
    }

    /**
     * Cached traces are sent in every process. Only the main process saves the session, reports
     * the last native page's duration, closes the sequence file and unregisters the network
     * receiver.
     */
    @Override
    public void appTerminated() {
        try {
            // Runs first so waiting traces are queued before shutdown steps.
            sendAllTraceCache();
            // These steps use state that only the main process maintains.
            if (isRunInMainProcess()) {
                updateSessionInfo();
                // The duration runs up to termination because no later page view will pop this
                // pack.
                sendPVDurationMetric();
                WriteSequence.sequenceFileClose();
                DispatcherContext.getInstance().getContext().unregisterReceiver(networkChangeReceiver);
            }
            LogCatUtil.d(TAGName, Process.myPid() + " invoke appTerminated.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Adds attributes for the current page. They are merged into the next duration metric's tags,
     * and a later key overwrites an earlier one.
     */
    @Override
    @Deprecated
    public void appendCurrentPVAttributes(Map<String, Object> attrMap) {
        try {
            if (attrMap == null || attrMap.isEmpty()) {
                return;
            }
            preAttrMap.putAll(attrMap);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Returns 1, 2, 3 and so on per instance. The counter is independent of the pvid counter and
     * is meant for PVSpecify values.
     */
    @Override
    public int createPageviewIdentify() {
        return pvIdentify.incrementAndGet();
    }

    /**
     * Returns a malfunction message with its Common block, or null when rejected, without queueing
     * it.
     */
    public Message directlySendMalfunction(int type, String category, String message, String backtrace, String target, int repeated, Map<String, Object> attrMap) {
        Message msg = null;
        try {
            msg = makeMalfunctionMessage(type, category, message, backtrace, target, repeated, attrMap);
            if (msg != null) {
                com.ctrip.ubt.protobuf.Package.SubPack subPack = fillCommonDataToProtobuf(msg.getSubPack(), true, vid);
                msg.setSubPack(subPack);
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return msg;
    }

    public String getClientCode() {
        return this.clientCode;
    }

    /**
     * Gathers identity and device data for debug views. init must have run, because currentEnv is
     * dereferenced.
     */
    public HashMap<String, Object> getCommonDataForDebug() {
        HashMap<String, Object> retData = new HashMap<String, Object>();
        String UID = "";
        Object uidObj = envMap.get("UID");
        if (uidObj != null && uidObj != "") {
            UID = uidObj.toString();
        }
        retData.put("vid", this.vid);
        retData.put("cid", this.clientCode);
        retData.put("uid", UID);
        retData.put("meta", this.meta);
        // The live meta map itself is put into the result, not a copy.
        retData.put("env", this.currentEnv.toString());
        retData.put("debug", "1");
        retData.put("appid", this.appID);
        retData.put("desity", PxDipUtil.getDesity(DispatcherContext.getInstance().getContext()));

        return retData;
    }

    public Environment getCurrentEnv() {
        return this.currentEnv;
    }

    /**
     * Returns client code, vid, current sid, pvid counter, page, previous page and page
     * attributes. The page comes from the JS slot when a JS record was last seen, otherwise from
     * the native slot.
     */
    @Override
    public Map<String, String> getCurrentPage() {
        Map<String, String> pageData = new HashMap<String, String>();
        try {
            pageData.put("clientcode", clientCode);
            pageData.put("vid", vid);
            pageData.put("sid", String.valueOf(WriteSequence.getSidSequenceNum()));
            pageData.put("pvid", String.valueOf(prevPageViewID.get()));

            String pageID = "";
            String prevPage = "";
            // The react flag matters only after a JS record. A native page view clears the hybrid
            // flag, so the native slot is used again.
            if (isHybridPageView.get()) {
                if (isReactPageView.get()) {
                    if (reactPv != null) {
                        pageID = reactPv.page;
                        prevPage = reactPv.prevpage;
                    }
                } else {
                    if (hybridPv != null) {
                        pageID = hybridPv.page;
                        prevPage = hybridPv.prevpage;
                    }
                }
            } else {
                pageID = nativePv == null ? "" : nativePv.page;
                prevPage = nativePv == null ? "" : nativePv.prevpage;
            }

            pageData.put("page", pageID);
            // AtomicBoolean's toString gives "true" or "false".
            pageData.put("hybrid", String.valueOf(isHybridPageView));
            pageData.put("prevpage", prevPage);
            // Holds native attributes or the JS "uinfo" attributes, whichever was set last.
            pageData.put("info", pvAttrMapJson);// H5页面参数
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage());
        }
        return pageData;
    }

    public String getPageID() {
        return prevPageID;
    }

    /**
     * In other processes the counter is not kept in memory, so the stored "UBT_PVID" is read, or
     * -1 when absent.
     */
    public int getPrevPageViewID() {
        return isRunInMainProcess() ? prevPageViewID.get() :
                DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
    }

    public String getSdkVersion() {
        return "3.0.17";
    }

    public String getVid() {
        return this.vid;
    }

    /**
     * The first call sets all identity fields and runs full setup. Later calls only change the
     * client code in the field and the Common builder.
     */
    @Override
    public void init(final Context context, String appID, String clientID, boolean isRunInMainProcess, Environment env) {
        // compareAndSet lets only one caller run full setup even if two calls race.
        if (!initialized.compareAndSet(false, true)) {
            this.clientCode = clientID;
            glcommonBuilder = updateCommonBuilderClientID(glcommonBuilder, clientID);
            return;
        }
        this.appID = appID;
        this.clientCode = clientID;
        this.runInMainProcess = isRunInMainProcess;
        this.currentEnv = env;
        try {
            // The vid is set before initBaseParameter because makeCommonBuilder copies it.
            vid = UUIDUtil.generateAndSaveUUID(context.getApplicationContext(), isRunInMainProcess());
            // UBTInitiator runs before initBaseParameter, which reads dispatcher config such as
            // "UBT_PVID".
            UBTInitiator.getInstance().initializeUBT(context, isRunInMainProcess, env);
            // Builds the common data and starts main-process tasks.
            initBaseParameter(context);
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered after setup, so its first broadcast updates a builder
            // that already exists.
            context.registerReceiver(networkChangeReceiver, networkFilter);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Records a starting value for a delta metric without sending anything. A blank name or an
     * infinite value is rejected and counted as an argument error.
     */
    @Override
    public void initDeltaMetric(String metricName, double metricValue) {
        try {
            // Math.abs(x) > Double.MAX_VALUE holds only for positive or negative infinity.
            if (TextUtils.isEmpty(metricName) || (Math.abs(metricValue) > Double.MAX_VALUE)) {
                LogCatUtil.e(TAGName, "metricName为空或者initValue值溢出,忽略 initDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }
            // The returned delta is not used here; the call only stores the starting value.
            DeltaMetricModel.initOrUpdateDeltaMetric(metricName, metricValue);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke initDeltaMetric.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * When IPManager returns a non-empty address, builds a "$app.ipv6" trace and sends it
     * immediately with SendDataUtils using that address, bypassing the Collector queue.
     */
    public void ipv6Check() {
        String resString = IPManager.getInstance().getIpv6();

        if(!TextUtils.isEmpty(resString)) {
            // genTraceMessage applies checkEvent and adds the Common block.
            Message message = genTraceMessage("$app.ipv6",null);
            List<Message> list = new ArrayList<>();
            list.add(message);
            // directlySend takes the message list and the address returned by IPManager.
            new SendDataUtils().directlySend(list, resString);
        }
    }

    public boolean isRunInMainProcess() {
        return this.runInMainProcess;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Sends a private trace. An option "Strategy" equal to "99" raises the priority to 99, which
     * makes the trace realtime; other options keep the configured trace priority.
     */
    @Override
    public void privateTrace(String key, Map<String, String> businessData, Map<String, String> ctrip_option) {
        short priorType = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
        if (ctrip_option == null || ctrip_option.isEmpty()) {
            makePrivateTrace(key, businessData, priorType);
            return;
        }
        String strategy = ctrip_option.get("Strategy");
        // Only the exact text "99" changes the priority.
        priorType = strategy != null && "99".equals(strategy) ? (short) 99
                : priorType;
        makePrivateTrace(key, businessData, priorType);
    }

    public boolean processURL(String url) {
        return UBTQRDebug.getInstance().processURL(url);
    }

    /**
     * Sends the change since the last value recorded for this metric name. Names, values and
     * deltas are checked, and then checkEvent runs.
     */
    @Override
    public void sendDeltaMetric(String metricName, double curValue, Map<String, String> tags) {
        try {
            if (TextUtils.isEmpty(metricName) || (Math.abs(curValue) > Double.MAX_VALUE)) {
                LogCatUtil.e(TAGName, "metricName为空或者curValue值溢出,忽略 sendDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!checkEvent("m_metric")) {
                return;
            }

            // Returns the difference from the previous value and stores curValue. Example: a
            // previous 10 and a current 14 give a delta of 4.
            double deltaValue = DeltaMetricModel.initOrUpdateDeltaMetric(metricName, curValue);
            // An infinite delta is rejected and counted as an argument error.
            if (Math.abs(deltaValue) > Double.MAX_VALUE) {
                LogCatUtil.e(TAGName, "sendDeltaMetric deltaValue值溢出,忽略 sendDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }
            // The tags decide between the page-bound path and the standalone path in
            // addMetricEvent.
            addMetricEvent(metricName, deltaValue, tags);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke sendDeltaMetric.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Sends a user action. A blank type is an argument error. The page and pvid come from the
     * "log_from" slot, then the stored pvid, then the counter, and all tags become extra data as
     * strings.
     */
    @Override
    public void sendEvent(String eventType, String eventID, String category, Map<String, Object> tags) {
        try {
            if (eventType == null || eventType.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:type为空.Ignore userAction event.");
                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!checkEvent("m_action")) {
                LogCatUtil.w(TAGName, "lose sendEvent data, Event type is:" + eventType);
                return;
            }

            // The tags are copied, so null tags give no extra data and the "null" route, which is
            // native.
            Map<String, Object> tmpTags = tags == null ? new HashMap<String, Object>() : new HashMap<String, Object>(tags);
            short priorType = DispatcherContext.getInstance().getPriorByType("m_action", (short) 4);
            long timeStamp = System.currentTimeMillis();// 时间戳
            UserAction.Builder actionBuilder = new UserAction.Builder();
            actionBuilder.ts(timeStamp);
            PageView currentPV = null;
            // "log_from" stays in the extra data as well as choosing the slot.
            switch (String.valueOf(tmpTags.get("log_from"))) {
                case "hybrid":
                    currentPV = hybridPv;
                    break;
                case "crn":
                    currentPV = reactPv;
                    break;
                default:
                    currentPV = nativePv;
                    break;
            }

            if (currentPV != null) {
                actionBuilder.pvid(currentPV.pvid);
                actionBuilder.page(currentPV.page);
            } else {
                int pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = pvid == -1 ? prevPageViewID.get() : pvid;
                actionBuilder.pvid((long) pvid);// pvid优先取配置中的pvid
                actionBuilder.page(prevPageID);
            }
            actionBuilder.action_code(eventType);
            actionBuilder.target(eventID);
            actionBuilder.category(category);
            actionBuilder.realtime(0);// 拉模式、非实时

            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = tmpTags.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(tmpTags.get(key))));
            }
            actionBuilder.extra_data(entries);
            List<UserAction> actionList = new ArrayList<UserAction>();
            actionList.add(actionBuilder.build());

            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().action(actionList).build();
            addPackProtobuf(new Message("m_action", UBTDataType.m_action.ordinal(), "3", priorType, timeStamp, subPack), true);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke sendEvent.");
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Queues a malfunction with its Common block; rejected input sends nothing.
     */
    public void sendMalfunction(int type, String category, String message, String backtrace, String target, int repeated, Map<String, Object> attrMap) {
        try {
            Message msg = makeMalfunctionMessage(type, category, message, backtrace, target, repeated, attrMap);
            if (msg != null) {
                addPackProtobuf(msg, true);
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * The configured metric priority is used, with 3 when none is configured.
     */
    @Override
    public void sendMetric(String metricName, Number metricValue, Map<String, ? extends Object> tags) {
        sendMetric(metricName, metricValue, tags, DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3));
    }

    /**
     * Sends a metric with the given priority. A priority below 1 is replaced from config, and 99
     * makes it realtime. The page and pvid come from the "log_from" slot, then the stored pvid,
     * then the counter. Number values are sent as doubles.
     */
    @Override
    public void sendMetric(String metricName, Number metricValue, Map<String, ? extends Object> tags, short priorType) {
        try {
            if (metricName == null || metricValue == null || metricName.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:name,value为空.Ignore sendMetric event.");
                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!checkEvent("m_metric")) {
                LogCatUtil.w(TAGName, "lose sendMetric data, Metric key is:" + metricName);
                return;
            }

            // Example: 0 becomes the configured m_metric priority, and 99 stays 99 with realtime
            // 1.
            priorType = checkPriority("m_metric", priorType);
            // The flag is derived after checkPriority, so a configured 99 is also realtime.
            int realtime = priorType == 99 ? 1 : 0;
            Map<String, Object> tmpTags = tags == null ? new HashMap<String, Object>() : new HashMap<String, Object>(tags);

            long timeStamp = System.currentTimeMillis();// 时间戳
            UserMetric.Builder metricBuilder = new UserMetric.Builder();
            metricBuilder.ts(timeStamp);
            PageView currentPV = null;
            switch (String.valueOf(tmpTags.get("log_from"))) {
                case "hybrid":
                    currentPV = hybridPv;
                    break;
                case "crn":
                    currentPV = reactPv;
                    break;
                default:
                    currentPV = nativePv;
                    break;
            }

            if (currentPV != null) {
                metricBuilder.pvid(currentPV.pvid);
                metricBuilder.page(currentPV.page);
            } else {
                int pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = pvid == -1 ? prevPageViewID.get() : pvid;
                metricBuilder.pvid((long) pvid);// pvid优先取配置中的pvid
                metricBuilder.page(prevPageID);
            }
            metricBuilder.metric_name(metricName);
            metricBuilder.metric_value(metricValue.doubleValue());
            metricBuilder.realtime(realtime);

            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = tmpTags.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(tmpTags.get(key))));
            }
            metricBuilder.tags(entries);
            List<UserMetric> metricList = new ArrayList<UserMetric>();
            metricList.add(metricBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().metric(metricList).build();
            addPackProtobuf(new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priorType, timeStamp, subPack), true);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke sendMetric.name:" + metricName + " value:" + metricValue + " priority:" + priorType);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * true turns off checkEvent entirely, including its initialization and disabled checks.
     */
    public void setCloseUBTLimit(boolean close) {
        this.closeUBTLimit = close;
    }

    /**
     * Merges non-empty keys into envMap. Later values overwrite earlier ones, and nothing is ever
     * removed. custvars are then rebuilt from the whole map.
     */
    @Override
    public void setGlobalVars(Map<String, Object> envMap) {
        try {
            if (envMap == null || envMap.isEmpty()) {
                return;
            }
            for (Entry<String, Object> entry : envMap.entrySet()) {
                // Empty or null keys are skipped; null values are kept and sent as "null".
                if (!TextUtils.isEmpty(entry.getKey())) {
                    this.envMap.put(entry.getKey(), entry.getValue());
                }
            }
            // Builder reassigned so the next pack carries the merged custvars.
            glcommonBuilder = updateCommonBuilderEnv(glcommonBuilder);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * 根据pageID 来创建sid消息
     */
    @Override
    public String startHybridPage(String pageID) {
        // Starts a hybrid page without sending a page-view message. It assigns a new sid and pvid,
        // stores the page in hybridPv and returns JSON with ver, vid, sid, ppi, ppv, pvid and seq
        // for the JS side.
        Map<String, Object> tmpMap = new HashMap<String, Object>();
        // Makes getCurrentPage report hybridPv.
        isHybridPageView.compareAndSet(false, true);
        isReactPageView.compareAndSet(true, false);

        tmpMap.put("ver", "1.0");
        tmpMap.put("vid", vid);
        // A new sid is created for every hybrid page, like a "uinfo" record.
        tmpMap.put("sid", String.valueOf(WriteSequence.createSidNumForPV()));
        tmpMap.put("ppi", prevPageID);
        // ppv is read before the increment on the next line. Example: a counter at 5 gives ppv "5"
        // and pvid "6".
        tmpMap.put("ppv", String.valueOf(getPrevPageViewID()));
        tmpMap.put("pvid", String.valueOf(prevPageViewID.incrementAndGet()));
        tmpMap.put("seq", String.valueOf(0));

        // 生成PV页面
        PageView.Builder pvBuilder = new PageView.Builder();
        pvBuilder.page(pageID);
        pvBuilder.pvid((long) prevPageViewID.get());
        pvBuilder.prevpvid((long) getPrevPageViewID());
        pvBuilder.prevpage(prevPageID);

        // No ts is set, and nothing is pushed on pvUBTDataHolder, so hybrid pages get no duration
        // metric.
        hybridPv = pvBuilder.build();
        // 当前页面保存成公共成员变量，作为下个页面的跳出页
        prevPageID = pageID;

        // Saved so JS records and other processes read the new pvid.
        DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));// 更新PVID
        LogCatUtil.i(TAGName, "Start Hybrid Page Json:" + com.alibaba.fastjson.JSON.toJSONString(tmpMap) + "\n");
        // The map is serialized twice, once for the log and once for the return value.
        return com.alibaba.fastjson.JSON.toJSONString(tmpMap);
    }

    /**
     * Starts a page view with no attributes.
     */
    @Override
    public int startPageView(String pageID) {
        return startPageView(pageID, null);
    }

    /**
     * Returns the pvid counter even when the page view was rejected, so callers receive the last
     * assigned pvid.
     */
    @Override
    public int startPageView(String pageID, Map<String, Object> attrMap) {
        try {
            PageView.Builder pvBuilder = genPVBuilder(pageID, attrMap);
            if (pvBuilder != null) {
                pageViewSend(pvBuilder, pageID, pvBuilder.ts);
                LogCatUtil.i(TAGName, Process.myPid() + " invoke pageView.");
            }
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        // After a successful page view this is the new page's pvid.
        return prevPageViewID.get();
    }

    /**
     * With a PVSpecify option, the page view is also recorded under that identity, and cached
     * traces waiting for it are released. Without the option it behaves like startPageView(pageID,
     * attrMap).
     */
    @Override
    public int startPageView(String pageID, Map<String, Object> attrMap, Map<String, String> ctrip_option) {
        try {
            if (ctrip_option == null || ctrip_option.isEmpty()) {
                return startPageView(pageID, attrMap);
            }

            // Only a non-empty identity triggers the identity path.
            String specifyValue = ctrip_option.get("PVSpecify");// specifyValue 页面身份标识
            if (specifyValue == null || specifyValue.length() < 1) {
                return startPageView(pageID, attrMap);
            }

            PageView.Builder pvBuilder = genPVBuilder(pageID, attrMap);
            if (pvBuilder == null) {
                LogCatUtil.d(TAGName, "genPVBuilder is null, so discard this pv, specifyValue is:" + specifyValue);
                return prevPageViewID.get();
            }

            // The identity is recorded before sending, so later trace calls with this identity
            // match at once.
            pvIdentityPvMapping.put(specifyValue, pvBuilder);
            pageViewSend(pvBuilder, pageID, pvBuilder.ts);
            // Releases waiting traces for this identity with the new pvid, and sends those older
            // than 5000 ms.
            processTraceCacheList(specifyValue, pvBuilder);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke pageView, specifyValue is:" + specifyValue);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return prevPageViewID.get();
    }

    @Override
    public void trace(String key, Object businessObj) {
        trace(key, businessObj, DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6));
    }

    /**
     * With a PVSpecify tag, the trace takes the page and pvid of the page view started with that
     * identity. If that page has not started yet, the trace waits in the cache. Without the tag it
     * is an ordinary trace.
     */
    @Override
    public void trace(String key, Object businessObj, Map<String, String> tags) {
        try {
            String specifyValue = "";// TraceCode 需要上报的消息针对哪个页面;
            short priorType = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            if (tags == null || tags.isEmpty()) {
                trace(key, businessObj, priorType);
                LogCatUtil.d(TAGName, Process.myPid() + " invoke trace, specifyValue is:" + specifyValue);
                return;
            }

            // Other tags are not added to the trace; only this identity is read.
            specifyValue = tags.get("PVSpecify");
            if (specifyValue == null || specifyValue.length() < 1) {
                trace(key, businessObj, priorType);
                LogCatUtil.d(TAGName, Process.myPid() + " invoke trace, specifyValue is:" + specifyValue);
                return;
            }

            UserTrace.Builder traceBuilder = genTraceBuilder(key, businessObj, priorType);
            if (traceBuilder == null) {
                return;
            }

            PageView.Builder value = null;
            // Scans the entries instead of calling get, like getMappingNativePvid.
            Set<Entry<String, PageView.Builder>> entrySet = pvIdentityPvMapping.entrySet();
            for (Entry<String, PageView.Builder> entry : entrySet) {
                if (specifyValue.equals(entry.getKey())) {
                    value = entry.getValue();
                    break;
                }
            }

            // A known identity sends at once with that page's values, even if other page views
            // came after it.
            if (value != null) {
                traceBuilder.page(value.page);
                traceBuilder.pvid(value.pvid);
                traceSend(traceBuilder, priorType);
            } else {
                // Keeps the priority with the cached trace so a delayed send uses it.
                PvIdentifyModel pvIdentifyModel = new PvIdentifyModel(specifyValue, traceBuilder, priorType);
                // At 10 entries the whole cache is sent as it is before the new trace is added, so
                // the list never holds more than 10.
                if (pvTraceCacheList.size() >= 10) {
                    sendAllTraceCache();
                }
                pvTraceCacheList.add(pvIdentifyModel);
            }

            LogCatUtil.d(TAGName, Process.myPid() + " invoke trace, specifyValue is:" + specifyValue);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Sends a trace with the given priority. A priority below 1 is replaced by the configured
     * trace priority when the trace is built, while the original value is passed to the message.
     */
    @Override
    public void trace(String key, Object businessObj, short priorType) {
        try {
            UserTrace.Builder traceBuilder = genTraceBuilder(key, businessObj, priorType);
            traceSend(traceBuilder, priorType);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * Returns a UBTObject set up with the trace code and the configured trace priority, or null if
     * it cannot be created.
     */
    @Override
    public UBTObject traceWithCode(String s) {
        UBTObject ubtObject = null;
        try {
            short priorType = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            ubtObject = new UBTObject(s, priorType);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        return ubtObject;
    }

    /**
     * Sends JS log records by code. "ubt_js_sdk" goes to the hybrid record path, and
     * "domain_lookup" returns the CDN lookup result. "test_case_record" passes the map to a
     * registered record listener. Any other code returns status "fail".
     */
    @Override
    public Map<String, String> trackJSLog(String code, Map map) {
        Map<String, String> hashMap = new HashMap<>(8);
        boolean success = false;
        // status is "true" or "false" from track_ubt_js_sdk.
        if ("ubt_js_sdk".equals(code)) {
            success = track_ubt_js_sdk(code, map);
            hashMap.put("status", String.valueOf(success));
        } else if ("domain_lookup".equals(code)) {
            Map<String, Object> tmpMap = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
            String host = (String) tmpMap.get("host");
            Map<String, String> cndmMap = CDNCheck.getInstance().domainLookup(host);
            if (cndmMap == null || cndmMap.size() < 1) {
                hashMap.put("status", "fail");
            } else {
                hashMap.putAll(cndmMap);
            }
        } else if (!"test_case_record".equals(code)){
            hashMap.put("status", "fail");
        } else if(map != null){
            IRecordCaseListener iRecordCaseListener = RecordCaseManager.getInstance().getRecordCaseListener();
            if (iRecordCaseListener != null) {
                Map<String, Object> tmpMap = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
                iRecordCaseListener.startHybridRecord(tmpMap);
            }
        }
        LogCatUtil.d(TAGName, Process.myPid() + " invoke trackJSLog. code is:" + code);
        return hashMap;
    }

    /**
     * Sends a monitor metric with the configured "m_monitor" priority, 99 when none is configured,
     * and always realtime 1. The page and pvid come from the "log_from" slot, then the stored
     * pvid, then the counter.
     */
    @Override
    public void trackMonitor(String metricName, Number metricValue, Map<String, ? extends Object> tags) {
        try {
            if (metricName == null || metricValue == null || metricName.trim().length() < 1) {
                LogCatUtil.e(TAGName, "无效参数:name,value为空.Ignore trackMonitor event.");
                //添加错误metric
                sendMonitorMetric("fx.ubt.mobile.dataloss", (double) MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!checkEvent("m_monitor")) {
                LogCatUtil.w(TAGName, "lose trackMonitor data, Monitor key is:" + metricName);
                return;
            }
            short priorType = DispatcherContext.getInstance().getPriorByType("m_monitor", (short) 99);
            Map<String, Object> tmpTags = tags == null ? new HashMap<String, Object>() : new HashMap<String, Object>(tags);

            long timeStamp = System.currentTimeMillis();// 时间戳
            Monitor.Builder monitorBuilder = new Monitor.Builder();
            monitorBuilder.ts(timeStamp);

            PageView currentPV = null;
            switch (String.valueOf(tmpTags.get("log_from"))) {
                case "hybrid":
                    currentPV = hybridPv;
                    break;
                case "crn":
                    currentPV = reactPv;
                    break;
                default:
                    currentPV = nativePv;
                    break;
            }

            if (currentPV != null) {
                monitorBuilder.pvid(currentPV.pvid);
                monitorBuilder.page(currentPV.page);
            } else {
                int pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                pvid = pvid == -1 ? prevPageViewID.get() : pvid;
                monitorBuilder.pvid((long) pvid);// pvid优先取配置中的pvid
                monitorBuilder.page(prevPageID);
            }
            monitorBuilder.metric_name(metricName);
            monitorBuilder.metric_value(metricValue.doubleValue());
            monitorBuilder.realtime(1);// 近实时
            List<MapFieldEntry> entries = new ArrayList<MapFieldEntry>();
            Set<String> keySet = tmpTags.keySet();
            for (String key : keySet) {
                entries.add(new MapFieldEntry(key, TypeConvertUtil.objectToString(tmpTags.get(key))));
            }
            monitorBuilder.tags(entries);
            List<Monitor> monitorList = new ArrayList<Monitor>();
            monitorList.add(monitorBuilder.build());
            com.ctrip.ubt.protobuf.Package.SubPack subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder().monitor(monitorList).build();
            addPackProtobuf(new Message("m_monitor", UBTDataType.m_monitor.ordinal(), "1", priorType, timeStamp, subPack), true);
            LogCatUtil.d(TAGName, Process.myPid() + " invoke trackMonitor. name:" + metricName + " value:" + metricValue);
        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
    }

    /**
     * The cid in later packs changes, while packs already built keep the old value.
     */
    @Override
    public void updateClientCode(String newClientCode) {
        this.clientCode = newClientCode;
        glcommonBuilder = updateCommonBuilderClientID(glcommonBuilder, newClientCode);
    }

    /**
     * Converts a JS exception map with "message", "stack" and "type" into a "crn" hybrid "error"
     * record and sends it through trackJSLog. The first stack frame supplies the line, file and
     * column, and every frame is added to the stack text. Other keys are appended as a final extra
     * object.
     */
    @Override
    public void wrapReactJSException(Map rnData) {
        String errorName = "";
        String lineNo = "";
        String filename = "";
        String postion = "";

        try {
            // A null or empty map is only logged.
            if (rnData == null || rnData.isEmpty()) {
                LogCatUtil.w(TAGName, "wrapReactJSException rnData is null, will ignore.");
                return;
            }

            Map<String, Object> tmpMap = new HashMap<String, Object>(rnData);
            errorName = TypeConvertUtil.objectToString(tmpMap.get("message"));

            StringBuilder errorStackBuilder = new StringBuilder();
            String stackStr = TypeConvertUtil.objectToString(tmpMap.get("stack"));
            // "stack" must be a JSON array of objects with methodName, file, lineNumber and
            // column. A null result skips the stack, while invalid JSON throws and nothing is
            // sent.
            JSONArray statckArray = JSONObject.parseArray(stackStr);
            // Only the first frame fills the line, file and column fields; missing values are
            // passed through formatNullString.
            if (statckArray != null) {
                if (statckArray.size() >= 1) {
                    JSONObject message = (JSONObject) statckArray.get(0);
                    String lineNumber = StringUtil.formatNullString(message.getString("lineNumber")),
                            column = StringUtil.formatNullString(message.getString("column")),
                            file = StringUtil.formatNullString(message.getString("file"));

                    lineNo = lineNumber;
                    filename = file;
                    postion = column;
                }

                // Each frame adds a line like "render @app.js :12 :5" followed by CRLF, with 0 for
                // a missing line or column.
                for (int index = 0; index < statckArray.size(); index++) {
                    JSONObject message = (JSONObject) statckArray.get(index);
                    String methodName = message.getString("methodName"),
                            file = message.getString("file");
                    int lineNumber = message.getIntValue("lineNumber"),
                            column = message.getIntValue("column");

                    errorStackBuilder.append(String.format("%s @%s :%d :%d", methodName, file, lineNumber, column));
                    errorStackBuilder.append("\r\n");
                }
            }

            // 组装errorName和errorStackBuilder为UBT Hybrid接口数据
            // "c": [page,vid,sid,pvid,...]
            Map<String, Object> hybridData = new HashMap<>(5);
            // category "crn" sends the record to the reactPv slot in track_ubt_js_sdk.
            hybridData.put("category", "crn");
            hybridData.put("dataType", "error");
            // "0" is below 1, so checkPriority replaces it with the configured m_hybrid priority.
            hybridData.put("priority", "0");
            // Follows the common array layout read by track_ubt_js_sdk: index 0 page, 1 vid, 2
            // sid, 3 pvid reference.
            List<Object> commonList = new ArrayList<>(12);
            // Uses the current "crn" page when one exists, otherwise the previous page code.
            commonList.add(reactPv == null ? prevPageID : reactPv.page);
            commonList.add(vid);
            // sid is left empty here; track_ubt_js_sdk writes the current sid into index 2.
            commonList.add("");
            commonList.add(getPrevPageViewID());
            commonList.add("");
            commonList.add("");
            commonList.add("");
            commonList.add("3.0.17");
            commonList.add("");
            commonList.add("CRN");

            hybridData.put("c", JSON.toJSONString(commonList));

            // "d": [errorCode, message, lineNumber, file, errorType, ...]
            List<Object> dataList = new ArrayList<>(18);
            // The data array starts with error code "9", the message, line, file and error type.
            // It then holds the time, flags, the JS "type", the column and the formatted stack.
            dataList.add("9");
            dataList.add(errorName);
            dataList.add(lineNo);
            dataList.add(filename);
            dataList.add("Crn-error");
            dataList.add("");
            dataList.add(System.currentTimeMillis());
            dataList.add("1");
            dataList.add("0");
            dataList.add(TypeConvertUtil.objectToString(tmpMap.get("type")));
            dataList.add(postion);
            dataList.add(errorStackBuilder.toString());

            // Copied from the raw map with the three fields already used removed, so only the
            // remaining keys are added.
            Map<String, Object> tmpType = new HashMap<>(rnData);
            tmpType.remove("message");
            tmpType.remove("stack");
            tmpType.remove("type");
            dataList.add(tmpType);
            hybridData.put("d", JSON.toJSONString(dataList));
            // dataType "error" takes the default branch in track_ubt_js_sdk, so the data is sent
            // unchanged. Index 3 of the common array is then resolved to the mapped or current
            // pvid.
            trackJSLog("ubt_js_sdk", hybridData);

        } catch (Throwable e) {
            LogCatUtil.e(TAGName, e.getMessage(), e);
        }
        LogCatUtil.d(TAGName, Process.myPid() + " invoke wrapReactJSException, errorName is:" + errorName);
    }

    /**
     * Holder class: the JVM creates the single instance the first time it is accessed.
     */
    static class InstanceEnum {
        private static final UBTMobileAgent instance = new UBTMobileAgent();
    }
}
