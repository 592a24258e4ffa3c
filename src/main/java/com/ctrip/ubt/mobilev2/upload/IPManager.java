/*
 * Keeps one process-wide, ordered deque of "host:port" upload endpoints, with the preferred
 * endpoint at the head. getIP refills the deque from ConfigManager whenever it is null or holds at
 * most one entry, then resolves the configured host name and moves the matching entry to the
 * front. Both reportError overloads move a failing entry to the tail, so later getIP calls pick
 * the next endpoint. Outside production, when the IPv6 Wi-Fi check passes, getIP skips the deque
 * and resolves a bracketed IPv6 endpoint on every call.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;

/**
 * 说明：访问点资源维护类<p/>
 * 注意：1.作为单例，请调用它的{@link #getInstance()}方法获得实例。<br>
 * 2.调用{@link #getIP()}方法可以获得当前首选的IP地址。
 */
public class IPManager {
    private static final String LOG_TAG = "IPManager";
    private static final IPManager INSTANCE = new IPManager();

    /**
     * 存储IP的列表，头部为首选IP
     */
    private ArrayDeque<String> ipList;

    private IPManager() {

    }

    private synchronized void addFirst(String ip) {
        ipList.addFirst(ip);
    }

    /**
     * 如果当前IP列表中含有该hostName, 则把当前IP放在第一个位置，以后首选这个IP
     * @param hostName
     */
    private void addHostToIPList(String hostName) {
        if (!TextUtils.isEmpty(hostName)) {
            String ip = hostName;
            if( Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()){
                ip += ":80";
            }else {
                ip += ":8080";
            }
            if (ipList.contains(ip)) {
                //put this ip to the first
                ipList.remove(ip);
                addFirst(ip);
            }
        }
    }

    private String dns(String hostName) {
        // Returns an empty string for an empty host or on any resolution failure, and callers
        // treat that as no address.
        String ip = "";

        if (!TextUtils.isEmpty(hostName)) {
            try {
                InetAddress address = InetAddress.getByName(hostName);
                ip = address.getHostAddress();
            } catch (UnknownHostException e) {
                LogCatUtil.e(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
            }
        }

        return ip;
    }

    public static IPManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getIP() {
        String strPort = "";


        if(Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv() || !DebugUtil.isCtripIpV6Wifi()){
            // A refill replaces the whole deque and drops any order that reportError built up.
            if (ipList == null || ipList.size() <= 1) {
                ipList = ConfigManager.getInstance().getIPList();
                String hostIP = ConfigManager.getInstance().getHostName();
                hostIP = dns(hostIP);
                addHostToIPList(hostIP);
            }
            String ip = ipList.peekFirst();
            if (ip != null) {
                strPort = ip;
            }
            strPort = strPort.trim();
        }else{
            strPort  = getIpv6();
        }

        return strPort;
    }

    public String getIpv6() {
        String ip  = dns(ConfigManager.getInstance().getIPV6HostName());
        if (!TextUtils.isEmpty(ip)) {
           // For example, "2001:db8::1" becomes "[2001:db8::1]:80". The port is fixed in every
           // environment.
           return String.format("[%s]:80",ip);
        }
        return "";
    }

    /**
     * 把当前首选IP移到列表末尾，并记录错误
     */
    public synchronized void reportError(com.ctrip.ubt.mobilev2.common.Error error) {
        // With [a, b, c] the deque becomes [b, c, a], so b is preferred next.
        ipList.addLast(ipList.pollFirst());
        ErrorHandler.getInstance().logError(error);
    }

    public synchronized void reportError(String ip, com.ctrip.ubt.mobilev2.common.Error error) {
        if (ipList != null && !TextUtils.isEmpty(ip)) {
            //keep -- Ipv6 or Ipv4
            if(!ip.contains("]:")){
                ipList.remove(ip);
                ipList.addLast(ip);
            }
        }
        ErrorHandler.getInstance().logError(error);
    }

    @Override
    public String toString() {
        // Prints "[a],[b]," with a trailing comma. Before the first getIP it falls back to
        // Object.toString.
        if (ipList != null) {
            StringBuilder sb = new StringBuilder();
            for (String ip : ipList) {
                sb.append('[').append(ip).append(']').append(',');
            }
            return sb.toString();
        }
        return super.toString();
    }
}
