/*
 * Samples network quality for the URLs listed in the remote TEST_CDN config and reports the
 * results as metrics. init admits at most one run per instance, and only when the network is up,
 * the last recorded run in TEST_CDN_TIME is old enough and a 10% random draw hits; it then runs
 * testCDN on the thread pool. For each URL, testCDN times DNS resolution and then probes the URL.
 * An https URL goes through HttpsURLConnection to time the connect, and any other URL gets a
 * hand-written HTTP/1.1 GET over a raw socket that also times the first byte and the body and
 * picks out cache headers. Each URL's tags map is shared by the success and failure helpers, and
 * domainLookup is a separate public DNS helper bounded to one second.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class CDNCheck
{
	private static final String LOG_TAG = "UBTMobileAgent-" + CDNCheck.class.getSimpleName();
    private static final int HTTPS_PORT = 443;
    /**
     * Fifteen seconds, used for both the connect timeout and the read timeout.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 15;
	
    /**
     * Eager singleton; its isInited flag limits scheduling to once per process.
     */
    private static CDNCheck INSTANCE = new CDNCheck();
	
    private boolean isInited = false;
	
    private CDNCheck()
    {
    }
	
    public static CDNCheck getInstance()
    {
        return INSTANCE;
    }
	
    /**
     * Runs getprop and returns the first line of its output, which is the first DNS server
     * property. Returns null when exec fails or the output is empty.
     */
    private static String getLocalDNS()
    {
        String dnsServers = null;
        Process p = null;
        BufferedReader reader = null;
        try
        {
            p = Runtime.getRuntime().exec("getprop net.dns1");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            dnsServers = reader.readLine();
        }
        catch (IOException e)
        {
        	LogCatUtil.e(LOG_TAG, e.getMessage());
        }
        finally
        {
        	// Closing the reader and destroying the process; any exception here is only logged.
        	try
        	{
	            reader.close();
	            p.destroy();
        	}
        	catch(Exception ex)
        	{
        		LogCatUtil.e(LOG_TAG, ex.getMessage());
        	}
        }
        
        return dnsServers;
    }
  
    /**
     * Measures over a raw socket so that connect, time to first byte and body transfer can be
     * timed separately.
     */
    private void httpURLTest(URL url, int port)
    {
    	Map<String, String> tags = new HashMap<String, String>( );
    	tags.put("https", "0");
    	tags.put("url", url.toString());
        Socket sockHandler = null;
        try
        {
            sockHandler = new Socket();
            long start = System.nanoTime();
            // The connect timing covers only the TCP connect, bounded by CONNECT_TIMEOUT.
            sockHandler.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
            long connectTime = System.nanoTime();
            sockHandler.setTcpNoDelay(true);
            sockHandler.setSoTimeout(CONNECT_TIMEOUT);
            OutputStreamWriter socketWriter = new OutputStreamWriter(sockHandler.getOutputStream());
            // Builds the request from the URL's path and host only, so any query string is not
            // sent.
            String request = String.format("GET %s HTTP/1.1\r\nHost:%s\r\nConnection: Keep-Alive\r\n\r\n", url.getPath(), url.getHost());
            socketWriter.write(request);
            socketWriter.flush();
           
            ArrayList<Byte> pakcet = new ArrayList<Byte>();
            // Taken after the request is flushed, so ttfb runs from the end of sending to the
            // first response byte.
            long handShakeOKTime = System.nanoTime();
            // Preset to the same instant, so an empty response gives a ttfb near zero and the
            // content time runs from here to end.
            long firstValueTime = System.nanoTime();
            InputStream in = sockHandler.getInputStream();
            long readCount = 0;
            int value;
            // Reads byte by byte until the stream ends, noting the time when the first byte
            // arrives.
            while ((value = in.read()) != -1)
            {
                if (readCount == 0)
                    firstValueTime = System.nanoTime();
                pakcet.add((byte) value);
                readCount++;
            }
            long end = System.nanoTime();
            
            byte[] response = new byte[pakcet.size()];
            for (int index = 0; index < pakcet.size(); index++)
                response[index] = pakcet.get(index);
            
            String responseValue = new String(response, "UTF-8");
            String responseCode = "";
            String responseMessage = "";

            if(responseValue == null || responseValue.length() == 0 )
            	;
            else 
            {
                // Splits at the first blank line; element 0 holds the status line and the headers.
                String[] headIf = responseValue.split("\r\n\r\n");
                String[] responseHeaders = headIf[0].trim().split("\r\n");

                for (int i=0; i<responseHeaders.length; i++)
                {
                	String headStr = responseHeaders[i].trim();
                	if(headStr.startsWith("HTTP/1"))
                	{
                		// A limit of 3 keeps a reason phrase with spaces intact: "HTTP/1.1 404 Not
                		// Found" gives code "404" and message "Not Found".
                		String marks[] = headStr.split(" ", 3);
                		if(marks.length >= 3)
                		{
                			responseCode = marks[1].trim();
                    		responseMessage = marks[2].trim();
                		}
                	}
                	
                	// Prefix match on the header name; the stored tag is the trimmed text after
                	// the first colon.
                	if(headStr.startsWith("X-Varnish"))
                		tags.put("X-Varnish", splitResponseHeadKeyValue(headStr));
                	else if(headStr.startsWith("X-Via"))
                		tags.put("X-Via", splitResponseHeadKeyValue(headStr));
                	else if(headStr.startsWith("X-Cache"))
                		tags.put("X-Cache", splitResponseHeadKeyValue(headStr));
                }
            }
            
            socketWriter.close();
            in.close();
            
            // Converts nanoseconds to milliseconds: 25,000,000 ns becomes 25.0.
            float connect = (connectTime - start) /(1000f * 1000f);
            float ttfb = (firstValueTime - handShakeOKTime)/(1000f * 1000f);
            float content = (end - firstValueTime)/(1000f * 1000f);
            // The success or failure metric is sent only when a status line was parsed, while the
            // three timing metrics below are always sent.
            if(responseCode != "")
            	sendMetricByResponse(tags, Integer.valueOf(responseCode), responseMessage, connect);
            
            UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.cdn.connect", connect, tags);
            UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.cdn.ttfb", ttfb, tags);
            UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.cdn.content", content, tags);
        }
        catch (Throwable e)
        {
        	// Any failure, such as a timeout, refused connect or bad status code, ends up here as
        	// a fail metric carrying the message.
        	sendMetricByException(tags, e.getMessage());
        	LogCatUtil.e(LOG_TAG, e.getMessage());
        }
        finally
        {
            if (sockHandler != null)
            {
                try {
                	sockHandler.close();
                } catch (IOException e) {
                	LogCatUtil.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * The measured time spans openConnection through connect, so it includes the TLS handshake.
     */
    private void httpsURLTest(URL url)
    {
    	Map<String, String> tags = new HashMap<String, String>( );
    	tags.put("https", "1");
    	tags.put("url", url.toString());
    	
        try
        {
        	long start,end;
        	start = System.nanoTime();
        	HttpsURLConnection conn = ((HttpsURLConnection)url.openConnection());
        	conn.setRequestMethod("GET");
        	conn.setConnectTimeout(CONNECT_TIMEOUT);
        	conn.setReadTimeout(CONNECT_TIMEOUT);
        	conn.setUseCaches(false);
        	conn.connect();
        	end = System.nanoTime();
        	
        	int responseCode = conn.getResponseCode();
        	String responseMsg = conn.getResponseMessage();
        	
        	// The certificate counts as trusted once connect returns; a handshake failure sets it
        	// to 0 in the catch below.
        	tags.put("cert_trust", "1");
        	sendMetricByResponse(tags, responseCode, responseMsg, (end - start)/(1000f * 1000f));
        }
        catch(SSLHandshakeException ex)
        {
        	tags.put("cert_trust", "0");
        	sendMetricByException(tags, ex.getMessage());
        }
        catch(Throwable ex)
        {
        	sendMetricByException(tags, ex.getMessage());
        	LogCatUtil.e(LOG_TAG, ex.getMessage());
        }
    }
    
    /**
     * Always reports a failure with value 0; the error tag is added only when there is a message.
     */
    private void sendMetricByException(Map<String, String>tags, String errMsg)
    {
    	if(TextUtils.isEmpty(errMsg) == false)
		{
			// Caps the message at 100 characters, so a 150-character message keeps its first 100.
			if(errMsg.length() >= 100) errMsg = errMsg.substring(0, 100);
			tags.put("error", errMsg);
		}
        UBTMobileAgent.getInstance().sendMetric("ubt.network.request.fail", 0, tags);
    }
    
    /**
     * Codes 200 to 399 count as success and carry the response time; any other code reports
     * failure with the response message as the error.
     */
    private void sendMetricByResponse(Map<String, String>tags, int responseCode, 
    		String responseMsg, float responseTime)
    {
    	tags.put("code", String.valueOf(responseCode));
    	if(responseCode >= HttpURLConnection.HTTP_OK && 
    			responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
        	UBTMobileAgent.getInstance().sendMetric("ubt.network.request.success", responseTime, tags);
    	else	
    	{
    		tags.put("error", responseMsg);
    		UBTMobileAgent.getInstance().sendMetric("ubt.network.request.fail", 0, tags);
    	}
    }
    
    /**
     * "X-Cache: HIT" gives "HIT"; a header with no colon is returned whole.
     */
    private String splitResponseHeadKeyValue(String head)
    {
    	String value = head;
    	String[] marks = head.split(":", 2);
    	if(marks.length >= 2)
    		value = marks[1].trim();
    	return value;
    }
    
    //get host dns and resolver ips
    public Map<String, String> domainLookup(String domainAddress)
    {
    	// Returned empty if the lookup throws or does not finish within the timeout.
    	Map<String, String> tags = new HashMap<String, String>( );
    	try
    	{
    		// A single-thread executor per call lets the blocking resolution be abandoned after
    		// one second; shutdown accepts no new work but lets the running lookup finish.
    		ExecutorService executor = Executors.newSingleThreadExecutor();
    		DomainLookupCallable worker = new DomainLookupCallable(domainAddress);
    		Future<Map<String, String>> future = executor.submit(worker);
    		try 
    		{
    			tags = future.get(1L, TimeUnit.SECONDS);
    		} 
    		catch (Throwable ex) 
    		{
    			LogCatUtil.e(LOG_TAG, ex.getMessage(), ex);
    		} 
    		finally 
    		{
    			executor.shutdown();
    		}
    	}
    	catch(Throwable ex)
    	{
    		LogCatUtil.e(LOG_TAG, ex.getMessage(), ex);
    	}
    	
    	return tags;
    }
    
    private static class DomainLookupCallable implements Callable<Map<String, String>>
    {
    	private String host;
    	
    	public DomainLookupCallable(String domainAddress)
    	{
    		this.host = domainAddress;
    	}
    	
		@Override
		public Map<String, String> call() 
		{
	    	Map<String, String> ret = new HashMap<String, String>(5);
	    	// A null or empty host returns an empty map with no host key.
	    	if(host == null || host.length() < 1)
	    		return ret;
	    	else
	    		ret.put("host", host);
	    	
	    	String DNSServers = getLocalDNS();
	    	if(DNSServers != null && DNSServers.length() != 0)
	    		ret.put("dns_servs", DNSServers);
	    		
			try 
			{
				// The input must be a full URL; this local host shadows the field and holds only
				// the host part of the URL.
				URL url = new URL(host.trim());
				String host = url.getHost();
	        	long start = System.nanoTime();
	        	InetAddress[] addrs = InetAddress.getAllByName(host);
	        	long end = System.nanoTime();
	        	// Resolution time in milliseconds, stored as a string.
	        	ret.put("cost",  String.valueOf((end - start)/(1000f * 1000f)));
	        	if(addrs != null && addrs.length >= 1)
	        	{
	        		// Joins every resolved address with commas, first address first.
	        		StringBuilder sb = new StringBuilder();
	        		sb.append(addrs[0].getHostAddress());
	        		for(int index = 1; index < addrs.length; index++)
	        		{
	        			sb.append(",");
	        			sb.append(addrs[index].getHostAddress());
	        		}
	        		ret.put("ips", sb.toString());
	        	}
	        	else ret.put("ips", "");
			} 
			catch (MalformedURLException e1) 
			{
				// On failure the map keeps only the host and, if found, the DNS server.
				LogCatUtil.e(LOG_TAG, e1.getMessage(), e1);
			}
			catch (UnknownHostException e) 
			{
				LogCatUtil.e(LOG_TAG, e.getMessage(), e);
			} 
			
			return ret;
		}
    }
    
	public void init(final Context context)
    {
        if (isInited == false)
        {
        	//Check network is available
        	if(NetworkUtil.isNetworkConnected(context) == false)
        	{
        		LogCatUtil.d(LOG_TAG, "Network is not available, CDN check break.");
        		return;
        	}
        
        	//Get last CDN check time, upload only once in 12h.
        	long LastTestTime = DispatcherContext.getInstance().getConfigLong("TEST_CDN_TIME", 0L);
        	// TEST_CDN_TIME defaults to 0, so the first run passes. It is written only at the end
        	// of testCDN, so attempts dropped by sampling do not reset the window.
        	if(System.currentTimeMillis() - LastTestTime < 43200000L)
        	{
        		LogCatUtil.d(LOG_TAG, "Last CDN test is in 12h, so ignore this time.");
        		return;
        	}
        	
        	Random random = new Random();
        	// Draws 1 to 100 and continues only on 1 to 10, so 10 draws in 100 proceed.
        	int deviceValue = random.nextInt(100) + 1;
        	if(deviceValue > 10)
        	{
        		LogCatUtil.d(LOG_TAG, "CDN check collecting rate is 10%. Not hit, so ignore this time.");
        		return;
        	}
        	
        	UBTThreadPool.execute(new Runnable()
			{
				@Override
				public void run() 
				{
					testCDN();
				}

			});
        	
        	// Set only after scheduling, so an early return above leaves it false and a later init
        	// call tries again.
        	isInited = true;
        }
    }
    
    /**
     * Returns without touching TEST_CDN_TIME when the config is empty. Otherwise it updates the
     * timestamp after the loop, even if every URL failed.
     */
    public void testCDN()
    {
    	String urlConfig = DispatcherContext.getInstance().getConfigString("TEST_CDN", "");
        if(urlConfig == null || urlConfig.trim().length() < 1)
        {
        	LogCatUtil.d(LOG_TAG, "Not found the remote config TEST_CDN, so CDN check break.");
        	return;
        }
        
        // Each comma-separated entry is trimmed and gets its own tags map.
        String[] CDNTestUrls = urlConfig.split(",");
        for(int index = 0; index < CDNTestUrls.length; index++)
        {
        	Map<String, String> tags = new HashMap<String, String>( );
        	tags.put("url", CDNTestUrls[index].trim());
        	
            try
            {
            	URL url = new URL(CDNTestUrls[index].trim());
            	String host = url.getHost();
            	long start,end;
            	start = System.nanoTime();
            	// getByName yields a single address; the elapsed time in milliseconds is sent as
            	// the DNS metric.
            	InetAddress addr = InetAddress.getByName(host);
            	end = System.nanoTime();
            	
            	if(addr != null)
            		tags.put("ip", addr.getHostAddress());
            	else
            		tags.put("ip", "");
            	
            	String DNSServers = getLocalDNS();
            	if(DNSServers != null && DNSServers.length() != 0)
            		tags.put("servers", DNSServers);
            	
            	UBTMobileAgent.getInstance().sendMetric("ubt.network.dns", (end - start)/(1000f * 1000f), tags);
            	
	            // The port is chosen by protocol alone, 443 for https and 80 otherwise, so an
	            // explicit port in the URL is not used.
	            int port = 80;
	            if ("https".equals(url.getProtocol())) 
	                port = HTTPS_PORT;
	
	            if (port == HTTPS_PORT)
	            	httpsURLTest(url);
	            else
	            	httpURLTest(url, port);
            }
            catch(Throwable ex)
            {
            	// Both probe methods catch their own Throwables, so failures that arrive here come
            	// from parsing the URL or resolving the host.
            	UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.cdn.fail", 1.0f, tags);
            	LogCatUtil.e(LOG_TAG, ex.getMessage());
            }
        }
        
        //update CDN check time
        DispatcherContext.getInstance().updateConfig("TEST_CDN_TIME", String.valueOf(System.currentTimeMillis()));
    }
}
