package ctrip.android.crash;

/** Crash settings: a = pages kept in the page flow, b = upload period (ms), c = catch native crashes, d = files uploaded per pass. */
public class CtripCrashConfig {

    public int a = 20;
    public long b = 5 * 60 * 1000;
    public boolean c = false;
    public int d = 5;

    public static CtripCrashConfig getDefault() {
        return new CtripCrashConfig();
    }
}
