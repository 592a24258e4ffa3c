/*
 * Measures launch time as the delay from this class's loading until the main looper runs a
 * runnable posted by init. Five seconds later it sends that value, the time since the last action
 * when one is given, and the carrier information as a trace. The singleton runs this once.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.os.Handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.Map;

public class LoadTimeMetric 
{
	private static final String LOG_TAG = "UBTMobileAgent-" + LoadTimeMetric.class.getSimpleName();

	/**
	 * Captured when the class is first loaded, so load time counts from class loading, not from
	 * process start.
	 */
	private static final long loadStartTime = System.currentTimeMillis();
	/**
	 * Stays -1 until the posted runnable runs, so getLoadTime returns -1 before then.
	 */
	private static long loadTime = -1;

	private boolean isInited = false;
    private Context mContext;
	private LoadTimeMetric()
    {
    	
    }
	
	private static LoadTimeMetric INSTANCE= new LoadTimeMetric();
	
	public static LoadTimeMetric getInstance()
	{
	    return INSTANCE;
	}
	
	public long getLoadTime()
	{
		return loadTime;
	}

	public void init(Context context, final long lastActionTime)
	{
	    if (isInited == false)
	    {
	        mContext = context;
    		final Handler handler = new Handler(mContext.getMainLooper());
    		// Runs only after the main thread clears the work already queued, which is the point
    		// taken as launch complete.
    		handler.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				loadTime = System.currentTimeMillis() - loadStartTime;
    				LogCatUtil.d(LOG_TAG, "loadTime:"+loadTime);
    				// The reports are delayed 5000 ms after the load time is recorded.
    				handler.postDelayed(new Runnable()
         			{
    			        @Override
    			        public void run() 
    			        {
    			            UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.launch", loadTime, null);
    	                    // A value of 0 or less means there was no earlier action, so the reuse
    	                    // metric is skipped.
    	                    if (lastActionTime > 0)
    	                    {
    	                        long visitorTime = System.currentTimeMillis() - lastActionTime;
    	                        UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.visitor.reuse", visitorTime, null);
    	                    }
    	                    Map<String, String> carrier = SystemInfoMetric.getRoamingInfo(mContext);
    	                    UBTMobileAgent.getInstance().trace("$app.user.carrier", carrier);
    			        }
         			}, 5000);
    			}
    		});
    		
            // Runs right away on the calling thread, before either posted runnable.
            UBTMobileAgent.getInstance().ipv6Check();
            isInited = true;
	    }
	}
}
