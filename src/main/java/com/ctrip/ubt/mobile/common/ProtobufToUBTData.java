/*
 * Converts protobuf SubPacks into UBTData records whose header carries a type, a version and a
 * positional common list, and whose body carries a positional data list. Each makeX(Message)
 * overload returns a UBTData already cached on the message if there is one, and otherwise converts
 * the message's SubPack with the matching makeX(SubPack), which reads only the first event of its
 * category. The monitor helpers reuse makeMonitor or its field layout to build lists or
 * header-keyed maps of bodies, and subpackToUBTData picks a converter from a type string. Every
 * method is static and keeps no state.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtobufToUBTData {

    private ProtobufToUBTData() {
    }

    /**
     * A cached conversion wins, so the SubPack is read only when the message holds no UBTData.
     */
    public static UBTData makeAction(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeAction(message.getSubPack());
    }

    /**
     * Returns null for a null SubPack or one with no actions. Only action.get(0) is converted, and
     * any further actions are ignored. A null first element gives a UBTData with type and version
     * set but no common values and no body data.
     */
    public static UBTData makeAction(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.action.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_action", "3");
        UserAction action = subpack.action.get(0);
        if (action == null) {
            return ubtData;
        }
        // Body positions: pvid, ts, page, action_code, target, category, extra_data as a Map,
        // sequence; the list is positional, so inserting or reordering a field shifts every later
        // one.
        ArrayList<Object> insideData = new ArrayList<Object>();
        insideData.add(action.pvid);
        insideData.add(action.ts);
        insideData.add(action.page);
        insideData.add(action.action_code);
        insideData.add(action.target);
        insideData.add(action.category);
        insideData.add(TypeConvertUtil.mapFieldEntryToMap(action.extra_data));
        insideData.add(action.sequence);

        // Common order shared by the action, malfunction, metric, monitor, pv, trace and real-time
        // monitor conversions: agent map, appid, cid, vid, the event's own sid, custvars map.
        // subpack.common must be non-null here.
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(action.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makeHybrid(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeHybrid(message.getSubPack());
    }

    /**
     * Unlike the other converters, this adds nothing to the header's common list and puts a single
     * map, keyed type, common, data and seq, as the only body element.
     */
    public static UBTData makeHybrid(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.hybrid.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_hybrid", "1");
        Hybrid hybrid = subpack.hybrid.get(0);
        if (hybrid == null) {
            return ubtData;
        }
        ArrayList<Object> insideData = new ArrayList<Object>();
        Map<String, Object> hyData = new HashMap<String, Object>();
        hyData.put("type", hybrid.type);
        hyData.put("common", hybrid.common);
        hyData.put("data", hybrid.data);
        // Sequence is stored as a String here, while the other converters store it as is; a null
        // sequence throws.
        hyData.put("seq", hybrid.sequence.toString());
        insideData.add(hyData);

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makeMalfunction(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeMalfunction(message.getSubPack());
    }

    /**
     * Body positions: pvid, ts, page, type, category, message, backtrace, target, repeated,
     * extra_data map, sequence, followed by the same common list as makeAction.
     */
    public static UBTData makeMalfunction(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.malfunction.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_malfunction", "1");
        Malfunction malfunction = subpack.malfunction.get(0);
        if (malfunction == null) {
            return ubtData;
        }

        ArrayList<Object> insideData = new ArrayList<Object>();
        insideData.add(malfunction.pvid);
        insideData.add(malfunction.ts);
        insideData.add(malfunction.page);
        insideData.add(malfunction.type);
        insideData.add(malfunction.category);
        insideData.add(malfunction.message);
        insideData.add(malfunction.backtrace);
        insideData.add(malfunction.target);
        insideData.add(malfunction.repeated);
        insideData.add(TypeConvertUtil.mapFieldEntryToMap(malfunction.extra_data));
        insideData.add(malfunction.sequence);

        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(malfunction.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makeMetric(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeMetric(message.getSubPack());
    }

    /**
     * Seven body positions, pvid, ts, page, metric_name, metric_value, tags map, sequence; this is
     * the same layout that makeMonitor and monitorListToUBTBodyList use for Monitor.
     */
    public static UBTData makeMetric(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.metric.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_metric", "3");
        UserMetric pro_metric = subpack.metric.get(0);
        if (pro_metric == null) {
            return ubtData;
        }

        ArrayList<Object> insideData = new ArrayList<Object>();

        insideData.add(pro_metric.pvid);
        insideData.add(pro_metric.ts);
        insideData.add(pro_metric.page);
        insideData.add(pro_metric.metric_name);
        insideData.add(pro_metric.metric_value);
        insideData.add(TypeConvertUtil.mapFieldEntryToMap(pro_metric.tags));
        insideData.add(pro_metric.sequence);

        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(pro_metric.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makeMonitor(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeMonitor(message.getSubPack());
    }

    /**
     * Returns null when the SubPack is null or carries no monitors; callers that dereference the
     * result must rule that out first.
     */
    public static UBTData makeMonitor(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.monitor.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_monitor", "1");

        Monitor monitor = subpack.monitor.get(0);
        if (monitor == null) {
            return ubtData;
        }
        ArrayList<Object> insideData = new ArrayList<Object>();

        insideData.add(monitor.pvid);
        insideData.add(monitor.ts);
        insideData.add(monitor.page);
        insideData.add(monitor.metric_name);
        insideData.add(monitor.metric_value);
        insideData.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
        insideData.add(monitor.sequence);

        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(monitor.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makePV(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makePV(message.getSubPack());
    }

    /**
     * PV body positions: pvid, ts, page, duration, prevpvid, prevpage, extra_data map, sequence;
     * the header version is 2 here, where the others use 1 or 3.
     */
    public static UBTData makePV(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.pv.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_pv", "2");
        PageView pv = subpack.pv.get(0);
        if (pv == null) {
            return ubtData;
        }
        ArrayList<Object> insideData = new ArrayList<Object>();
        insideData.add(pv.pvid);
        insideData.add(pv.ts);
        insideData.add(pv.page);
        insideData.add(pv.duration);
        insideData.add(pv.prevpvid);
        insideData.add(pv.prevpage);

        insideData.add(TypeConvertUtil.mapFieldEntryToMap(pv.extra_data));
        insideData.add(pv.sequence);

        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(pv.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    public static UBTData makeTrace(Message message) {
        UBTData ubtData = message.getUbtData();
        if (ubtData != null)
            return ubtData;
        return makeTrace(message.getSubPack());
    }

    /**
     * Reads only subpack.trace; no method here converts privateTrace events.
     */
    public static UBTData makeTrace(SubPack subpack) {
        UBTData ubtData = null;
        if ((subpack == null) || (subpack.trace.size() <= 0)) {
            return ubtData;
        }
        ubtData = new UBTData("m_trace", "3");
        UserTrace trace = subpack.trace.get(0);
        if (trace == null) {
            return ubtData;
        }
        ArrayList<Object> insideData = new ArrayList<Object>();
        insideData.add(trace.pvid);
        insideData.add(trace.ts);
        insideData.add(trace.page);
        insideData.add(trace.trace_code);
        insideData.add(TypeConvertUtil.mapFieldEntryToMap(trace.extra_data));
        insideData.add(trace.sequence);

        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
        ubtData.addCommon(subpack.common.appid);
        ubtData.addCommon(subpack.common.cid);
        ubtData.addCommon(subpack.common.vid);
        ubtData.addCommon(trace.sid);
        ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

        ubtData.putBody(insideData);
        return ubtData;
    }

    /**
     * Builds one Body per monitor with makeMonitor's field layout, but with no header and no id.
     * Null or empty input gives null, and a null element throws.
     */
    public static List<Body> monitorListToUBTBodyList(List<Monitor> monitorList) {
        if ((monitorList == null) || (monitorList.size() <= 0)) {
            return null;
        }

        List<Body> bodyList = new ArrayList<Body>(monitorList.size());
        for (Monitor monitor : monitorList) {
            ArrayList<Object> insideData = new ArrayList<Object>();
            insideData.add(monitor.pvid);
            insideData.add(monitor.ts);
            insideData.add(monitor.page);
            insideData.add(monitor.metric_name);
            insideData.add(monitor.metric_value);
            insideData.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
            insideData.add(monitor.sequence);
            Body body = new Body();
            body.setData(insideData);
            bodyList.add(body);
        }
        return bodyList;
    }

    /**
     * One entry per input SubPack, in order, which is null where a SubPack is null or has no
     * monitors. subPackList must be non-null.
     */
    public static List<UBTData> monitorSubPackListToUBTList(List<SubPack> subPackList) {
        List<UBTData> list = new ArrayList<UBTData>(subPackList.size());
        for (int index = 0; index < subPackList.size(); index++) {
            SubPack sp = subPackList.get(index);
            list.add(makeMonitor(sp));
        }
        return list;
    }

    /**
     * Groups monitor bodies by header and gives each body its SubPack's index as id. Example:
     * three SubPacks whose headers match as keys give one list of bodies with ids 0, 1 and 2.
     * Every SubPack needs at least one monitor, because a null from makeMonitor throws at setID.
     */
    public static Map<Header, List<Body>> monitorSubPackListToUBTMonitorCache(List<SubPack> subPackList) {
        Map<Header, List<Body>> mapList = new HashMap<Header, List<Body>>();

        for (int index = 0; index < subPackList.size(); index++) {
            SubPack sp = subPackList.get(index);
            UBTData data = makeMonitor(sp);
            data.setID(index);
            List<Body> list = mapList.get(data.getHeader());
            if (list == null) {
                list = new ArrayList<Body>();
                mapList.put(data.getHeader(), list);
            }
            list.add(data.getBody());
        }
        return mapList;
    }

    /**
     * Builds one header per Common key from that Common's fields plus the sid of the first monitor
     * in its list, then maps it to bodies for the whole list. Each list must be non-null and
     * non-empty, or get(0) throws.
     */
    public static Map<Header, List<Body>> realTimeSendMonitorCacheToUBTMonitorCache(Map<Common, List<Monitor>> realTimeSendMap) {
        Map<Header, List<Body>> ubtMap = new HashMap<Header, List<Body>>();
        UBTData ubtData = null;
        for (Common common : realTimeSendMap.keySet()) {
            ubtData = new UBTData("m_monitor", "1");
            List<Monitor> monitorList = realTimeSendMap.get(common);
            ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(common.agent));
            ubtData.addCommon(common.appid);
            ubtData.addCommon(common.cid);
            ubtData.addCommon(common.vid);
            ubtData.addCommon(monitorList.get(0).sid);
            ubtData.addCommon(TypeConvertUtil.mapFieldEntryToMap(common.custvars));
            ubtMap.put(ubtData.getHeader(), monitorListToUBTBodyList(monitorList));
        }
        return ubtMap;
    }

    /**
     * Only six types are dispatched; m_malfunction, any other string and null all return null.
     */
    public static UBTData subpackToUBTData(SubPack subpack, String type) {
        UBTData ubtData = null;
        if ("m_trace".equals(type)) {
            ubtData = makeTrace(subpack);
        } else if ("m_metric".equals(type)) {
            ubtData = makeMetric(subpack);
        } else if ("m_monitor".equals(type)) {
            ubtData = makeMonitor(subpack);
        } else if ("m_hybrid".equals(type)) {
            ubtData = makeHybrid(subpack);
        } else if("m_action".equals(type)) {
            ubtData = makeAction(subpack);
        } else if ("m_pv".equals(type)) {
            ubtData = makePV(subpack);
        }
        return ubtData;
    }
}
