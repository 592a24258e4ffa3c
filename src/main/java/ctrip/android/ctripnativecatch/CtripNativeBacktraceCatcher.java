/*
 * Holds native-crash settings in static fields shared by every caller; a later call to init or to
 * the handler setter replaces the earlier value.
 */
package ctrip.android.ctripnativecatch;

/** Native crash catching: keeps the dump path and the handler; with no native library here, no native crash is reported. */
public class CtripNativeBacktraceCatcher {

    private static String dumpPath;
    private static int mode;
    private static CtripNativeCrashHandler handler;

    /**
     * The callback is given the signal number, a code and the dump file path.
     */
    public interface CtripNativeCrashHandler {
        void onNativeCrashReported(int signal, int code, String dumpFile);
    }

    public static void init(String path, int flag) {
        dumpPath = path;
        mode = flag;
    }

    public static void setCtripNativeCrashHandler(CtripNativeCrashHandler crashHandler) {
        handler = crashHandler;
    }
}
