/*
 * Exercises the screens where a company admin approves or refuses members who asked to join. Each
 * test starts its own TestBackend and seeds an admin and joiners under the same company code. It
 * signs the admin in, then reads or acts on the approval list. The backend is stopped in finally,
 * so a failed assertion still releases it.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15: the company's admin, brought by a type 20 push to the new colleagues, approves one who asked to join. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueApprovalTest {

    @Test
    public void adminApprovesJoiner() throws Exception {
        TestBackend server = new TestBackend();
        try {
            // the admin's profile is saved in full, so the main screen goes on to the push
            server.call("PUT", "users/me", "{}", server.member("13800000011", "secret1", "Ann", "C001"));
            server.member("13800000012", "secret2", "Bob", "C001");
            Intent main = TestBackend.logIn("13800000011", "secret1");
            // The notice type goes into the login intent's bundle before MainActivity is built, so
            // the screen sees it on its first start.
            main.getBundleExtra("intent_bundle").putInt("ali_notice_type", 20);
            Robolectric.buildActivity(MainActivity.class, main).setup();
            // The main screen must start the approval list next, which the class-name check
            // confirms before that intent is reused.
            Intent next = TestBackend.nextStarted();
            assertEquals(ApprovalColleagueActivity.class.getName(), next.getComponent().getClassName());
            ApprovalColleagueActivity list = Robolectric.buildActivity(ApprovalColleagueActivity.class, next).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.lv_approval_colleage);
            TestBackend.idleUntil(() -> rows.getAdapter().getCount() > 1); // one row and the list's footer
            // Clicking row 0 starts the joiner's detail, whose intent is taken as the next one
            // started.
            rows.performItemClick(null, 0, 0);
            ApprovalColleagueDetailActivity detail = Robolectric.buildActivity(ApprovalColleagueDetailActivity.class,
                    TestBackend.nextStarted()).setup().get();
            assertEquals("13800000012", ((android.widget.TextView) detail.findViewById(R.id.tv_mobile)).getText().toString());
            detail.findViewById(R.id.tv_approval_argee).performClick();
            // Approving finishes the detail screen; waiting on isFinishing lets the backend call
            // complete before the next step.
            TestBackend.idleUntil(detail::isFinishing);
            // The joiner's sign-in runs last, after approval, so any exception it throws fails the
            // test.
            TestBackend.logIn("13800000012", "secret2");
        } finally {
            server.stop();
        }
    }

    @Test
    public void adminRefusesAllCheckedJoiners() throws Exception {
        TestBackend server = new TestBackend();
        try {
            server.call("PUT", "users/me", "{}", server.member("13800000011", "secret1", "Ann", "C001"));
            server.member("13800000012", "secret2", "Bob", "C001");
            server.member("13800000013", "secret3", "Cid", "C001");
            TestBackend.logIn("13800000011", "secret1");
            // This test opens the list directly with no notice intent; two joiners plus the footer
            // give the three rows waited for.
            ApprovalColleagueActivity list = Robolectric.buildActivity(ApprovalColleagueActivity.class).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.lv_approval_colleage);
            TestBackend.idleUntil(() -> rows.getAdapter().getCount() == 3);
            // refusing with none checked asks for a choice first
            list.findViewById(R.id.tv_approval_required).performClick();
            assertEquals(list.getString(R.string.toast_new_colleague), ShadowToast.getTextOfLatestToast());
            // Select-all checks every joiner, so the refusal below covers both.
            list.findViewById(R.id.lay_select_all).performClick();
            list.findViewById(R.id.tv_approval_required).performClick();
            // The refusal asks for confirmation first; its second button confirms.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
            // Only the footer remains once both joiners are refused, and the empty-state layout
            // must then be visible.
            TestBackend.idleUntil(() -> rows.getAdapter().getCount() == 1);
            assertEquals(View.VISIBLE, list.findViewById(R.id.lay_undate).getVisibility());
        } finally {
            server.stop();
        }
    }
}
