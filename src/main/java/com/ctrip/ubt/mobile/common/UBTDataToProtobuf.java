/*
 * Turns one tracked event, held as positional lists in a UBTData body and header, into a protobuf
 * SubPack. toSubPack picks a converter by the message type string. Each converter reads body
 * fields by index, builds one record of the matching kind, wraps it in a one-element list and
 * attaches a Common built from the header list. The hybrid converter instead reads a single string
 * map and sets no Common. Any exception from casting, indexing or number parsing ends in
 * toSubPack, which logs it and returns null.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UBTDataToProtobuf {
    /**
     * Single shared instance; the constructor is private, so callers go through INSTANCE.
     */
    public static final UBTDataToProtobuf INSTANCE = new UBTDataToProtobuf();
    private static final String LOG_TAG = "UBTMobileAgent-UBTDataToProtobuf";

    private UBTDataToProtobuf(){}

    /**
     * Builds the shared header block from the header list. Index 0 is a map converted to entries,
     * indexes 1 to 3 become strings, and index 5 is an optional map. Index 4 is not read here;
     * each converter reads it as sid.
     */
    private Common toCommon(final List<Object> ubtData) {

        Common.Builder builder = new Common.Builder();
        builder.agent(TypeConvertUtil.mapToMapFieldEntry((Map)ubtData.get(0)));
        // Concatenating with an empty string turns any value into text, so a null entry becomes
        // the text "null" rather than failing.
        builder.appid("" + ubtData.get(1));
        builder.cid("" + ubtData.get(2));
        builder.vid("" + ubtData.get(3));
        // A header list shorter than six entries, or a non-map at index 5, throws here and simply
        // leaves custvars unset.
        try {
            builder.custvars(TypeConvertUtil.mapToMapFieldEntry((Map) ubtData.get(5)));
        }catch(Exception e){
        }
        return builder.build();
    }

    private SubPack.Builder toUserTrace(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();
        UserTrace.Builder builder = new UserTrace.Builder();
        // Numbers are parsed from their text form, so Integer 42 and String "42" both give 42L. A
        // null or non-numeric entry throws NumberFormatException up to toSubPack.
        builder.pvid(Long.valueOf("" + data.get(0)));
        builder.ts(Long.valueOf("" + data.get(1)));
        builder.page("" + data.get(2));
        builder.trace_code("" + data.get(3));
        builder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map)data.get(4)));
        // The sequence at body index 5 is optional: if it is missing or not numeric, the record is
        // built without it.
        try{
            builder.sequence(Long.valueOf(""+data.get(5)));
        }catch(Exception e){
        }

        // sid comes from header index 4, not from the body, and unlike sequence it is required.
        builder.sid(Long.valueOf(""+common.get(4)));
        // Each SubPack carries exactly one trace record.
        List<UserTrace> traces = new ArrayList<UserTrace>(1);
        traces.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.trace(traces);
        return subPackBuilder;
    }

    /**
     * Same pattern as toUserTrace. The body holds pvid, ts, page, action code, target, category,
     * an extra-data map and an optional sequence at index 7.
     */
    private SubPack.Builder toUserAction(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();
        UserAction.Builder builder = new UserAction.Builder();
        builder.pvid(Long.valueOf("" + data.get(0)));
        builder.ts(Long.valueOf("" + data.get(1)));
        builder.page("" + data.get(2));
        builder.action_code("" + data.get(3));
        builder.target("" + data.get(4));
        builder.category("" + data.get(5));
        builder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map)data.get(6)));
        try{
            builder.sequence(Long.valueOf(""+data.get(7)));
        }catch(Exception e){
        }

        builder.sid(Long.valueOf(""+common.get(4)));
        List<UserAction> actions = new ArrayList<UserAction>(1);
        actions.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.action(actions);
        return subPackBuilder;
    }

    /**
     * Body layout is pvid, ts, page, metric name, a value parsed as a double, a tags map and an
     * optional sequence at index 6.
     */
    private SubPack.Builder toUserMetric(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();
        UserMetric.Builder builder = new UserMetric.Builder();
        builder.pvid(Long.valueOf("" + data.get(0)));
        builder.ts(Long.valueOf("" + data.get(1)));
        builder.page("" + data.get(2));
        builder.metric_name("" + data.get(3));
        // Double parsing accepts text such as "3" or "2.5", giving 3.0 and 2.5.
        builder.metric_value(Double.valueOf("" + data.get(4)));
        builder.tags(TypeConvertUtil.mapToMapFieldEntry((Map)data.get(5)));
        try{
            builder.sequence(Long.valueOf(""+data.get(6)));
        }catch(Exception e){
        }

        builder.sid(Long.valueOf(""+common.get(4)));
        List<UserMetric> metrics = new ArrayList<UserMetric>(1);
        metrics.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.metric(metrics);
        return subPackBuilder;
    }


    /**
     * Page view layout is pvid, ts, page, duration, previous pvid, previous page, an extra-data
     * map and an optional sequence at index 7. Duration and previous pvid must parse as longs.
     */
    private SubPack.Builder toPV(UBTData ubtData){
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();
        PageView.Builder builder = new PageView.Builder();
        builder.pvid(Long.valueOf(""+data.get(0)));
        builder.ts(Long.valueOf(""+data.get(1)));
        builder.page(""+data.get(2));
        builder.duration(Long.valueOf(""+data.get(3)));
        builder.prevpvid(Long.valueOf(""+data.get(4)));
        builder.prevpage(""+data.get(5));
        builder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map)data.get(6)));
        try{
            builder.sequence(Long.valueOf(""+data.get(7)));
        }catch(Exception e){
        }

        builder.sid(Long.valueOf(""+common.get(4)));
        List<PageView> pvs = new ArrayList<PageView>(1);
        pvs.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.pv(pvs);
        return subPackBuilder;
    }

    /**
     * Reads the same body layout as toUserMetric but fills a Monitor record and stores it in the
     * SubPack's monitor list.
     */
    private SubPack.Builder toMonitor(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();
        Monitor.Builder builder = new Monitor.Builder();
        builder.pvid(Long.valueOf("" + data.get(0)));
        builder.ts(Long.valueOf("" + data.get(1)));
        builder.page("" + data.get(2));
        builder.metric_name("" + data.get(3));
        builder.metric_value(Double.valueOf("" + data.get(4)));
        builder.tags(TypeConvertUtil.mapToMapFieldEntry((Map)data.get(5)));
        try{
            builder.sequence(Long.valueOf(""+data.get(6)));
        }catch(Exception e){
        }

        builder.sid(Long.valueOf(""+common.get(4)));
        List<Monitor> metrics = new ArrayList<Monitor>(1);
        metrics.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.monitor(metrics);
        return subPackBuilder;
    }


    /**
     * The body's first element must be a string map with the keys type, common, data and seq. Its
     * values are passed through as they are, and no Common block is built.
     */
    private SubPack.Builder toHybrid(UBTData ubtData) {
        Map<String,String> data = (Map<String,String>) ubtData.getBody().getData().get(0);
        Hybrid.Builder builder = new Hybrid.Builder();
        builder.type(data.get("type"));
        builder.common(data.get("common"));
        builder.data(data.get("data"));
        // seq is mandatory: a missing key hands parseLong a null, which throws, and toSubPack
        // turns that into a null result.
        builder.sequence(Long.parseLong(data.get("seq")));
        List<Hybrid> hybrids = new ArrayList<Hybrid>(1);
        hybrids.add(builder.build());

        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.hybrid(hybrids);
        return subPackBuilder;
    }

    /**
     * Returns null when the message has no UBTData, when its type matches none of the six names,
     * or when a converter throws; otherwise it returns the built SubPack.
     */
    public SubPack toSubPack(Message ubtData) {
        SubPack p = null;
        if (ubtData.getUbtData() != null) {
            try {
                SubPack.Builder spb = null;
                // Putting the literal first in equals keeps a null type from throwing; such a
                // message falls through every branch and yields null.
                if("m_pv".equals(ubtData.getType())){
                    spb = toPV(ubtData.getUbtData());
                }else if("m_trace".equals(ubtData.getType())){
                    spb = toUserTrace(ubtData.getUbtData());
                }else if("m_action".equals(ubtData.getType())){
                    spb = toUserAction(ubtData.getUbtData());
                }else if("m_metric".equals(ubtData.getType())){
                    spb = toUserMetric(ubtData.getUbtData());
                }else if("m_monitor".equals(ubtData.getType())){
                    spb = toMonitor(ubtData.getUbtData());
                }else if("m_hybrid".equals(ubtData.getType())){
                    spb = toHybrid(ubtData.getUbtData());
                }
                if (spb != null){
                    p = spb.build();
                }
            } catch (Exception e) {
                // The error is logged with its stack trace and not rethrown, so callers see only
                // the null result.
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return p;
    }
}
