package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.yodoo.crec.android.R;

import java.lang.reflect.Field;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J03: a new user registers from the login screen (phone, SMS code, password) and goes on to complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Object[] got = new Object[2];

    @Test
    @SuppressWarnings("unchecked")
    public void newUserRegisters() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.register(null);
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, TestBackend.nextStarted()).setup().get();

            // the SMS: the code comes back in the reply to the app's request
            Field f = RegisterActivity.class.getDeclaredField("captchaCallback");
            f.setAccessible(true);
            final ResultCallback<String> app = (ResultCallback<String>) f.get(reg);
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
            assertEquals(CompleteUserInfoActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());

            // the session token the app stored (setPassword) is the new account's
            ApiClient.getInstance(reg).getUserInfo(new ResultCallback<User>() {
                public void onSuccess2(User user) { got[1] = user; }
                public void onError2(int errorCode, String message) { got[1] = message; }
            });
            TestBackend.idleUntil(() -> got[1] != null);
            assertEquals("13900000009", ((User) got[1]).getMobile());
        } finally {
            backend.stop();
        }
    }
}
