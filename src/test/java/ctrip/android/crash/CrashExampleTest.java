/*
 * Sends an uncaught exception through the crash manager to a local collector. The collector's URL
 * goes into the config before init. A thread throws, and the test checks that exactly one file is
 * cached. It then starts the service the handler requested by hand, as Android would, and waits
 * until the collector holds the report and the cache is empty. The previous default handler is
 * restored and the collector stopped even when a check fails.
 */
package ctrip.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ctrip.android.http.HttpConfig;
import standin.crash.CrashCollector;

import static org.robolectric.Shadows.shadowOf;

/** Example of the crash catcher: an uncaught exception is kept by CrashCache and sent to the crash collector stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashExampleTest {

    @Test
    public void thrownExceptionArrivesAtTheCollector() throws Exception {
        // Port 0 lets the collector bind any free port; url() reports it.
        CrashCollector collector = new CrashCollector().start(0);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            HttpConfig.getHttpConfig().iLoggerFactory = () -> true;
            Application app = RuntimeEnvironment.getApplication();
            CtripCrashConfig config = CtripCrashConfig.getDefault();
            // Must be set before init, so the upload goes to the local collector.
            config.collectorUrl = collector.url();
            CtripCrashManager.init(app, "example-app", config, new CrashDataProvider() {
                public String getUserId() { return "u1"; }
                public String getClientID() { return "c1"; }
                public String getSourceId() { return "s1"; }
                public boolean isAppOnForeground() { return true; }
            });

            // The exception escapes run(), so the default handler reaches it. join makes sure
            // handling finished before the cache is checked.
            Thread thread = new Thread(() -> { throw new IllegalStateException("boom in the example"); });
            thread.start();
            thread.join();
            assertEquals(1, CrashCache.getAllUploadFile().size());

            // The host's part: Android starts the service the handler asked for.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CrashLogService.class.getName(), started.getComponent().getClassName());
            // Builds the service from the exact intent the handler sent, then runs one start
            // command with flags 0 and startId 1.
            Robolectric.buildService(CrashLogService.class, started).create().startCommand(0, 1);
            // Waits up to 200 × 50 ms (about 10 s) until a report has arrived and the cache is
            // empty, since both are asserted below.
            for (int i = 0; i < 200 && (collector.crashes.isEmpty() || !CrashCache.getAllUploadFile().isEmpty()); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, collector.crashes.size());
            System.out.println("collector received: " + collector.crashes.size() + " report(s), crashInfo:\n" + com.alibaba.fastjson.JSON.parseObject(collector.crashes.get(0)).getString("crashInfo"));
            // The JSON body carries the newline between class and message as the two characters
            // \n, hence the doubled backslash.
            assertTrue(collector.crashes.get(0).contains("IllegalStateException\\nboom in the example"));
            assertEquals(Collections.emptyList(), CrashCache.getAllUploadFile());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            collector.stop();
        }
    }
}
