/*
 * Runs the logcat tool as a child process and returns its output as one string.
 */
package ctrip.android.crash;

/** The recent logcat lines of this process, for the crash report. */
public class LogCatCollector {

    private static final int MAX_LINES = 200;

    /** bufferName: a logcat buffer ("main", "events", ...), null for the default ones. */
    static String collectLogCat(String bufferName) {
        try {
            // For buffer "events" and pid 1234 this builds "logcat -d -v time -t 200 -b events
            // --pid=1234"; -d prints the log and exits instead of following it.
            String command = "logcat -d -v time -t " + MAX_LINES
                    + (bufferName == null ? "" : " -b " + bufferName)
                    + " --pid=" + android.os.Process.myPid();
            Process process = Runtime.getRuntime().exec(command);
            return CrashUtils.readStream(process.getInputStream());
        } catch (Exception e) {
            // Any failure gives an empty report instead of an exception.
            return "";
        }
    }
}
