/*
 * Runs one end-to-end test of the analytics agent against a local collector. started() fills in
 * the collector's config and the agent's shared preferences, makes a real OS process look like the
 * app's own, and initialises the process-wide agent. The test then makes public calls and polls
 * arrived() through waitFor or waitForStart until an expected line shows up. arrived() flattens
 * every received SubPack into de-duplicated text lines. The static collector field is shared by
 * all the helpers, so started() must run before any polling. Crash handling, offline storage, a
 * tracked tap, a CDN check, launch time and an ANR watch all run in this single sequence.
 */
package com.ctrip.ubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.UBTUserActionTracker;
import com.ctrip.ubt.mobile.metric.ANRWatch;
import com.ctrip.ubt.mobile.metric.CDNCheck;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ubt.UbtCollector;

/** Example of the analytics library: init against the collector/config stand-in, send items, print what arrived. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UbtExampleTest {

    /**
     * Assigned by started() and read by arrived() on every poll; it is static because every helper
     * is static.
     */
    private static UbtCollector collector;

    /**
     * The host's part (the library is a process-wide singleton, and Robolectric closes its database after
     * each test, so one test holds the example): settings, the app's process, init.
     */
    private static UBTMobileAgent started() throws Exception {
        // The collector is started first because its config URL and TCP address are written into
        // the preferences below.
        collector = new UbtCollector().start();
        // These are put into the collector's config map before init, so they are already in place
        // whenever the agent fetches its configuration.
        collector.config.put("DISPATCH_PERIOD", "200");
        collector.config.put("T_ACT_TRACK", "100");
        // Nothing listens at this address; the CDN check later in the test is run against it.
        collector.config.put("TEST_CDN", "http://127.0.0.1/cdn.txt");
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so CONFIG_URL and IP_LIST are stored before init reads
        // its settings.
        app.getSharedPreferences("ubt_settings", Context.MODE_PRIVATE).edit()
                .putString("CONFIG_URL", collector.configUrl()).putString("IP_LIST", collector.tcpAddress()).commit();
        // The Sender uploads only from the process named after the app: one in the process table stands for it.
        Process appProcess = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + app.getPackageName() + " cat").start();
        // The shell prints its own pid with echo $$, and exec then replaces it with cat under the
        // package name, so the same pid now names a process called after the app. readLine blocks
        // until that pid is printed, and setPid makes it the pid the agent sees as its own.
        ShadowProcess.setPid(Integer.parseInt(new BufferedReader(new InputStreamReader(appProcess.getInputStream())).readLine()));
        // This must follow the preferences and pid setup above, which the agent relies on when it
        // is initialised.
        UBTMobileAgent.getInstance().init(app, "example-app", "client-1", true, Environment.UAT);
        return UBTMobileAgent.getInstance();
    }

    /** What arrived, one line an item: "pv page", "trace code data", "action code target", "metric name value", ... */
    private static List<String> arrived() {
        List<String> lines = new ArrayList<>();
        for (Package.SubPack pack : collector.received) {
            for (PageView pv : pack.pv) lines.add("pv " + pv.page);
            // Only the first extra entry is printed. A trace with no extra data still gets its
            // trailing space, e.g. "trace code ".
            for (UserTrace t : pack.trace) lines.add("trace " + t.trace_code + " " + (t.extra_data.isEmpty() ? "" : t.extra_data.get(0).value));
            for (UserAction a : pack.action) {
                lines.add("action " + a.action_code + " " + a.target + " " + a.category);
                // A separate "action path" line appears only for the "path" entry; the tap
                // assertion matches the end of that line.
                for (MapFieldEntry e : a.extra_data) if (e.key.equals("path")) lines.add("action path " + e.value);
            }
            for (UserMetric m : pack.metric) {
                lines.add("metric " + m.metric_name + " " + m.metric_value);
                // A metric sent on a page whose name starts with "hybrid" gives a second line,
                // e.g. "metric example.hybrid on hybrid_page".
                if (m.page != null && m.page.startsWith("hybrid")) lines.add("metric " + m.metric_name + " on " + m.page);
                // Each "pagecode" tag becomes a "duration of" line; the test counts these before
                // and after appTerminated.
                for (MapFieldEntry e : m.tags) if (e.key.equals("pagecode")) lines.add("duration of " + e.value);
            }
            for (UserTrace t : pack.privateTrace) lines.add("private " + t.trace_code + " " + t.extra_data.get(0).value);
            for (Malfunction m : pack.malfunction) lines.add("malfunction " + m.type + " " + m.category + " " + m.message + " " + m.target);
            // Both common lines are emitted only when the pack carries a common block. Custom
            // variables show up as "global key value", e.g. "global region north".
            if (pack.common != null) for (MapFieldEntry e : pack.common.custvars) lines.add("global " + e.key + " " + e.value);
            if (pack.common != null) for (MapFieldEntry e : pack.common.agent) if (e.key.equals("osver")) lines.add("agent osver " + e.value);
            for (Malfunction m : pack.malfunction) for (MapFieldEntry e : m.extra_data) if (e.key.equals("threadName")) lines.add("crash thread " + e.value);
        }
        // The LinkedHashSet keeps only the first of equal lines, in order, so a repeated item is
        // listed once.
        return new ArrayList<>(new java.util.LinkedHashSet<>(lines));
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 s. It then returns whatever arrived even if the
     * line never did, so the caller's assertion reports the failure.
     */
    private static List<String> waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 150 && !arrived().contains(line); i++) {
            Thread.sleep(100);
        }
        return arrived();
    }

    /**
     * Same budget as waitFor, but it matches a prefix. This suits lines whose tail varies, such as
     * "metric fx.ubt.mobile.launch ".
     */
    private static List<String> waitForStart(String start) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (String line : arrived()) if (line.startsWith(start)) return arrived();
            Thread.sleep(100);
        }
        return arrived();
    }

    @Test
    public void itemsArriveAndWhatWasStoredWhileTheCollectorWasDownFollows() throws Exception {
        // The system's handler, which CrashHandler hands each crash on to.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // The collecting handler is installed before started(), so it is the handler the agent's
        // crash handling passes each crash on to; the last assertion reads the first entry.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        UBTMobileAgent ubt = started();
        Thread crashing = new Thread(() -> { throw new IllegalStateException("example crash"); }, "example-crashing");
        crashing.start();
        // join() makes the crash fully handled before the original default handler is restored.
        crashing.join();
        Thread.setDefaultUncaughtExceptionHandler(system);
        ubt.startPageView("example_page");
        ubt.trace("example.trace", "trace value");
        ubt.sendEvent("click", "example_button", "example", Collections.<String, Object>singletonMap("k", "v"));
        // A metric with an empty name; the loop below checks that no line with an empty metric
        // name ever arrives.
        ubt.sendMetric("", 1, null);
        ubt.sendMetric("example.metric", 42, null);
        // The test waits only for the last item sent. metric_value prints as a double, so 42
        // arrives as "42.0".
        List<String> lines = waitFor("metric example.metric 42.0");
        System.out.println("collector received:\n  " + String.join("\n  ", lines));
        assertTrue(lines.containsAll(java.util.Arrays.asList("pv example_page", "trace example.trace trace value",
                "action click example_button example", "metric example.metric 42.0")));
        assertTrue(lines.contains("metric fx.ubt.mobile.dataloss 1.0"));
        for (String line : lines) {
            assertTrue(line, !line.startsWith("metric  "));
        }

        // The library's local store: an event sent while the collector is down goes out once it is back.
        collector.stopCollector();
        ubt.sendEvent("click", "while_down", "example", null);
        // The collector stays down for 1.5 s, and the event must not have arrived by the end of
        // it.
        Thread.sleep(1500);
        assertTrue(!arrived().contains("action click while_down example"));
        collector.startCollector();
        lines = waitFor("action click while_down example");
        System.out.println("after the collector came back:\n  " + String.join("\n  ", lines));
        assertTrue(lines.contains("action click while_down example"));

        // The other public calls.
        ubt.setGlobalVars(Collections.<String, Object>singletonMap("region", "north"));
        ubt.privateTrace("example.private", Collections.singletonMap("k", "private value"), null);
        ubt.sendDeltaMetric("example.delta", 10, null);
        // The second delta is expected to arrive as "metric example.delta 5.0", i.e. 15 − 10,
        // after the first arrives as 10.0.
        ubt.sendDeltaMetric("example.delta", 15, null);
        ubt.sendMalfunction(1, "example", "went wrong", "at here", "example_target", 1, null);
        ubt.startHybridPage("hybrid_page");
        ubt.sendMetric("example.hybrid", 7, Collections.singletonMap("log_from", "hybrid"));
        // Counted before appTerminated, so the final assertion can require that the count has
        // grown.
        long durations = arrived().stream().filter(l -> l.startsWith("duration of ")).count();
        ubt.appTerminated();

        // A tap on the screen's button (the tracker as the activity's touch wrapper calls it).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button pay = new Button(activity);
        pay.setText("Pay");
        activity.setContentView(pay);
        // Running the main looper lays out the button before the tap reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        UBTUserActionTracker tracker = new UBTUserActionTracker();
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected into the list instead of running, so the tracker's task runs
        // only after the content view has been swapped.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // DOWN at (20,20) and UP at the same point 10 ms later form the tap; the expected path
        // ends with [@x=20][@y=20].
        tracker.after(null, null, activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        tracker.after(null, null, activity, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        // the tap opens the next screen before the tracker's task runs: the path is the tapped one's
        activity.setContentView(new TextView(activity));
        // The default executor is restored before the captured tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        // The CDN check against the configured address (nothing listens there); the launch time 5 s after init.
        CDNCheck.getInstance().testCDN();
        // Advances the main looper's clock 6 s, past the 5 s launch delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // An ANR: the main thread kept busy past the watch's interval, then free again.
        ANRWatch watch = new ANRWatch(200);
        watch.setDaemon(true);
        watch.start();
        // The test thread is the main looper's thread, so sleeping 700 ms without idling keeps it
        // from running posted work; idle() then lets it catch up.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : new String[] {"metric example.hybrid on hybrid_page", "global region north",
                "private example.private private value", "metric example.delta 10.0", "metric example.delta 5.0",
                "malfunction 1 example went wrong example_target", "agent osver ", "action path ", "metric ubt.network.dns ",
                "metric fx.ubt.mobile.launch ", "trace $app.user.carrier", "malfunction 2 anr-category anr-message anr-target",
                "malfunction 1 appcrash-category java.lang.IllegalStateException: example crash", "crash thread example-crashing"}) {
            // Each prefix is awaited in turn. lines keeps the last snapshot, which the assertions
            // after the loop use.
            lines = waitForStart(line);
            assertTrue(line, lines.stream().anyMatch(l -> l.startsWith(line)));
        }
        // Interrupting the daemon watch ends it once its results have arrived.
        watch.interrupt();
        // appTerminated sends the duration of the last page view
        assertTrue(lines.stream().filter(l -> l.startsWith("duration of ")).count() > durations);
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("/Button[@title=\"Pay\"][@x=20][@y=20][@rx=20][@ry=20]")));
        System.out.println("the other calls:\n  " + String.join("\n  ", lines));
        System.out.println("handed on to the system: " + crashes);
        // The crash reached the handler installed at the start, after the agent had handled it.
        assertEquals("example crash", crashes.get(0).getMessage());
    }
}
