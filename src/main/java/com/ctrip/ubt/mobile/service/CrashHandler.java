/*
 * Installs itself as the process-wide uncaught-exception handler, saves each crash as a text file
 * under the app's files directory, and uploads saved reports in a later pass. On a crash,
 * uncaughtException writes the uuid, clock value, millis, thread name and stack trace in that
 * order. It then hands the exception to the handler that was installed before init, or kills the
 * process if there was none. In the main process, init schedules doSendCrashReport to run ten
 * seconds later. That pass reads files back in the same line order, sends each as a malfunction
 * and deletes it.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.os.Process;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.util.ClockUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{   
    private final static String LOG_TAG = "UBTMobileAgent" + "-" + CrashHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler mDefaultHandler;  
    /**
     * Created eagerly, so getInstance always returns this one object; init must be called before
     * it handles crashes.
     */
    private static CrashHandler INSTANCE = new CrashHandler();  
    private Context mContext;
    /**
     * Caps each upload pass at five directory entries; any remaining files wait for a later pass.
     */
    private final int MAX_FILES_ONCE = 5;
    
    private CrashHandler()
    {
    }
    
    private void doSendCrashReport() {
    	try{
            String PREFIX = "";
    		Context context = DispatcherContext.getInstance().getContext();    		
    		File logdir = new File(context.getFilesDir().getPath() + File.separator + "crash_report");
    		// If the directory was missing or was a plain file, it is only created here, so
    		// nothing is sent in that pass.
    		if (!logdir.exists()) {
    			logdir.mkdir();
    		} else if (!logdir.isDirectory()) {
    			logdir.delete();
    			logdir.mkdir();
    		} else {
    			File box = logdir;
    			File[] opfiles = box.listFiles();
    			// The limit counts entries by index, subdirectories included, so fewer than five
    			// files may be sent.
    			for (int i = 0; i < opfiles.length && i < MAX_FILES_ONCE; i++) {
    				if (opfiles[i].isFile()) {
    					LogCatUtil.d(LOG_TAG, opfiles[i].getAbsolutePath() + File.separator + opfiles[i].getName());
    					String reason = "";
    					Map<String, Object> extArgs = new HashMap<String, Object>();
    					RandomAccessFile randomfile = new RandomAccessFile(opfiles[i], "r");
    					String line;
    					line = randomfile.readLine();
    					if (line != null) {
    						extArgs.put("uuid", line);
    					}
    					line = randomfile.readLine();
    					if (line != null) {
    						extArgs.put("date", line);
    					}
    					
    					line = randomfile.readLine();
    					if (line != null) {
    						extArgs.put("time", line);
    					}
    					
                        line = randomfile.readLine();
                        if (line != null) {
                            extArgs.put("threadName", line);
                        }
                        
    					// The fifth line is the first stack-trace line, the exception's toString,
    					// which becomes the reason.
    					line = randomfile.readLine();
    					if (line != null) {
    						reason = line;
    						extArgs.put("reason", line);
    					}   					
    					
    					extArgs.put("crashType", "4");
    					StringBuffer buf = new StringBuffer();
    					buf.setLength(0);
    					while ((line = randomfile.readLine()) != null) {
    						buf.append(line + "\n");
    					}
    					String m = buf.toString();
    					// The remaining trace is truncated to 6000 characters before sending.
    					if(m.length() > 6000)
    					    m = m.substring(0, 6000);
    					randomfile.close();
    					UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Crash.ordinal(),  PREFIX + "appcrash-category" , reason, m,
    							PREFIX + "appcrash-target", 1, extArgs);
    					// A file is deleted only after sendMalfunction returns. An exception stops
    					// the whole pass, leaving that file and the later ones to be sent next
    					// time.
    					opfiles[i].delete();
    				}
    			}
    		}
    	}catch(Exception Ex){
    		LogCatUtil.e(LOG_TAG, "doSendCrashReport exception. Exception:" + Ex.getMessage());
    	}catch(Throwable t){
    	    LogCatUtil.e(LOG_TAG, "catche oom error, doSendCrashReport Throwable.");
    	}
    }
    
    public static CrashHandler getInstance()
    {
        return INSTANCE;
    }

    private String saveCrashInfo2File(Thread thread,Throwable ex)
    {
    	final Writer stringWriter = new StringWriter();
    	final PrintWriter printWriter = new PrintWriter(stringWriter);
    	printWriter.println(DispatcherContext.getInstance().getConfigString("UBT_UUID", "unknown"));
    	printWriter.println(ClockUtil.getCurrentClock());
    	printWriter.println(System.currentTimeMillis());
    	printWriter.println(thread.getName());
    	ex.printStackTrace(printWriter);
    	// After the full trace, each cause is also printed as its own trace, walking getCause
    	// until null.
    	Throwable cause = ex.getCause();
    	while (cause != null)
    	{
    		cause.printStackTrace(printWriter);
    		cause = cause.getCause();
    	}
    	printWriter.close();
    	String result = stringWriter.toString();
    	StringBuffer sb = new StringBuffer();
    	String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    	// The seconds-resolution timestamp plus currentTimeMillis keeps names distinct for crashes
    	// within the same second.
    	String fileName = "crash-" + time + "-" +  System.currentTimeMillis() + ".log";
    	try
    	{ File cachedir = new File(mContext.getFilesDir().getPath() + File.separator + "crash_report");
            if(!cachedir.exists())
                cachedir.mkdir();
            sb.append(result);
    		FileOutputStream fos = new FileOutputStream(cachedir.getPath() + File.separator + fileName);
    		fos.write(sb.toString().getBytes());
    		fos.close();
    		LogCatUtil.e(LOG_TAG, "App crashed, crash report saved to " + cachedir.getAbsolutePath() + File.separator + fileName);
    		return fileName;
    	}catch (Exception e){
           
    	}
    	return null;
    }
    
    private void sendCrashReport(){
    	Timer timer = new Timer();
    	TimerTask task = new TimerTask(){
    		@Override
    		public void run() {
    			doSendCrashReport();
    		}
    	};
    	// The Timer fires once after 10000 ms, moving the upload off the caller's thread and past
    	// startup.
    	timer.schedule(task, 10000);
    }

    public boolean handleException(Thread thread,Throwable ex)
    {
    	if (ex == null)
    		return false;
    	// Returns true for every non-null exception, whether or not the file was written.
    	saveCrashInfo2File(thread,ex);
    	return true;
    }

    public void init(Context context)
    {
        mContext = context;        
        //获取系统默认的UncaughtException处理器  
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is captured before this one replaces it, so uncaughtException can
        // still chain to it.
        Thread.setDefaultUncaughtExceptionHandler(this);
        if(UBTMobileAgent.getInstance().isRunInMainProcess())
        	sendCrashReport();              
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        try{
            // Failures while saving are ignored, so the previous handler or the process kill
            // always runs.
            handleException(thread,ex);
        }catch (Throwable ee){
            
        }
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
        else{
            // With no previous handler, the process kills itself and then exits with status 1 so
            // it does not keep running after the crash.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
