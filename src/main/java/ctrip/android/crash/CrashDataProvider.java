/*
 * Sets out the host app's hooks for the crash code. It has four required methods for user, client
 * and source IDs and foreground state. Every other method has a default: empty maps, empty
 * strings, true for the main-process, log and crash switches, and no exception filtering.
 */
package ctrip.android.crash;

import java.util.Collections;
import java.util.Map;

public abstract class CrashDataProvider {
    public abstract String getUserId();

    public abstract String getClientID();

    public abstract String getSourceId();

    public abstract boolean isAppOnForeground();

    public boolean isMainProcess() {
        return true;
    }

    public Map<String, Object> extData(){
        return Collections.emptyMap();
    };
    
    /**
     * Returning true makes CtripUncaughtExceptionHandler skip writing the report, starting the
     * service and calling the previous handler.
     */
    public boolean needFilterException(Throwable ex) {
        return false;
    }

    public Map<String,Object> extDeviceData() {
        return Collections.emptyMap();
    }

    public String getLastActivityName() {
        return "";
    }

    /**
     * Returning "" instead of null keeps the fragmentName key in CrashCache.collect, and with it
     * the check for lastUrl.
     */
    public String getLastFragmentName() {
        return "";
    }

    public String getLastUrl() {
        return "";
    }

    public boolean isLogOpen() {
        return true;
    }

    public boolean isCrashOpen() {
        return true;
    }

    public String getBuildId() {
        return "";
    }


}
