package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yodoo.crec.android.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/** J03: a new user registers from the login screen (phone, SMS code, password) and goes on to complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Object[] got = new Object[2];

    @Test
    @SuppressWarnings("unchecked")
    public void newUserRegisters() throws Exception {
        Backend backend = new Backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("yodoo_preferences", 0).edit()
                .putString("service_url", "http://127.0.0.1:" + backend.start(0) + "/").commit();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.register(null);
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next()).setup().get();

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
            idleUntil(() -> got[0] != null);

            ((EditText) reg.findViewById(R.id.et_verify_code)).setText((String) got[0]);
            ((EditText) reg.findViewById(R.id.et_pwd)).setText("secret9");
            ((EditText) reg.findViewById(R.id.et_confirm_pwd)).setText("secret9");
            reg.findViewById(R.id.btn_register_next).performClick();
            assertEquals(CompleteUserInfoActivity.class.getName(), next().getComponent().getClassName());

            // the session token the app stored (setPassword) is the new account's
            ApiClient.getInstance(reg).getUserInfo(new ResultCallback<User>() {
                public void onSuccess2(User user) { got[1] = user; }
                public void onError2(int errorCode, String message) { got[1] = message; }
            });
            idleUntil(() -> got[1] != null);
            assertEquals("13900000009", ((User) got[1]).getMobile());
        } finally {
            backend.stop();
        }
    }

    private Intent next() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Idles the main looper while an answer comes on the HTTP thread; fails after about 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int n = 0; !done.getAsBoolean(); n++) {
            assertTrue(n < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
