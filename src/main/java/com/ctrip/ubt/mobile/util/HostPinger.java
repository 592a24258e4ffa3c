/*
 * Runs ping once, scans its output for the first round-trip time and hands the host and that time,
 * or -1, to the listener.
 */
package com.ctrip.ubt.mobile.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings a host once with the system ping tool and reports the round-trip time in ms, or -1 when
 * the host did not answer.
 */
public class HostPinger {
    private static final String LOG_TAG = "UBTMobileAgent-HostPinger";
    /**
     * Matches both "time=12.3" and "time<1"; group 1 is the number, so "time=12.3 ms" gives 12.3.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]([0-9.]+)");

    public interface HostPingFinishedListener {
        void onHostPingFinished(String host, float pingTime);
    }

    private final HostPingFinishedListener listener;

    public HostPinger(HostPingFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the ping ends, then calls the listener on this thread.
     */
    public void pingHost(String host) {
        float pingTime = -1;
        Process process = null;
        try {
            // -c 1 sends one request and -w 2 caps the run at two seconds; stderr is merged so
            // that only one stream needs draining.
            process = new ProcessBuilder("ping", "-c", "1", "-w", "2", host).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME_PATTERN.matcher(line);
                // Only the first match is kept, but the loop reads to the end so the process does
                // not stall on a full output pipe.
                if (pingTime < 0 && matcher.find()) {
                    pingTime = Float.parseFloat(matcher.group(1));
                }
            }
            reader.close();
            process.waitFor();
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "ping " + host + " failed: " + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Also reached after a failure, so a non-null listener hears back after every run, getting
        // -1 when ping failed or printed no time.
        if (listener != null) {
            listener.onHostPingFinished(host, pingTime);
        }
    }
}
