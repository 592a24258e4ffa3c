/*
 * Drives the My company screen against TestBackend using two accounts in the same company. It
 * seeds an admin and a member through the backend's API, approves the member as a colleague, and
 * files a bill with billApprovalStatus 1 under the member's token. It then opens the screen once
 * per account through Settings. The admin's pass renames the company through a faked EditActivity
 * result and checks the new name both on screen and on the server. The member's pass tries to
 * leave and expects the refusal dialog.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J35: Settings ▸ My company: the admin renames the company; a member whose bill waits for approval may not leave. */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void adminRenamesAndMemberWithAWaitingBillMayNotLeave() throws Exception {
        String admin = server.member("13800000051", "secret51", "Hal", "C001");
        String member = server.member("13800000052", "secret52", "Ivy", "C001");
        String memberId = server.call("GET", "users/me", null, member).getAsJsonObject("data").get("id").getAsString();
        server.call("POST", "colleague-requests/approvals", "{\"type\":1,\"userIds\":[" + memberId + "]}", admin);
        // The bill is filed with the member's own token, so the waiting bill belongs to the same
        // account that later tries to leave.
        server.call("POST", "bills/daily-claims", "{\"remark\":\"Taxi\",\"billApprovalStatus\":1}", member);

        MyCompanyActivity company = openMyCompany("13800000051", "secret51");
        // Only the admin sees the dismiss-company button; the member's pass below expects it to be
        // GONE.
        assertEquals(View.VISIBLE, company.findViewById(R.id.btn_dismiss_company).getVisibility());
        company.findViewById(R.id.rl_company_name).performClick();
        // The name row starts EditActivity for a result. Instead of running that screen, its
        // intent is answered with RESULT_OK and the new name under EditExtraKey.CONTENT.
        Intent edit = shadowOf(company).getNextStartedActivityForResult().intent;
        shadowOf(company).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Acme Travel"));
        // The rename reaches the server asynchronously, so the label is polled until it shows the
        // new name. The member's token then reads the same name from orgs/mine, which shows it was
        // stored on the server and not only on screen.
        TestBackend.idleUntil(() -> "Acme Travel".equals(((TextView) company.findViewById(R.id.tv_company_name)).getText().toString()));
        assertEquals("Acme Travel", server.call("GET", "orgs/mine", null, member).getAsJsonObject("data").get("orgName").getAsString());

        MyCompanyActivity mine = openMyCompany("13800000052", "secret52");
        assertEquals(View.GONE, mine.findViewById(R.id.btn_dismiss_company).getVisibility());
        mine.findViewById(R.id.btn_exit_company).performClick();
        // The confirmation dialog from the exit button is answered. The refusal text is then
        // awaited in the latest dialog's message view, which may be null while another dialog is
        // still the latest.
        SettingsTest.confirm();
        String refused = mine.getString(R.string.lable_exit_org_has_approvaling_prompt);
        TestBackend.idleUntil(() -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
            return message != null && refused.equals(message.getText().toString());
        });
        // A 200 from orgs/mine with the member's token shows the member still belongs to the
        // company after the refused exit.
        assertEquals(200, server.call("GET", "orgs/mine", null, member).get("statusCode").getAsInt());
    }

    /**
     * Each call logs in with the given account and walks Settings ▸ My company, so the two passes
     * use separate activity instances.
     */
    private static MyCompanyActivity openMyCompany(String mobile, String password) throws InterruptedException {
        SettingActivity settings = SettingsTest.openSettings(mobile, password);
        settings.findViewById(R.id.rl_my_company).performClick();
        return SettingsTest.open(MyCompanyActivity.class);
    }
}
