/*
 * Runs an endless upload loop for one priority, using one SendDataUtils. Only the app process
 * whose name sorts lowest among the running processes containing the package name uploads; the
 * others poll every 5 seconds. When the network is up, a REALTIME sender with a full database
 * sends the in-memory queue directly, and otherwise a batch is read from DBManager and sent. A
 * true result from send starts the next pass without sleeping. Otherwise the thread sleeps for the
 * configured interval, and the NORMAL sender then flushes logged errors once 30 minutes have
 * passed since construction.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class Sender implements Runnable {
    private final String LOG_TAG;
    private SendDataUtils sendDataUtils;
    private final UBTPriorityType mpriorityType;

    //send errors once 30 min have passed since start
    private final long sendErrorPriodTime = 30*60*1000;
    private long startTime;
    private ActivityManager mActivityManager;

    public Sender(UBTPriorityType priorityType) {
        sendDataUtils = new SendDataUtils();
        this.mpriorityType = priorityType;
        LOG_TAG = "UBTMobileAgent-" + priorityType.toString();

        startTime = System.currentTimeMillis();
        mActivityManager = (ActivityManager) DispatcherContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static String getProcessName(){
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds NUL-separated arguments. String.trim removes the trailing
            // NUL characters, since it strips every char up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // null is returned when the file cannot be read, and isUploadProcess then answers false.
        return null;
    }

    /**
     * Picks the lexicographically smallest matching name; for example "app" sorts before
     * "app:push" because it is a prefix of it. If the list lookup throws or nothing matches, the
     * empty name fails the comparison below, so no upload runs in this pass.
     */
    private boolean isUploadProcess(){
        //选择进程名最小的为上传进程
        String miniProcessName = "";
        try {
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningProcessList) {
                 if (process.processName.contains(DispatcherContext.getInstance().getContext().getPackageName())) {
                     if (TextUtils.isEmpty(miniProcessName)) {
                         miniProcessName = process.processName;
                     } else if (miniProcessName.compareTo(process.processName) > 0) {
                          miniProcessName = process.processName;
                     }
                 }
           }
        } catch (Throwable e) {
           LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }

        if (miniProcessName.equals( getProcessName() )) {
            return true;
        }

        return false;
    }

    /**
     * Closes every socket held by the connector so that the next send must connect again.
     */
    public void reconnectSocket() {
        if(sendDataUtils != null) {
            sendDataUtils.closeSocket();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (isUploadProcess()) {
                    if (NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
                        // A full database cannot take new rows, so REALTIME messages are taken
                        // from the collector queue and sent without storing; the result of
                        // directlySend is ignored.
                        if (DBManagerHelper.getInstance().getDBIsFull()
                                && mpriorityType == UBTPriorityType.REALTIME) {
                            //realtime message
                            List<Message> realTimMessageLst = Collector.getInstance().getAllQueueMessage();

                            sendDataUtils.directlySend(realTimMessageLst);
                        } else {
                            List<Message> messageLst = DBManager.getMessages(mpriorityType);
                            if (messageLst == null || messageLst.isEmpty()) {
                            } else {
                                Debug.getInstance().addLog(
                                        mpriorityType.toString()
                                                + " send count :" + messageLst.size()
                                                + ";process:" + getProcessName());
                                // Skips the sleep and error flush so the next batch is read right
                                // away while sends keep succeeding.
                                if (sendDataUtils.send(messageLst, mpriorityType)) {
                                    // has more message can continue send
                                    continue;
                                }
                            }
                        }
                    }

                    // Reached after a failed send, an empty batch, a realtime direct send or no
                    // network, so the loop waits for the interval configured for this priority.
                    int sleepTime = ConfigManager.getInstance().getInterval(mpriorityType);
                    Debug.getInstance().addLog(mpriorityType.toString() + " to sleep, time is:" + sleepTime + "ms");

                    TimeUtil.safeSleep(sleepTime);

                    //only for normal send, realtime not send
                    if(UBTPriorityType.NORMAL == mpriorityType){
                        if(System.currentTimeMillis() - startTime >= sendErrorPriodTime) {
                            ErrorHandler.getInstance().sendErrors();
                        }
                    }

                }else{
                    //wait 5s
                    TimeUtil.safeSleep(5 * 1000);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps the thread alive, and the 5-second pause stops a
                // repeating error from spinning the loop.
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                // After an uncaught error, wait 5s and try again on the next pass.
                TimeUtil.safeSleep(5 * 1000);
            }
        }
    }
}
