package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yodoo.crec.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.backend.Backend;

/** J02 and J04: a registered member of a company logs in on the login screen and reaches the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    private String base;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        base = "http://127.0.0.1:" + backend.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("yodoo_preferences", 0).edit().putString("service_url", base).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void memberLogsInAndReachesMain() throws Exception {
        String code = call("POST", "users/verify-codes", "{\"countryAreaCode\":\"86\",\"mobile\":\"13800000001\",\"type\":\"REG\"}", null)
                .get("data").getAsString();
        String token = call("POST", "users/register", "{\"countryAreaCode\":\"86\",\"forgetPassword\":false,\"mobile\":\"13800000001\","
                + "\"smsCode\":\"" + code + "\",\"password\":\"secret1\"}", null).get("data").getAsString();
        call("PUT", "users/me/profile", "{\"nickname\":\"Ann\"}", token);
        assertEquals(200, call("POST", "orgs/C001/join-requests", "{}", token).get("statusCode").getAsInt());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Work", main.getTitle().toString());
        main.findViewById(R.id.btn_find).performClick();
        assertEquals("Find", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.btn_find).isSelected());
    }

    private JsonObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
