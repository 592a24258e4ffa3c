/*
 * Logs in a member whose profile is bare, takes the profile screen the main screen starts, fills
 * it in and saves it. It then builds a fresh profile screen to show the values came back from the
 * server. Unlike the rule-based tests, this one creates TestBackend by hand and stops it in
 * finally. The country is picked from the SelectListMenu dialog and the email is set through a
 * faked EditActivity result, because both rows open other UI instead of taking typed text.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J05: a member whose profile is incomplete is sent from the main screen to my profile, fills it in and saves it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void myProfileShowsAndSavesWhatWasTyped() throws Exception {
        TestBackend server = new TestBackend();
        try {
            server.member("13700000001", "secret1", "Eve", "C001");
            // Only setup is needed here: the main screen starts MyInfoActivity for the incomplete
            // profile, and that intent is taken next.
            Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13700000001", "secret1")).setup();
            MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, TestBackend.nextStarted()).setup().get();
            TextView name = (TextView) info.findViewById(R.id.tv_name);
            // The profile loads asynchronously; the name shown is the nickname the member was
            // created with.
            TestBackend.idleUntil(() -> "Eve".equals(name.getText().toString()));

            info.findViewById(R.id.ll_country).performClick();
            TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu);
            SelectListMenu countries = (SelectListMenu) ShadowDialog.getLatestDialog();
            ListView list = (ListView) countries.findViewById(R.id.lv_content);
            // A row view is built for each menu item, and the one whose item is China is clicked,
            // so the menu's own selection handling runs.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("China".equals(countries.getItemAt(i))) {
                    list.getAdapter().getView(i, null, list).performClick();
                }
            }
            ((EditText) info.findViewById(R.id.et_en_sur)).setText("Li");
            ((EditText) info.findViewById(R.id.et_en_name)).setText("Eve");
            ((EditText) info.findViewById(R.id.et_idcard)).setText("110105199003071239");
            info.findViewById(R.id.ll_email).performClick();
            // The email row starts EditActivity for a result; answering it with RESULT_OK and
            // CONTENT sets the email without running that screen.
            shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "eve@example.com"));
            info.findViewById(R.id.btn_right).performClick();
            // btn_right saves the profile. Waiting for the Saved toast makes sure the server's
            // reply has arrived before the screen is built again.
            TestBackend.idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

            // Built without an intent, so it loads the profile again. The ID field is polled
            // because it stays empty until that reply lands.
            MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
            EditText idCard = (EditText) again.findViewById(R.id.et_idcard);
            TestBackend.idleUntil(() -> idCard.getText().length() > 0);
            assertEquals("110105199003071239", idCard.getText().toString());
            assertEquals("China", ((TextView) again.findViewById(R.id.tv_country)).getText().toString());
            assertEquals("Li", ((EditText) again.findViewById(R.id.et_en_sur)).getText().toString());
            assertEquals("eve@example.com", ((TextView) again.findViewById(R.id.tv_email)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
