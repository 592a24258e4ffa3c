/*
 * Checks the two invite paths from the Message tab's plus menu: searching by the value c[2] and
 * sending a request, and inviting a newcomer by name and phone number. The backend is a JUnit
 * rule, so JUnit starts and stops it around the test. Menu entries 1 and 3 start the two screens,
 * which are built from TestBackend.nextStarted.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30: from the Message tab's "+" a colleague is found and asked, and a newcomer is invited by phone number. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void colleagueFoundAndNewcomerInvited() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        NoticeTest.messageTab(main);
        // The plus button must be shown on the Message tab before its menu can be used.
        assertEquals(View.VISIBLE, main.getRightImageButton().getVisibility());
        WebConsoleLoginTest.plusMenu(main, 1);

        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) add.findViewById(R.id.edit_note)).setText(c[2]);
        add.getRightButton().performClick();
        // The search result is expected to show the searched text c[2] as its name.
        assertEquals(c[2], ((TextView) add.findViewById(R.id.name)).getText().toString());
        add.findViewById(R.id.btn_add).performClick();
        // Success is visible only as a toast, so the wait compares it with the send_successful
        // string.
        TestBackend.idleUntil(() -> add.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));

        add.finish();
        WebConsoleLoginTest.plusMenu(main, 3);
        PhoneInviteActivity invite = Robolectric.buildActivity(PhoneInviteActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) invite.findViewById(R.id.et_add_name)).setText("Carl");
        // A name alone leaves the add button disabled; it enables only once a phone number is
        // typed too.
        assertFalse(invite.findViewById(R.id.btn_add).isEnabled());
        ((EditText) invite.findViewById(R.id.et_add_phone)).setText("13800000103");
        assertTrue(invite.findViewById(R.id.btn_add).isEnabled());
        // Counting toasts beforehand lets the wait notice a new toast even if an older one had the
        // same text.
        int toasts = ShadowToast.shownToastCount();
        invite.findViewById(R.id.btn_add).performClick();
        TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The toast must name the invitee, and the screen must close itself.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Carl"));
        assertTrue(invite.isFinishing());
    }
}
