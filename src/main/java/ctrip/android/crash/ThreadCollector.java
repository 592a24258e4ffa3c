/*
 * Builds a plain-text dump of every live thread for a crash report: a header line per thread with
 * its id, quoted name and state, then each frame as an indented "at" line.
 */
package ctrip.android.crash;

import java.util.Map;

/** The stacks of all live threads, for the crash report. */
public class ThreadCollector {

    static String collect() {
        StringBuilder builder = new StringBuilder();
        // Thread order follows the map's iteration, so it is not fixed between calls.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            builder.append("Thread ").append(thread.getId()).append(" \"").append(thread.getName())
                    .append("\" ").append(thread.getState()).append("\n");
            for (StackTraceElement element : entry.getValue()) {
                builder.append("    at ").append(element).append("\n");
            }
        }
        return builder.toString();
    }
}
