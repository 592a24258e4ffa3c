/*
 * Exercises the Security and privacy screen in two flows, each reached through Settings with a
 * fresh member. The phone flow confirms the current number, is refused a wrong password, then
 * accepts the right one and sends a code read back with ActivityUtils.getCaptcha. It rejects a
 * wrong code, saves the new number, and that number must then be the logged-in user's and accept a
 * fresh login. The gesture flow draws patterns on GestureLockActivity with synthetic touches from
 * draw, sets one pattern, replaces it, and reads the stored pattern back from GestureLockManager.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.GestureLockManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J32: Settings ▸ Security and privacy: the login phone is changed with an SMS code; a gesture lock is set and changed. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void phoneIsChangedWithCaptchaAndAWrongOneIsRefused() throws Exception {
        server.member("13800000021", "secret21", "Eve", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000021", "secret21");
        settings.findViewById(R.id.btn_security_privacy).performClick();
        SecurityPrivacyActivity security = SettingsTest.open(SecurityPrivacyActivity.class);
        assertEquals("13800000021", ((TextView) security.findViewById(R.id.tv_tel)).getText().toString());

        // the login-phone row opens TelActivity, which asks for the password once the phone is confirmed
        assertTrue(shadowOf(security.findViewById(R.id.rl_login_tel)).checkedPerformClick());
        TelActivity tel = SettingsTest.open(TelActivity.class);
        // The first press only reveals the password row. The second press, with a wrong password,
        // must be refused; the third, with the right one, opens ReplaceTelActivity.
        tel.findViewById(R.id.btn_replace).performClick();
        assertEquals(View.VISIBLE, tel.findViewById(R.id.ll_set_password).getVisibility());
        ((EditText) tel.findViewById(R.id.et_password)).setText("secret22");
        tel.findViewById(R.id.btn_replace).performClick();
        TestBackend.idleUntil(() -> tel.getString(R.string.toast_old_password_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) tel.findViewById(R.id.et_password)).setText("secret21");
        tel.findViewById(R.id.btn_replace).performClick();
        ReplaceTelActivity replace = SettingsTest.open(ReplaceTelActivity.class);
        ((EditText) replace.findViewById(R.id.et_phone)).setText("13800000022");
        replace.findViewById(R.id.btn_captcha).performClick();
        // The code is polled until ActivityUtils.getCaptcha returns one for the new number.
        TestBackend.idleUntil(() -> ActivityUtils.getCaptcha(replace, "13800000022") != null);
        String code = ActivityUtils.getCaptcha(replace, "13800000022");

        ((EditText) replace.findViewById(R.id.et_captcha)).setText(code.equals("000000") ? "111111" : "000000");
        replace.findViewById(R.id.btn_next).performClick();
        assertEquals(replace.getString(R.string.toast_captcha_error), ShadowToast.getTextOfLatestToast());

        ((EditText) replace.findViewById(R.id.et_captcha)).setText(code);
        replace.findViewById(R.id.btn_next).performClick();
        // Success finishes the screen; the toast and the logged-in user's mobile are checked
        // afterwards.
        TestBackend.idleUntil(replace::isFinishing);
        assertEquals(replace.getString(R.string.toast_mobile_modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000022", YodooApplication.getInstance().getLoginUser().getMobile());
        SettingsTest.drain();
        // Logging in with the new number and the old password must succeed.
        TestBackend.logIn("13800000022", "secret21");
    }

    @Test
    public void gestureLockIsSetThenChangedAfterTheOldOneAndAWrongOneIsRefused() throws Exception {
        server.member("13800000023", "secret23", "Fay", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000023", "secret23");
        settings.findViewById(R.id.btn_security_privacy).performClick();
        SecurityPrivacyActivity security = SettingsTest.open(SecurityPrivacyActivity.class);

        security.findViewById(R.id.rl_set_gesture_password).performClick();
        GestureLockActivity lock = SettingsTest.open(GestureLockActivity.class);
        // Drawing the same pattern twice sets it, and the screen finishes after the confirming
        // draw.
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());

        security.findViewById(R.id.rl_set_gesture_password).performClick();
        lock = SettingsTest.open(GestureLockActivity.class);
        // With a lock already set, the old pattern is asked for first. A different pattern shows
        // the input-error prompt and leaves the screen open.
        draw(lock, 1, 4, 7, 8);
        assertEquals(lock.getString(R.string.lable_gesture_input_error), ((TextView) lock.findViewById(R.id.tv_prompt)).getText().toString());
        // The old pattern unlocks the change; the new one is then drawn twice and becomes the
        // stored gesture.
        draw(lock, 1, 2, 3, 6);
        draw(lock, 7, 8, 9, 6);
        draw(lock, 7, 8, 9, 6);
        assertTrue(lock.isFinishing());
        assertArrayEquals(new int[]{7, 8, 9, 6}, GestureLockManager.getInstance(security).getGesture());
    }

    /** A finger goes down on the first point, through the others, and up. */
    private static void draw(GestureLockActivity lock, int... cells) {
        View grid = lock.findViewById(R.id.gesture_lock);
        // The grid is treated as 3 by 3 over its shorter side, with cells numbered 1 to 9 row by
        // row.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events: DOWN on the first cell, MOVE on each later cell, and UP
        // repeated on the last. For 1, 2, 3, 6 that is DOWN at 1, MOVE at 2, 3 and 6, then UP at
        // 6.
        for (int i = 0; i <= cells.length; i++) {
            int id = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The touch point is the centre of the cell: column (id-1)%3 plus 0.5 and row (id-1)/3
            // plus 0.5, times the cell size. For id 6 that is column 2, row 1, or (2.5, 1.5)
            // cells. Event times step by 1 ms from the shared down time.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, ((id - 1) % 3 + 0.5f) * cell, ((id - 1) / 3 + 0.5f) * cell, 0);
            grid.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
    }
}
