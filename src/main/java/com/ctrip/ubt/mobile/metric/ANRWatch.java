/*
 * Detects main-thread stalls. On each cycle the watch thread reads the shared volatile tick, posts
 * a runnable that increments it on the main looper, sleeps for the interval, then checks whether
 * the tick moved. Consecutive cycles with no movement count as missed beats. The main thread's
 * stack is captured on the first miss, and once the tick advances again the ANR listener receives
 * the missed beats times the interval together with that stack. Misses while a debugger is
 * attached are dropped unless ignoring the debugger is set, and an interrupt ends the loop.
 * Setters return this so calls can be chained.
 */
package com.ctrip.ubt.mobile.metric;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class ANRWatch extends Thread 
{
    private static final String tag = "UBTMobileAgent-ANRWatch";
    /**
     * Polling interval in milliseconds; each missed beat stands for this much stall time.
     */
    private static final int DEFAULT_ANR_TIMEOUT = 3000;
    
    /**
     * Reports a stall as a malfunction, tagging the current page id and the total stall time in
     * milliseconds.
     */
    private static final ANRListener DEFAULT_ANR_LISTENER = new ANRListener()
    {
        @Override
        public void onAppNotResponding(int timeout, String stack) 
        {
            Map<String, Object> tags = new HashMap<String, Object>(4);
            tags.put("pageid", UBTMobileAgent.getInstance().getPageID());
            tags.put("anrtime", timeout);
            LogCatUtil.d(tag, "callStack:"+stack+";tags:"+tags.toString());
            UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.ANR.ordinal(), "anr-category", "anr-message",
                stack, "anr-target", 1, tags);
        }
    };
    
    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() 
    {
        @Override
        public void onInterrupted(InterruptedException exception) 
        {
            LogCatUtil.d(tag, "InterruptionListener onInterrupted.");
        }
    };
    
    public static interface ANRListener 
    {
        public void onAppNotResponding(int timeout, String stack);
    }
    
    public static interface InterruptionListener 
    {
        public void onInterrupted(InterruptedException exception);
    }
    
    /**
     * Because this handler posts to the main looper, _ticker runs only when the UI thread is free,
     * so a blocked UI thread leaves the tick unchanged.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private final int _timeoutInterval;
    private boolean _ignoreDebugger = false;
    /**
     * Volatile because _ticker writes it on the main thread and run() reads it on the watch
     * thread.
     */
    private volatile int _tick = 0;
    private ANRListener _anrListener = DEFAULT_ANR_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    
    private final Runnable _ticker = new Runnable() 
    {
        @Override
        public void run() 
        {
            // The modulo keeps the counter non-negative: at MAX_VALUE-1, adding 1 gives MAX_VALUE,
            // which wraps to 0 instead of overflowing.
            _tick = (_tick+1)%Integer.MAX_VALUE;
        }
    };
    
    public ANRWatch()
    {
        this(DEFAULT_ANR_TIMEOUT);
    }
    
    public ANRWatch(int timeout)
    {
        _timeoutInterval = timeout;
    }
    
    private static String getMainStackTrace()
    {
        return stackTraceToString(Looper.getMainLooper().getThread().getStackTrace());
    }
    
    private static String stackTraceToString(StackTraceElement[] elements)
    {
        // Only the top 20 frames are kept; a shorter trace is printed whole, and a null or empty
        // one gives an empty string.
        int maxDepth = 20;
        StringBuilder sb = new StringBuilder();
        if (elements != null && elements.length > 0)
        {
            if (elements.length < maxDepth)
                maxDepth = elements.length;
            
            for (int depth = 0; depth < maxDepth; depth++)
            {
                sb.append("\tat ");
                sb.append(elements[depth].toString());
                sb.append("\n");
            }
        }
        
        return sb.toString();
    }
    
    @Override
    public void run()
    {
        int lastTick, currentTick;
        int missedBeats = 0;
        String firstStackCapturedOnMiss = "";
        
        // The tick is never negative, so -1 makes the first debugger-ignored miss always log.
        lastTick = -1;
        
        //noinspection InfiniteLoopStatement
        for(;;)
        {
            // Catches an interrupt that arrives outside sleep, where no InterruptedException is
            // thrown.
            if (isInterrupted()) 
                return;

            // Snapshot taken before posting, so after the sleep any change proves the main thread
            // ran this post or an earlier one.
            currentTick = _tick;
            _uiHandler.post(_ticker);
            try 
            {
                Thread.sleep(_timeoutInterval);
            } 
            catch (InterruptedException e) 
            {
                // Sleep was interrupted; the listener is told and the watch ends for good.
                _interruptionListener.onInterrupted(e);
                return;
            }

            if (_tick == currentTick)
            {
                if (!_ignoreDebugger && Debug.isDebuggerConnected())
                {
                    // Logs once per stuck tick value rather than on every interval while the
                    // debugger holds the thread.
                    if (_tick != lastTick)
                        LogCatUtil.d(tag, "An ANR was detected but ignored because the debugger is connected\u3002");
                    lastTick = _tick;
                    // Resetting here means a stall that spans a debugger pause is never reported.
                    missedBeats = 0;
                    continue;
                }
                
                // The stack is captured only on the first miss, about one interval into the stall.
                // The report waits until the tick advances again: three misses at 3000 ms report
                // 9000 ms with that first stack.
                missedBeats += 1;
                
                //capture first stack 
                if (missedBeats == 1)
                    firstStackCapturedOnMiss = getMainStackTrace();
            }
            else if (missedBeats != 0) 
            {
                //ANR happened
                LogCatUtil.d(tag, "anr time:"+missedBeats*_timeoutInterval);
                //Notify listener
                _anrListener.onAppNotResponding(missedBeats*_timeoutInterval, firstStackCapturedOnMiss);
                // Cleared so the next stall is counted from zero.
                missedBeats = 0;
            }
        }
    }
    
    /**
     * Passing null restores the default listener instead of storing null.
     */
    public ANRWatch setANRListener(ANRListener listener) 
    {
        if(listener == null)
            _anrListener = DEFAULT_ANR_LISTENER;
        else
            _anrListener = listener;
        return this;
     }
    
    /**
     * True reports stalls even while a debugger is attached.
     */
    public ANRWatch setIgnoreDebugger(boolean flag) 
    {
        _ignoreDebugger = flag;
        return this;
    }
     
    public ANRWatch setInterruptionListener(InterruptionListener listener) 
    {
        if(listener == null)
            _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        else
            _interruptionListener = listener;
        return this;
    }

}
