/*
 * Keeps one process-wide list of server addresses and ranks them by ping time.
 * getConfigServerIPList fills ipList from the comma-separated IP_LIST config value.
 * refreshIPByPing, at most once every two minutes, pings each host on a pool thread, and each
 * result becomes a weight through reportIP. sortedPingIpList orders the addresses by weight,
 * highest first. getSortedPingIpList returns that ranking, or the raw list while no weight exists,
 * and refresh does nothing until ipList has entries.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录服务器IP地址对应的权重值
 * 
 */
public class ConnectionIPByPing {
    private static final String LOG_TAG = "UBTMobileAgent-" + ConnectionIPByPing.class.getSimpleName();

    /**
     * Time of the last accepted refresh; starting at zero lets the first call pass the two-minute
     * check.
     */
    private long lastRefreshIPTimestamp = 0l;

    /**
     * Entries are kept exactly as configured, possibly as host:port, in first-seen order, and are
     * never removed.
     */
    private ArrayList<String> ipList = new ArrayList<String>();

    /**
     * Maps a full ipList entry to a weight from 0 to 2000, where a higher weight means a faster
     * ping.
     */
    private ConcurrentHashMap<String, Integer> ipWeight = new ConcurrentHashMap<String, Integer>();

    private List<String> sortPingIPList = new ArrayList<String>(8);

    /**
     * The enum holder creates the single instance once, when the JVM initializes the enum.
     */
    private enum InstanceEnum {
        ConnectionIPWeight(new ConnectionIPByPing());

        private ConnectionIPByPing instance = null;

        private InstanceEnum(ConnectionIPByPing instance) {
            this.instance = instance;
        }
    }

    private ConnectionIPByPing() {
    }

    public static ConnectionIPByPing getInstance() {
        return InstanceEnum.ConnectionIPWeight.instance;
    }

    /**
     * 获取服务器IP地址信息
     */
    public void getConfigServerIPList() {
        try {
            String ipListString = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
            if (ipListString == null || ipListString.trim().length() < 1) {
                LogCatUtil.e(LOG_TAG, "Not found the server ip address String.");
                return;
            }
            // Pieces are not trimmed, so "a:1, b:2" stores " b:2" with its leading space; entries
            // already present are skipped, so repeated calls only add new addresses.
            String[] ipSetArray = ipListString.split(",");
            for (String ip : ipSetArray) {
                if (!ipList.contains(ip)) {
                    ipList.add(ip);
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    public ConcurrentHashMap<String, Integer> getIPWeight() {
        return getInstance().ipWeight;
    }

    public List<String> getSortedPingIpList() {
        // Returns the internal ipList itself until some weight is reported; when weights exist but
        // no sort has run yet, the ranking is built here on demand.
        if (sortPingIPList == null || sortPingIPList.isEmpty()) {
            if (ipWeight == null || ipWeight.isEmpty()) {
                return ipList;
            }
            sortedPingIpList();
        }

        return sortPingIPList;
    }

    public synchronized void refreshIPByPing() {
        try {
            // 120000 ms is two minutes; the timestamp is set before the empty check, so even a
            // call on an empty list starts the wait.
            if (System.currentTimeMillis() - lastRefreshIPTimestamp >= 120000L) {
                lastRefreshIPTimestamp = System.currentTimeMillis();
                if (ipList.isEmpty()) {
                    return;
                }

                UBTThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        // ping address
                        for (String item : ipList) {
                            String address = item.split(":")[0];
                            new HostPinger(new HostPinger.HostPingFinishedListener() {
                                @Override
                                public void onHostPingFinished(String host, float pingTime) {
                                    // 权重在ping的时长基础上反转
                                    int weight = 0;
                                    // The weight inverts the latency: 150 ms gives round(2000 -
                                    // 150) = 1850, and a zero or negative time gives 0; times
                                    // above 2000 ms give a negative weight that reportIP clamps to
                                    // 0.
                                    if (pingTime > 0) {
                                        weight = Math.round(2000.0F - pingTime);
                                    }
                                    reportIP(host, weight);
                                }
                            }).pingHost(address);
                        }
                        // The ranking uses whatever weights are present in ipWeight at this point,
                        // including those from earlier rounds.
                        sortedPingIpList();
                    }
                });
            }
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    public void reportIP(String ip, int weight) {
        if (ipList.isEmpty()) {
            return;
        }

        for (String serverIP : ipList) {
            if (serverIP.contains(ip)) {
                weight = Math.max(Math.min(weight, 2000), 0);
                ipWeight.put(serverIP, weight);
            }
        }
    }

    public void sortedPingIpList() {
        try {
            if (ipWeight == null || ipWeight.isEmpty()) {
                return;
            }
            List<Map.Entry<String, Integer>> sortedList = new ArrayList<Map.Entry<String, Integer>>(ipWeight.entrySet());
            Collections.sort(sortedList, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> entry, Map.Entry<String, Integer> reversedEntry) {
                    return (reversedEntry.getValue()).compareTo(entry.getValue());
                }
            });

            // The list is cleared and refilled in place, so callers that already hold it from
            // getSortedPingIpList see the new order.
            sortPingIPList.clear();
            int i = 0;
            for (Map.Entry<String, Integer> entry : sortedList) {
                sortPingIPList.add(entry.getKey());
                LogCatUtil.d(LOG_TAG, (++i) + " sorted ping ip:" + entry.getKey() + ";weight is:" + entry.getValue());
            }
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }
}
