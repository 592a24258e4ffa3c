/*
 * Exposes typed settings read from DispatcherContext's config store, each with a built-in default,
 * plus environment-dependent fallbacks for the upload host names and server address list. Each
 * getter reads the store on every call, so values written with setInterval or setConfigForDevTest
 * show up on the next read. isNewSolution always returns true and isEnable always returns false.
 * newSolutionRandom is never assigned after its initializer, so it stays 0 and appears only in the
 * dev config dump.
 */
package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ConfigManager {
	private static final String DEFAULT_PRD_HOSTNAME = "collector.example";
	private static final String DEFAULT_UAT_HOSTNAME = "";
	private static final String DEFAULT_PRD_IPV6_HOSTNAME = "collector-ipv6.example";
	private static final String DEFAULT_UAT_IPV6_HOSTNAME = "collector-ipv6.example";
	/**
	 * Comma-separated host:port entries that getIPList splits when neither the config nor the
	 * environment supplies a list.
	 */
	private static final String DEFAULT_PRD_IPLIST = "203.0.113.1:80,203.0.113.2:80,203.0.113.3:80,203.0.113.4:80,203.0.113.5:80,203.0.113.6:80";
	private static final String DEFAULT_UAT_IPLIST = "10.2.47.219:8080,10.2.43.106:8080,10.2.43.0:8080";
	
	private ConfigManager() {
		super();
	}
	
	private static class ConfigManagerHolder {
		private static final ConfigManager INSTANCE = new ConfigManager();
	}
	
	public static ConfigManager getInstance() {
		return ConfigManagerHolder.INSTANCE;
	}
	
	public boolean isNewSolution() {
		return true;
	}

	private void startUpdateConfig() {
	}
	
	private int newSolutionRandom = 0;
	
	/**
	 * Returns a raw map with vid formatted as the agent's vid followed by newSolutionRandom in
	 * parentheses, for example "abc (0)", then every config entry; a config key named vid
	 * overwrites that value because putAll runs second.
	 */
	public Map getConfigInfoForDev() {
		Map ret = new HashMap();
		ret.put("vid", String.format("%s (%s)", UBTMobileAgent.getInstance().getVid(), newSolutionRandom));
		ret.putAll(DispatcherContext.getInstance().getAllConfig());
		return ret;
	}
	
	/**
	 * Null or empty maps are ignored, so nothing is written to the store for them.
	 */
	public void setConfigForDevTest(Map<String, String> configs) {
		if(configs != null && !configs.isEmpty()) {
			DispatcherContext.getInstance().updateConfig(configs);
		}
	}
	
	public boolean isEnable(String module) {
		return false;
	}

	///pack dispatch interval
	public int getInterval(UBTPriorityType pType) {
		int result = 0;
		switch (pType.ordinal()) {
		case 0:
			result = DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD_REALTIME", 200);
			break;
		case 1:
			result = DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD", 10000);
			break;
		default:
			break;
		}
		return result;
	}
	
	///set pack dispatch interval
	public void setInterval(int interval, UBTPriorityType pType) {
		// Zero and negative intervals are ignored, and the same ordinal mapping as getInterval
		// picks the key to update.
		if(interval > 0) {
			switch (pType.ordinal()) {
			case 0:
				DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD_REALTIME", String.valueOf(interval));
				break;
			case 1:
				DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD", String.valueOf(interval));
				break;
			default:
				break;
			}
		}
	}

	///pack max packet length
	public int getMaxPacketLength() {
		// The default 409600 equals 400 * 1024.
		return DispatcherContext.getInstance().getConfigInt("DISPATCH_PACKET_MAX_LENGTH", 409600);
	}
	
	public int getMaxQueryCount() {
		return DispatcherContext.getInstance().getConfigInt("DISPATCH_DEQUEUE_SIZE", 400);
	}

	///get db capacity
	public int getDBCapacity() {
		return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_MESSAGE_SIZE", 8000);
	}
	
	
	///get db max file size
	public int getDBMaxFileSize() {
		// The default works out to 10485760, that is, 10 MiB.
		return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_FILE_SIZE", 5 * 2 * 1024 * 1024);
	}
	
	/**
	 * Uses TCP_HOST when it is set, otherwise DEFAULT_PRD_HOSTNAME in the PRD environment, and
	 * otherwise an empty string.
	 */
	public String getHostName() {
		String result = DispatcherContext.getInstance().getConfigString("TCP_HOST", "");
		if(TextUtils.isEmpty(result)) {
			if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
				result = DEFAULT_PRD_HOSTNAME;
			}
			else {
				result = "";
			}
		}
		
		// TextUtils.isEmpty is true for null as well, so this step turns a null value into an
		// empty string.
		if(TextUtils.isEmpty(result)) {
			result = "";
		}
		
		return result;
	}
	
	public String getIPV6HostName() {
		// Same lookup order as getHostName, but with separate IPv6 keys and defaults for PRD and
		// other environments.
		String result = DispatcherContext.getInstance().getConfigString("TCP_HOST_IPV6", "");
		
		if(TextUtils.isEmpty(result)) {
			if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
				result = DEFAULT_PRD_IPV6_HOSTNAME;
			}
			else {
				result = DEFAULT_UAT_IPV6_HOSTNAME;
			}
		}
		
		if(TextUtils.isEmpty(result)) {
			result = "";
		}
		
		return result;
	}
	
	public ArrayDeque<String> getIPList() {
		String result = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
		if(TextUtils.isEmpty(result)) {
			if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
				result = DEFAULT_PRD_IPLIST;
			}
			else {
				result = DEFAULT_UAT_IPLIST;
			}
		}
		
		// Entries are split on commas without trimming, so surrounding spaces stay part of each
		// address.
		String[] items = result.split(",");
		// Passing through a HashSet drops duplicates but loses the configured order;
		// "a:80,b:80,a:80" yields two entries in an unspecified order.
		HashSet<String> seperatedIps = new HashSet<String>(Arrays.asList(items));
		ArrayDeque<String> ret = new ArrayDeque<String>(seperatedIps.size() + 1);
		ret.addAll(seperatedIps);
		return ret;
	}

	public String getQueryExcludeTypes() {
		return DispatcherContext.getInstance().getConfigString("DISPATCH_EXCLUDE_TYPES", "");
	}
	
	/**
	 * Default limit 20480, compared by FillSid against the serialized length of user data.
	 */
	public int getUserDataMaxLength() {
		return DispatcherContext.getInstance().getConfigInt("USER_MAX_LENGTH", 1024 * 20);
	}
}
