package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J02 and J04: a registered member of a company logs in on the login screen and reaches the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private TestBackend server;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void memberLogsInAndReachesMain() throws Exception {
        server.member("13800000001", "secret1", "Ann", "C001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000001", "secret1")).setup().get();
        assertEquals("Work", main.getTitle().toString());
        main.findViewById(R.id.btn_find).performClick();
        assertEquals("Find", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.btn_find).isSelected());
    }
}
