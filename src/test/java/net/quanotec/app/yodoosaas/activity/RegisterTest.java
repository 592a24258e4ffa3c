/*
 * Covers registration from the login screen through the profile and company choice, and separately
 * the ID-card check for a half-registered account. The first test uses reflection to wrap
 * RegisterActivity's captcha callback and catch the SMS code from the reply. It then follows each
 * started intent to the next screen, while the got array carries values out of callbacks to the
 * polling lambdas. The second test registers over the backend API, logs in through the UI, and
 * checks the ID card field when focus leaves it. Each test creates and stops its own TestBackend.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.EditText;

import com.yodoo.crec.android.R;

import java.lang.reflect.Field;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J03: a new user registers from the login screen (phone, SMS code, password), completes the profile and asks to join a company. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Slot 0 receives the SMS code and slot 1 the user info or an error text; both start null and
     * are polled until set.
     */
    private final Object[] got = new Object[2];

    @Test
    @SuppressWarnings("unchecked")
    public void newUserRegisters() throws Exception {
        TestBackend backend = new TestBackend();
        // The admin joins first, so the company has the manager whose nickname the result page is
        // expected to show.
        String admin = backend.member("13900000001", "secret1", "Ada", "C001");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // register is called directly with a null view instead of clicking a button on the
            // login screen.
            login.register(null);
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, TestBackend.nextStarted()).setup().get();

            // the SMS: the code comes back in the reply to the app's request
            Field f = RegisterActivity.class.getDeclaredField("captchaCallback");
            f.setAccessible(true);
            // The activity's own callback is kept; the wrapper records the code and then forwards
            // both success and error to it, so the screen still handles the reply.
            final ResultCallback<String> app = (ResultCallback<String>) f.get(reg);
            // Replaced before the send button is clicked, so the request made by that click
            // reports through the wrapper.
            f.set(reg, new ResultCallback<String>() {
                public void onSuccess2(String code) { got[0] = code; app.onSuccess2(code); }
                public void onError2(int errorCode, String message) { app.onError2(errorCode, message); }
            });
            ((EditText) reg.findViewById(R.id.et_user_mobile)).setText("13900000009");
            reg.findViewById(R.id.btn_send_verifycode).performClick();
            TestBackend.idleUntil(() -> got[0] != null);

            ((EditText) reg.findViewById(R.id.et_verify_code)).setText((String) got[0]);
            ((EditText) reg.findViewById(R.id.et_pwd)).setText("secret9");
            ((EditText) reg.findViewById(R.id.et_confirm_pwd)).setText("secret9");
            reg.findViewById(R.id.btn_register_next).performClick();
            // The next button starts CompleteUserInfoActivity; its intent is kept so that screen
            // can be built after the token check.
            Intent intent = TestBackend.nextStarted();
            assertEquals(CompleteUserInfoActivity.class.getName(), intent.getComponent().getClassName());

            // the session token the app stored (setPassword) is the new account's
            ApiClient.getInstance(reg).getUserInfo(new ResultCallback<User>() {
                public void onSuccess2(User user) { got[1] = user; }
                public void onError2(int errorCode, String message) { got[1] = message; }
            });
            // The error branch stores a String, so a failed call makes the cast on the next line
            // throw instead of the assertion reporting a mismatch.
            TestBackend.idleUntil(() -> got[1] != null);
            assertEquals("13900000009", ((User) got[1]).getMobile());

            // the profile, then the company: its manager is the admin, who joined first
            CompleteUserInfoActivity profile = Robolectric.buildActivity(CompleteUserInfoActivity.class, intent).setup().get();
            ((EditText) profile.findViewById(R.id.et_user_name)).setText("Dan");
            ((EditText) profile.findViewById(R.id.et_idcard)).setText("110105199003071239");
            ((EditText) profile.findViewById(R.id.et_email)).setText("dan@example.com");
            profile.findViewById(R.id.btn_complete_next).performClick();
            CompanySelectActivity company = Robolectric.buildActivity(CompanySelectActivity.class, TestBackend.nextStarted()).setup().get();
            company.findViewById(R.id.tv_company_first).performClick();
            TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu);
            ListView orgs = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
            // Position 0 of the org list is chosen; the later check of the manager's name needs it
            // to be the admin's company.
            orgs.getAdapter().getView(0, null, orgs).performClick();
            company.findViewById(R.id.btn_companysel_next).performClick();
            // Next opens a confirmation dialog, and its second button confirms the join request.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
            Intent done = TestBackend.nextStarted();
            assertEquals(RegisterCompleteActivity.class.getName(), done.getComponent().getClassName());
            // the result page names the company's manager
            TextView manager = (TextView) Robolectric.buildActivity(RegisterCompleteActivity.class, done).setup().get().findViewById(R.id.tv_manager_infomsg);
            // The manager text is filled in asynchronously, hence the wait for the admin's
            // nickname.
            TestBackend.idleUntil(() -> manager.getText().toString().contains("Ada"));
            // The admin's token sees exactly one colleague request: the one the new user just
            // sent.
            assertEquals(1, backend.call("GET", "colleague-requests", null, admin).getAsJsonArray("data").size());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void overlongIdCardIsRefusedWhenLeavingTheField() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            // registered earlier, profile never completed: the login leads to the profile screen
            String code = backend.call("POST", "users/verify-codes", "{\"countryAreaCode\":\"86\",\"mobile\":\"13900000008\",\"type\":\"REG\"}", null).get("data").getAsString();
            backend.call("POST", "users/register", "{\"countryAreaCode\":\"86\",\"mobile\":\"13900000008\",\"smsCode\":\"" + code + "\",\"password\":\"secret8\"}", null);
            LoginActivity login = TestBackend.loginScreen();
            ((EditText) login.findViewById(R.id.username)).setText("13900000008");
            ((EditText) login.findViewById(R.id.password)).setText("secret8");
            login.findViewById(R.id.btn_login).performClick();
            // The login starts the profile screen, and that screen is built from the started
            // intent found for its class.
            CompleteUserInfoActivity profile = Robolectric.buildActivity(CompleteUserInfoActivity.class,
                    WebConsoleLoginTest.started(CompleteUserInfoActivity.class)).setup().get();

            EditText idCard = (EditText) profile.findViewById(R.id.et_idcard);
            // Focus goes to the ID field before typing and then moves to the email field, because
            // the test expects the check to run when the field is left.
            idCard.requestFocus();
            idCard.setText("1101051990030712390"); // one digit too many
            profile.findViewById(R.id.et_email).requestFocus();
            assertEquals(profile.getString(R.string.toast_correct_identity_card), ShadowToast.getTextOfLatestToast());
            // After the refusal, the next button must stay disabled.
            assertFalse(profile.findViewById(R.id.btn_complete_next).isEnabled());
        } finally {
            backend.stop();
        }
    }
}
