/*
 * Follows a notice from the Message tab's list to its detail screen and then to its readers list.
 * The static helpers are reused by other tests: colleagues and colleague seed approved members
 * through TestBackend, main builds the main screen from the login intent, and messageTab and
 * contactTab click a bottom button and return that tab's list. Each new screen is built from the
 * intent the previous one started, taken with TestBackend.nextStarted, because Robolectric records
 * started activities instead of launching them. Server replies arrive asynchronously, so lists and
 * labels are polled with idleUntil before they are read.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.ReadNoticeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: a notice the stand-in holds is listed from the Message tab, opened, and shows who read it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Rule
    public final TestBackend server = new TestBackend();

    /** Ann (admin of C001) and Bob, whom she approved; returns their tokens and Bob's chat id. */
    static String[] colleagues(TestBackend server) throws Exception {
        // Returns admin token, colleague token and colleague easemobId, in that order; SearchTest
        // reads index 2 as the id it expects on the user screen.
        String ann = server.member("13800000101", "secret1", "Ann", "C001");
        String[] bob = colleague(server, ann, "13800000102", "secret2", "Bob");
        return new String[]{ann, bob[0], bob[1]};
    }

    /** A member of C001 whom the admin approved as a colleague: its token and chat id. */
    static String[] colleague(TestBackend server, String admin, String mobile, String password, String nickname) throws Exception {
        String token = server.member(mobile, password, nickname, "C001");
        JsonObject me = server.call("GET", "users/me", null, token).getAsJsonObject("data");
        // The id goes in quoted, so userIds is a JSON array of strings. The approval is sent with
        // the admin's token, not the new member's.
        server.call("POST", "colleague-requests/approvals", "{\"type\":1,\"userIds\":[\"" + me.get("id").getAsString() + "\"]}", admin);
        return new String[]{token, me.get("easemobId").getAsString()};
    }

    /** The main screen after the app's own login, with what it opened at start (the profile check) closed. */
    static MainActivity main(String mobile, String password) throws Exception {
        // The intent from TestBackend.logIn starts the main screen as a logged-in user; setup runs
        // it through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn(mobile, password)).setup().get();
        // Clearing the started activities drops the profile check the main screen launched at
        // start. After this, the next nextStarted() returns what the test itself opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The Message tab's list of the main screen, after the tab was clicked. */
    static ListView messageTab(MainActivity main) {
        return tab(main, R.id.btn_message, MessageFragment.class);
    }

    /** The Contact tab's list of the main screen (my groups, then the colleagues), after the tab was clicked. */
    static ListView contactTab(MainActivity main) {
        return tab(main, R.id.btn_contact, ContactFragment.class);
    }

    /** The list of the main screen's tab whose button was clicked. */
    private static ListView tab(MainActivity main, int button, Class<? extends Fragment> page) {
        main.findViewById(button).performClick();
        // Idling the main looper lets the fragment transaction from the click run, so the tab's
        // fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment's root view is cast straight to ListView, so a tab whose root is
            // another view type fails here with a ClassCastException.
            if (page.isInstance(f)) return (ListView) f.getView();
        }
        throw new AssertionError("no tab " + page.getSimpleName());
    }

    @Test
    public void noticeListedOpenedAndReadersShown() throws Exception {
        colleagues(server);
        MainActivity main = main("13800000101", "secret1");
        ListView tab = messageTab(main);
        // Position 1 of the Message tab's adapter is clicked with id 1, and the test relies on
        // that row starting NoticeActivity.
        tab.performItemClick(null, 1, 1);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, TestBackend.nextStarted()).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.lv_notice);
        // Waits until the adapter holds more rows than its headers and footers, meaning at least
        // one notice has loaded. For example, with one header and no footer, a count of 2 passes.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Header rows come first in the adapter, so the first notice sits at the position equal to
        // the header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, TestBackend.nextStarted()).setup().get();
        assertEquals("New colleague", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        detail.findViewById(R.id.tv_status).performClick();

        NoticeReadActivity readers = Robolectric.buildActivity(NoticeReadActivity.class, TestBackend.nextStarted()).setup().get();
        final TextView readTab = (TextView) readers.findViewById(R.id.btn_readed);
        // The read tab's label is refreshed once the readers load; the test waits for a 1 in it
        // before switching to that tab.
        TestBackend.idleUntil(() -> readTab.getText().toString().contains("1"));
        readTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : readers.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReadNoticeFragment) {
                ListView names = (ListView) f.getView();
                assertEquals(1, names.getAdapter().getCount());
                // The only reader is the admin who just opened the notice, and the adapter's items
                // are plain name strings.
                assertEquals("Ann", names.getAdapter().getItem(0));
                return;
            }
        }
        // Reached only when no ReadNoticeFragment is attached; the passing path returns from
        // inside the loop.
        assertTrue("no read tab", false);
    }
}
