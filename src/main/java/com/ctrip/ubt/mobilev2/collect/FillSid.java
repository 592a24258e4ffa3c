/*
 * Prepares a batch of messages for storage by sorting a copy of the list, resetting each message
 * id to zero and rebuilding each SubPack so that its first entry of the kind named by the message
 * type carries a new sequence id. Oversized user data in that entry is replaced with a single
 * UBT_WARN placeholder, and the oversize is logged when running in UAT. The rebuilt SubPack keeps
 * only the common section and that one entry; further entries and lists of other kinds are not
 * carried over. When no matching entry exists or the type is not recognized, the message keeps its
 * original SubPack.
 */
package com.ctrip.ubt.mobilev2.collect;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FillSid {
	///log tag
	private static final	 String LOG_TAG = "UBTMobileAgent-FillSid";
	
	/**
	 * Sorts a shallow copy by Message's natural ordering, so the caller's list order is untouched
	 * but the message objects themselves are shared and get mutated by setId and setSubPack.
	 * Returns null for an empty input; otherwise every non-null message appears once in the
	 * result, in sorted order.
	 */
	public static List<Message> fillSid(List<Message> messages) {
		List<Message> ret = null;
		
		List<Message> orderedMessages = new ArrayList<Message>(messages);
		if(orderedMessages == null || orderedMessages.size() < 1) {
			return null;
		}

		ret = new ArrayList<Message>(orderedMessages.size());
		Collections.sort(orderedMessages);

		Message tmpMsg;
		String type;
		SubPack subPack;
		for(int index = 0; index < orderedMessages.size(); index++) {
			tmpMsg = orderedMessages.get(index);
			if(tmpMsg == null) {
				continue;
			}

			tmpMsg.setId(0);
			type = tmpMsg.getType();
			subPack = tmpMsg.getSubPack();

			// A null result here means no rebuild happened, and the original SubPack is left in
			// place.
			subPack = fillSidInSubPack(subPack, type);

			if(subPack != null) {
				tmpMsg.setSubPack(subPack);
			}

			// Messages are added whether or not their SubPack was rebuilt, so only null entries
			// are skipped.
			ret.add(tmpMsg);
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	private static SubPack fillSidInSubPack(SubPack subPack, String type) {
		SubPack ret = null;
		SubPack.Builder tmpSubPackBuilder = null;

		int totalMax;

		PageView tmpPV;
		PageView.Builder tmpPVBuilder;
		List<PageView> newPVs;

		UserAction tmpAction;
		UserAction.Builder tmpActionBuilder;
		List<UserAction> newActions;

		UserTrace tmpTrace;
		UserTrace.Builder tmpTraceBuilder;
		List<UserTrace> newTraces;

		UserMetric tmpMetric;
		UserMetric.Builder tmpMetricBuilder;
		List<UserMetric> newMetrics;

		Hybrid tmpHybrid;
		Hybrid.Builder tmpHybridBuilder;
		List<Hybrid> newHybrids;
		
		Monitor tmpMonitor;
		Monitor.Builder tmpMon;
		List<Monitor> newMonitors;

		Malfunction tmp;
		Malfunction.Builder malfunctionBuilder;
		List<Malfunction> news;

		// Read from config for every message; the default is 20480 characters of JSON.
		totalMax = ConfigManager.getInstance().getUserDataMaxLength();

		if(subPack == null) {
			return null;
		}

		if("m_pv".equals(type)) {
			// An empty pv list yields null, so the caller keeps the message unchanged.
			if(subPack.pv.size() < 1) {
				return null;
			}
			tmpPV = subPack.pv.get(0);

			tmpPVBuilder = new PageView.Builder(tmpPV);
			// Page views draw their sid from createSidNumForPV, while every other kind below uses
			// getSidSequenceNum.
			tmpPVBuilder.sid(WriteSequence.createSidNumForPV());

			// The limit is compared against the JSON length of extra_data; for example, entries
			// that serialize to 25000 characters exceed the default 20480 and are replaced.
			if(getUserDataLength(tmpPV.extra_data) > totalMax) {
				// The key only feeds the UAT log line, naming the kind and page of the oversized
				// entry.
				tmpPVBuilder.extra_data(makeDefaultLongUserData("pv_" + tmpPVBuilder.page));
			}

			// Capacity 2 is allocated, but only the single rebuilt entry is ever added.
			newPVs = new ArrayList<PageView>(2);
			newPVs.add(tmpPVBuilder.build());
			
			tmpSubPackBuilder = new SubPack.Builder();

			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.pv(newPVs);

			ret = tmpSubPackBuilder.build();
		}
		else if("m_action".equals(type)) {
			if(subPack.action.size() < 1) {
				return null;
			}

			tmpAction = subPack.action.get(0);

			tmpActionBuilder = new UserAction.Builder(tmpAction);
			tmpActionBuilder.sid(WriteSequence.getSidSequenceNum());
			
			if(getUserDataLength(tmpAction.extra_data) > totalMax) {
				tmpActionBuilder.extra_data(makeDefaultLongUserData("action_" + tmpActionBuilder.action_code));
			}

			newActions = new ArrayList<UserAction>(2);
			newActions.add(tmpActionBuilder.build());

			tmpSubPackBuilder = new SubPack.Builder();

			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.action(newActions);

			ret = tmpSubPackBuilder.build();
		}
		else if("m_trace".equals(type)) {
			// The trace list is checked before privateTrace, so a SubPack that has both keeps only
			// its first trace entry, rebuilt into the trace list.
			if(subPack.trace.size() >= 1) {
				tmpTrace = subPack.trace.get(0);

				tmpTraceBuilder = new UserTrace.Builder(tmpTrace);
				tmpTraceBuilder.sid(WriteSequence.getSidSequenceNum());
				
				if(getUserDataLength(tmpTrace.extra_data) > totalMax) {
					tmpTraceBuilder.extra_data(makeDefaultLongUserData("trace_" + tmpTraceBuilder.trace_code));
				}

				newTraces = new ArrayList<UserTrace>(2);
				newTraces.add(tmpTraceBuilder.build());

				tmpSubPackBuilder = new SubPack.Builder();

				tmpSubPackBuilder.common(subPack.common);
				tmpSubPackBuilder.trace(newTraces);

				ret = tmpSubPackBuilder.build();
			}
			else if(subPack.privateTrace.size() >= 1) {
				tmpTrace = subPack.privateTrace.get(0);

				tmpTraceBuilder = new UserTrace.Builder(tmpTrace);
				tmpTraceBuilder.sid(WriteSequence.getSidSequenceNum());
				
				if(getUserDataLength(tmpTrace.extra_data) > totalMax) {
					tmpTraceBuilder.extra_data(makeDefaultLongUserData("privateTrace_" + tmpTraceBuilder.trace_code));
				}

				newTraces = new ArrayList<UserTrace>(2);
				newTraces.add(tmpTraceBuilder.build());

				tmpSubPackBuilder = new SubPack.Builder();

				tmpSubPackBuilder.common(subPack.common);
				tmpSubPackBuilder.privateTrace(newTraces);

				ret = tmpSubPackBuilder.build();
			}
			else {
				return null;
			}
		}
		else if("m_metric".equals(type)) {
			if(subPack.metric.size() < 1) {
				return null;
			}

			tmpMetric = subPack.metric.get(0);

			tmpMetricBuilder = new UserMetric.Builder(tmpMetric);
			tmpMetricBuilder.sid(WriteSequence.getSidSequenceNum());
			
			// Metrics keep their user data in tags rather than extra_data, so tags are measured
			// and replaced.
			if(getUserDataLength(tmpMetric.tags) > totalMax) {
				tmpMetricBuilder.tags(makeDefaultLongUserData("metric_" + tmpMetricBuilder.metric_name));
			}

			newMetrics = new ArrayList<UserMetric>(2);
			newMetrics.add(tmpMetricBuilder.build());

			tmpSubPackBuilder = new SubPack.Builder();

			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.metric(newMetrics);

			ret = tmpSubPackBuilder.build();
		}
		else if("m_hybrid".equals(type)) {
			if(subPack.hybrid.size() < 1) {
				return null;
			}
			tmpHybrid = subPack.hybrid.get(0);

			tmpHybridBuilder = new Hybrid.Builder(tmpHybrid);
			tmpHybridBuilder.sid(WriteSequence.getSidSequenceNum());
			// Hybrid data is a plain string, so its character count is compared directly and an
			// oversized value becomes a short string instead of a UBT_WARN list; null data is left
			// as is.
			if(tmpHybrid.data != null && tmpHybrid.data.length() > totalMax) {
				tmpHybridBuilder.data("user data too long.");
			}

			newHybrids = new ArrayList<Hybrid>(2);
			newHybrids.add(tmpHybridBuilder.build());

			tmpSubPackBuilder = new SubPack.Builder();

			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.hybrid(newHybrids);

			ret = tmpSubPackBuilder.build();
		}
		else if("m_monitor".equals(type)) {
			if(subPack.monitor.size() < 1) {
				return null;
			}

			tmpMonitor = subPack.monitor.get(0);

			tmpMon = new Monitor.Builder(tmpMonitor);
			tmpMon.sid(WriteSequence.getSidSequenceNum());


			// Like metrics, monitors measure and replace their tags.
			if(getUserDataLength(tmpMonitor.tags) > totalMax) {
				tmpMon.tags(makeDefaultLongUserData("monitor_" + tmpMon.metric_name));
			}

			newMonitors = new ArrayList<Monitor>(2);
			newMonitors.add(tmpMon.build());

			tmpSubPackBuilder = new SubPack.Builder();

			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.monitor(newMonitors);

			ret = tmpSubPackBuilder.build();
		}
		else if("m_malfunction".equals(type)) {
			// Malfunction entries get a sid but no length check on their data.
			if(subPack.malfunction.size() < 1) {
				return null;
			}

			tmp = subPack.malfunction.get(0);

			malfunctionBuilder = new Malfunction.Builder(tmp);
			malfunctionBuilder.sid(WriteSequence.getSidSequenceNum());

			news = new ArrayList<Malfunction>(2);
			news.add(malfunctionBuilder.build());

			tmpSubPackBuilder = new SubPack.Builder();
			tmpSubPackBuilder.common(subPack.common);
			tmpSubPackBuilder.malfunction(news);

			ret = tmpSubPackBuilder.build();
		}

		// Unrecognized types fall through with ret still null.
		return ret;
	}
	
	/**
	 * 获取用户自定义数据序列化为JSON后的长度
	 */
	private static long getUserDataLength(List<MapFieldEntry> userDataList) {
		// A null list counts as length 0 and so never exceeds the limit.
		if(userDataList != null) {
			return JSON.toJSONString(userDataList).length();
		}
		else {
			return 0;
		}
	}

	/**
	 * UAT环境下输出用户数据超长的日志
	 */
	private static void longMsgThrowError(String errMsg) {
		// Only the UAT environment logs; in other environments the replacement happens without a
		// log line.
		if(Environment.UAT == UBTMobileAgent.getInstance().getCurrentEnv()) {
			LogCatUtil.e(LOG_TAG, "UBT user data too long, please update. long type key is:" + errMsg);
		}
	}
	
	/**
	 * 生成默认的超长信息
	 */
	private static List<MapFieldEntry> makeDefaultLongUserData(String key) {
		// Logs first, then returns a new one-entry list with the fixed warning pair.
		longMsgThrowError(key);
		
		List<MapFieldEntry> ret = new ArrayList<MapFieldEntry>();
		MapFieldEntry item = new MapFieldEntry("UBT_WARN", "user data too long.");
		ret.add(item);
		return ret;
	}
}
