package com.ctrip.ubt;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    private static UbtCollector collector;

    /**
     * The host's part (the library is a process-wide singleton, and Robolectric closes its database after
     * each test, so one test holds the example): settings, the app's process, init.
     */
    private static UBTMobileAgent started() throws Exception {
        collector = new UbtCollector().start();
        collector.config.put("DISPATCH_PERIOD", "200");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ubt_settings", Context.MODE_PRIVATE).edit()
                .putString("CONFIG_URL", collector.configUrl()).putString("IP_LIST", collector.tcpAddress()).commit();
        // The Sender uploads only from the process named after the app: one in the process table stands for it.
        Process appProcess = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + app.getPackageName() + " cat").start();
        ShadowProcess.setPid(Integer.parseInt(new BufferedReader(new InputStreamReader(appProcess.getInputStream())).readLine()));
        UBTMobileAgent.getInstance().init(app, "example-app", "client-1", true, Environment.UAT);
        return UBTMobileAgent.getInstance();
    }

    /** What arrived, one line an item: "pv page", "trace code data", "action code target", "metric name value". */
    private static List<String> arrived() {
        List<String> lines = new ArrayList<>();
        for (Package.SubPack pack : collector.received) {
            for (PageView pv : pack.pv) lines.add("pv " + pv.page);
            for (UserTrace t : pack.trace) lines.add("trace " + t.trace_code + " " + t.extra_data.get(0).value);
            for (UserAction a : pack.action) lines.add("action " + a.action_code + " " + a.target + " " + a.category);
            for (UserMetric m : pack.metric) lines.add("metric " + m.metric_name + " " + m.metric_value);
        }
        return lines;
    }

    private static List<String> waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 150 && !arrived().contains(line); i++) {
            Thread.sleep(100);
        }
        return arrived();
    }

    @Test
    public void itemsArriveAndWhatWasStoredWhileTheCollectorWasDownFollows() throws Exception {
        UBTMobileAgent ubt = started();
        ubt.startPageView("example_page");
        ubt.trace("example.trace", "trace value");
        ubt.sendEvent("click", "example_button", "example", Collections.<String, Object>singletonMap("k", "v"));
        ubt.sendMetric("", 1, null);
        ubt.sendMetric("example.metric", 42, null);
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
        Thread.sleep(1500);
        assertTrue(!arrived().contains("action click while_down example"));
        collector.startCollector();
        lines = waitFor("action click while_down example");
        System.out.println("after the collector came back:\n  " + String.join("\n  ", lines));
        assertTrue(lines.contains("action click while_down example"));
    }
}
