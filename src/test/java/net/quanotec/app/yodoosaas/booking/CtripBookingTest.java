/*
 * Runs a trip of an approved travel application through to the booking site. A WebView shadow
 * really sends the form POST, so the backend's response can be checked. tripOf registers a member
 * in the given company, files and approves a one-trip travel application, logs in, and opens the
 * application's detail and then the trip's booking screen. The two tests differ only in the
 * company, which decides whether the reserve button leads to the browser screen or to the
 * service-not-opened screen.
 */
package net.quanotec.app.yodoosaas.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.CtripBrowserActivity;
import net.quanotec.app.yodoosaas.activity.CtripUnOpenActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelCtripQueryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** J16: booking a trip of an approved travel application on the travel-agency site, signed on by the server's token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CtripBookingTest.PostingWebView.class)
public class CtripBookingTest {

    /** A web view that sends its form posts (the only thing this test needs of a browser) and keeps the page. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test reads what the last postUrl call stored; each new post overwrites
         * both.
         */
        static String url, page;

        @Implementation
        protected void postUrl(String to, byte[] form) throws Exception {
            // Opens a real HTTP connection to the URL the app posts to, which here is the backend.
            HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Closing the output stream ends the request body before the response is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes the scanner return the whole body as one token.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // Set only after the response was read, so a failed post leaves the previous URL in
            // place.
            url = to;
        }
    }

    @Rule
    public final TestBackend server = new TestBackend();

    /** The booking screen of the first trip of an approved travel application, opened by a tap on the trip in its detail. */
    private TravelCtripQueryActivity tripOf(String mobile, String org) throws Exception {
        String token = server.member(mobile, "secret4", "Di", org);
        // One trip (tbType 2, Beijing to Chengdu) gives the single row the detail list waits for.
        String uuid = server.call("POST", "bills/travel-applications", "{\"remark\":\"Visit\",\"billApprovalStatus\":1,"
                + "\"travelBooks\":[{\"tbType\":2,\"startCity\":\"Beijing\",\"toCity\":\"Chengdu\"}]}", token).get("data").getAsString();
        // The member approves their own application with action 1, so it reaches the approved
        // state the booking needs.
        server.call("POST", "bills/" + uuid + "/approvals", "{\"action\":1}", token);
        // Its returned intent is not used; the detail screen below is built from a plain intent
        // holding only the uuid.
        TestBackend.logIn(mobile, "secret4");
        TravelApplicationDetailActivity detail = Robolectric.buildActivity(TravelApplicationDetailActivity.class,
                new Intent().putExtra("uuid", uuid)).setup().get();
        ListView trips = (ListView) detail.findViewById(R.id.lv_travel_query_list);
        TestBackend.idleUntil(() -> trips.getCount() == 1);
        trips.performItemClick(null, 0, 0);
        TravelCtripQueryActivity query = Robolectric.buildActivity(TravelCtripQueryActivity.class, TestBackend.nextStarted()).setup().get();
        // The destination city showing marks the booking screen as loaded from the trip.
        TestBackend.idleUntil(() -> "Chengdu".equals(((android.widget.TextView) query.findViewById(R.id.tv_to_city)).getText().toString()));
        return query;
    }

    @Test
    public void flightIsBookedOnTheSiteTheServerNames() throws Exception {
        TravelCtripQueryActivity query = tripOf("13800000084", "C001");
        query.findViewById(R.id.btn_ctrip_tomark_reserve).performClick();
        Intent browser = TestBackend.nextStarted();
        assertEquals(CtripBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Building the browser screen makes it post the sign-on form, which the shadow sends and
        // records.
        Robolectric.buildActivity(CtripBrowserActivity.class, browser).setup();
        assertEquals(server.base + "ctrip/site/login", PostingWebView.url);
        // The page itself is the assertion message, so a failure shows what the backend returned.
        assertTrue(PostingWebView.page, PostingWebView.page.contains(": FlightSearch</p><a href=\"http://localhost/\">"));
    }

    @Test
    public void companyWithoutTheServiceIsToldItIsNotOpened() throws Exception {
        // Company C002 is set up without the service, so the same tap leads to the not-opened
        // screen.
        TravelCtripQueryActivity query = tripOf("13800000085", "C002");
        query.findViewById(R.id.btn_ctrip_tomark_reserve).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(CtripUnOpenActivity.class.getName(), next.getComponent().getClassName());
        CtripUnOpenActivity unopen = Robolectric.buildActivity(CtripUnOpenActivity.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, unopen.findViewById(R.id.btn_open_ctrip_service).getVisibility());
    }
}
