/*
 * Checks sign-in and start-up paths against a TestBackend that JUnit runs as a rule for each test.
 * Members are created on the server first, then signed in through TestBackend.logIn or the login
 * screen, and each test follows the screens by taking the next started intent and building it.
 * Asynchronous work is waited for with idleUntil or by idling the main looper.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.time.Duration;

import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.FindFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J02 and J04: a registered member of a company logs in on the login screen and reaches the main screen's tabs;
 * a wrong password shows the server's message; J01 and J04: after a restart a push goes through the splash straight
 * to the main screen, which opens the pushed screen; an account removed meanwhile ends the session there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void memberLogsInAndReachesMain() throws Exception {
        server.member("13800000001", "secret1", "Ann", "C001");
        // The intent from logIn opens the main screen already signed in, with the Work tab's
        // title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000001", "secret1")).setup().get();
        assertEquals("Work", main.getTitle().toString());
        // Tabs and fragment classes pair up by index.
        int[] tabs = {R.id.btn_message, R.id.btn_contact, R.id.btn_find, R.id.btn_work};
        Class<?>[] screens = {MessageFragment.class, ContactFragment.class, FindFragment.class, WorkFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The fragment switch is posted to the main looper; idling applies it before
            // visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                // Only the fragment matching the clicked tab may be visible.
                assertEquals(screens[i] == tab.getClass(), tab.isVisible());
            }
        }
        // The last tab clicked is Work, so the title is back to Work.
        assertEquals("Work", main.getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.member("13800000002", "secret2", "Bob", "C001");
        LoginActivity login = TestBackend.loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        TextView note = (TextView) login.findViewById(R.id.tv_error_note);
        // The login request is answered asynchronously; the note appears when it fails.
        TestBackend.idleUntil(() -> note.getVisibility() == View.VISIBLE);
        assertEquals("Wrong phone number or password", note.getText().toString());
    }

    /** The account was removed while the app was away: the main screen, restored, ends the session and opens the login. */
    @Test
    public void removedAccountEndsTheSessionWhenMainIsRestored() throws Exception {
        server.member("13800000004", "secret4", "Dai", "C001");
        Bundle saved = new Bundle();
        saved.putBoolean("account_removed", true);
        // create(saved) passes the bundle as saved instance state, as on a restore with
        // account_removed set.
        Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000004", "secret4")).create(saved);
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        // Both the cached login user and the identity are cleared along with opening the login
        // screen.
        assertNull(YodooApplication.getInstance().getLoginUser());
        assertNull(YodooApplication.getInstance().getIdentityUsername());
    }

    @Test
    public void afterARestartAPushGoesThroughTheSplashAndMainToItsScreen() throws Exception {
        String token = server.member("13800000003", "secret3", "Cai", "C001");
        // Completes the profile on the server; reload lets the cached user pick it up before the
        // splash runs.
        server.call("PUT", "users/me", "{\"countryCode\":\"CN\",\"idCard\":\"110105199003071239\"}", token);
        TestBackend.logIn("13800000003", "secret3");
        AppContext.getUserController().reload();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("ali_notice_type", 30);
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        // Idling 10 seconds runs the splash's delayed step to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent main = TestBackend.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets the splash's intent, which carries the push on, and opens
        // NoticeActivity for notice type 30.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(NoticeActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }
}
