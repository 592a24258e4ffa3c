/*
 * The defaults live in the field initialisers.
 */
package ctrip.android.crash;

/** Crash settings: a = pages kept in the page flow, b = upload period (ms), c = catch native crashes, d = files uploaded per pass,
 * collectorUrl = the crash collector's address (a setting: point it at the collector to use). */
public class CtripCrashConfig {

    public int a = 20;
    public long b = 5 * 60 * 1000;
    public boolean c = false;
    public int d = 5;
    /**
     * Ends with a slash because senders append file names such as heartBeat.json directly.
     */
    public String collectorUrl = "https://collector.example/restapi/soa2/11600/";

    /**
     * A fresh object per call, so changing it does not alter any other caller's defaults.
     */
    public static CtripCrashConfig getDefault() {
        return new CtripCrashConfig();
    }
}
