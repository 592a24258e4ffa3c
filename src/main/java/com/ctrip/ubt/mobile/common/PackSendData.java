/*
 * Turns lists of queued Message objects into two outgoing forms. messageListToUBTCache sends each
 * message, by its type string, to a ProtobufToUBTData converter and groups the resulting bodies
 * under their header. packageMessageList takes each message's SubPack, merges SubPacks that share
 * a Common key by concatenating their event lists, and wraps the merged SubPacks in one Package.
 * The class keeps no instance state and is reached through one shared instance. Null or empty
 * input makes both public methods return null, and caught exceptions are logged, not rethrown.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackSendData {

    /**
     * Single-constant enum used as a holder: the JVM creates the constant, and with it the one
     * PackSendData, once, when getInstance first touches InstanceEnum.
     */
    private enum InstanceEnum {
        PackSendDataEnum(new PackSendData());

        private PackSendData instance;

        InstanceEnum(PackSendData instance) {
            this.instance = instance;
        }
    }

    public static PackSendData getInstance() {
        return InstanceEnum.PackSendDataEnum.instance;
    }

    private static final String LOG_TAG = "UBTMobileAgent-PackSendData";

    private PackSendData() {
    }

    /**
     * Groups SubPacks by their Common value and concatenates the event lists of SubPacks that
     * share a key. Only the first non-empty category of each SubPack is merged, tested in the
     * order action, trace, privateTrace, monitor, pv, metric, hybrid, malfunction, so a SubPack
     * holding both actions and traces adds only its actions. Example: A{common c, 2 actions} and
     * B{common c, 1 action} give one entry for c with 3 actions, A's two first.
     */
    private Map<Common, Package.SubPack> mergeCommonForSubPackList(
           List<Package.SubPack> subPackLis) {
        Map<Common, Package.SubPack> myCacheMap = null;
        if ((subPackLis == null) || (subPackLis.size() < 1)) {
            return myCacheMap;
        }
        // ConcurrentHashMap rejects null keys and values, so a SubPack with a null common throws
        // on lookup; the catch below then returns whatever was merged before it.
        myCacheMap = new ConcurrentHashMap<Common, Package.SubPack>();
        try {
            for (int index =0;index < subPackLis.size();index ++) {
                SubPack sp = subPackLis.get(index);
                if (sp == null) {
                    continue;
                }
                Common common = sp.common;
                SubPack temp = myCacheMap.get(common);
                if (temp == null) {
                    temp = new SubPack.Builder().common(common).build();
                }
                if (sp.action.size() > 0) {
                    // Each merge copies the stored list and then the incoming list into a new
                    // list, stored items first, and rebuilds temp through a builder seeded from
                    // temp.
                    List<UserAction> list = new ArrayList<UserAction>();
                    list.addAll(temp.action);
                    list.addAll(sp.action);
                    temp = new SubPack.Builder(temp).action(list).build();
                } else if (sp.trace.size() > 0) {
                    List<UserTrace> list = new ArrayList<UserTrace>();
                    list.addAll(temp.trace);
                    list.addAll(sp.trace);
                    temp = new SubPack.Builder(temp).trace(list).build();
                } else if (sp.privateTrace.size() > 0) {
                    List<UserTrace> list = new ArrayList<UserTrace>();
                    list.addAll(temp.privateTrace);
                    list.addAll(sp.privateTrace);
                    temp = new SubPack.Builder(temp).privateTrace(list)
                            .build();
                } else if (sp.monitor.size() > 0) {
                    List<Monitor> list = new ArrayList<Monitor>();
                    list.addAll(temp.monitor);
                    list.addAll(sp.monitor);
                    temp = new SubPack.Builder(temp).monitor(list).build();
                } else if (sp.pv.size() > 0) {
                    List<PageView> list = new ArrayList<PageView>();
                    list.addAll(temp.pv);
                    list.addAll(sp.pv);
                    temp = new SubPack.Builder(temp).pv(list).build();
                } else if (sp.metric.size() > 0) {
                    List<UserMetric> list = new ArrayList<UserMetric>();
                    list.addAll(temp.metric);
                    list.addAll(sp.metric);
                    temp = new SubPack.Builder(temp).metric(list).build();
                } else if (sp.hybrid.size() > 0) {
                    List<Hybrid> list = new ArrayList<Hybrid>();
                    list.addAll(temp.hybrid);
                    list.addAll(sp.hybrid);
                    temp = new SubPack.Builder(temp).hybrid(list).build();
                } else if (sp.malfunction.size() > 0) {
                    List<Malfunction> list = new ArrayList<Malfunction>();
                    list.addAll(temp.malfunction);
                    list.addAll(sp.malfunction);
                    temp = new SubPack.Builder(temp).malfunction(list).build();
                }
                // Stored even when sp has no events in any category, so such a SubPack still
                // produces an entry for its Common.
                myCacheMap.put(common, temp);
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return myCacheMap;
    }

    /**
     * Part order follows the map's key iteration, not the order of the original messages; a null
     * or empty map gives null.
     */
    private Package packageSubPackToPackage(Map<Common, Package.SubPack> subPackMap) {
        Package pkg = null;
        if( (subPackMap != null) && !subPackMap.isEmpty())  {
            Package.Builder pkgBulider = new Package.Builder();
            List<SubPack> list = new ArrayList<SubPack>();
            for (Common key : subPackMap.keySet()) {
                list.add(subPackMap.get(key));
            }
            pkgBulider.part(list);
            pkg = pkgBulider.build();
        }
        return pkg;
    }

    /**
     * Unrecognised types and converters that return null are skipped. Each body gets its message's
     * id and is appended to the list for its header, which is created on first use.
     */
    public Map<Header, List<Body>> messageListToUBTCache(List<Message> messageList) {
        if ((messageList == null) || messageList.isEmpty()) {
            return null;
        }
        Map<Header, List<Body>> cacheMap = new ConcurrentHashMap<Header, List<Body>>();
        UBTData ubtData = null;
        try {
            for (Message message : messageList) {
                // Per-message try keeps one failing message, such as one with a null type, from
                // dropping the rest of the batch.
                try {
                    // Reset on each pass so that, when no type matches, the previous message's
                    // result is not reused.
                    ubtData = null;
                    String type = message.getType();
                    if (type.equals("m_pv")) {
                        ubtData = ProtobufToUBTData.makePV(message);
                    } else if (type.equals("m_metric")) {
                        ubtData = ProtobufToUBTData.makeMetric(message);
                    } else if (type.equals("m_monitor")) {
                        ubtData = ProtobufToUBTData.makeMonitor(message);
                    } else if (type.equals("m_action")) {
                        ubtData = ProtobufToUBTData.makeAction(message);
                    } else if (type.equals("m_trace")) {
                        ubtData = ProtobufToUBTData.makeTrace(message);
                    } else if (type.equals("m_hybrid")) {
                        ubtData = ProtobufToUBTData.makeHybrid(message);
                    } else if ("m_malfunction".equals(type)) {
                        ubtData = ProtobufToUBTData.makeMalfunction(message);
                    }
                    if (ubtData == null) {
                        continue;
                    }
                    // The converter may return a UBTData cached on the message, so this sets the
                    // id on the body of that shared object.
                    ubtData.setID(message.getId());
                    List<Body> bodyList = cacheMap.get(ubtData.getHeader());
                    if (bodyList == null) {
                        bodyList = new ArrayList<Body>();
                        cacheMap.put(ubtData.getHeader(), bodyList);
                    }
                    bodyList.add(ubtData.getBody());
                } catch (Exception e) {
                    LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + e.getStackTrace());
                }
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + e.getStackTrace());
        }
        return cacheMap;
    }

    // 将Message 中的协议层级转为 Package 对应的SubPack层级，并按 Common 合并
    public Package packageMessageList(List<Message> messageList) {
        Package pkg = null;
        if ((messageList == null) || messageList.isEmpty()) {
            return pkg;
        }
        try {
            List<SubPack> temp = new ArrayList<SubPack>();
            // A null message throws here, and the catch leaves pkg null for the whole batch; null
            // SubPacks are added and later skipped by the merge.
            for (int index = 0; index < messageList.size(); index++) {
                Message message = messageList.get(index);
                temp.add(message.getSubPack());
            }
            pkg = packageSubPackToPackage(mergeCommonForSubPackList(temp));
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return pkg;
    }
}
