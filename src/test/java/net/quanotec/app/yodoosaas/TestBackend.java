/*
 * Gives each test its own backend server on a free loopback port. The constructor writes that
 * server's address into shared preferences as the app's service URL, so the app talks only to it.
 * member creates accounts through its HTTP API as an outside client, and logIn drives the app's
 * real login screen. The static helpers sleep and idle the main looper, because answers arrive on
 * HTTP threads and their results are posted to it. When the test ends, stop shuts the server and
 * clears the chat manager maps and the database singletons, which Robolectric would carry into the
 * next test.
 */
package net.quanotec.app.yodoosaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.yodoo.crec.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.quanotec.app.yodoosaas.activity.LoginActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.ChatDatabase;
import net.quanotec.app.yodoosaas.db.CoreDatabase;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

/**
 * Test helper: the backend stand-in on a free loopback port with the app's service URL pointed at it, members
 * made over its HTTP API, and the app's own login screen to sign one in. As a test's @Rule it stops with the test.
 */
public class TestBackend implements TestRule {

    public final Backend backend = new Backend();
    public final String base;

    public TestBackend() {
        try {
            // start(0) returns the port actually bound.
            base = "http://127.0.0.1:" + backend.start(0) + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // commit writes synchronously, so the URL is in place before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("yodoo_preferences", 0).edit()
                .putString("service_url", base).commit();
    }

    /**
     * Stops the stand-in; the chat listeners of the test's screens, the chat cloud's conversations and the databases
     * of the test's application, which outlive it under Robolectric, go too (the next test's users get the same ids).
     */
    public void stop() {
        backend.stop();
        try {
            // Each named map is cleared on the singleton; a missing field becomes
            // IllegalStateException below.
            for (String name : new String[]{"eventListeners", "userConversations", "groupMessages", "conversations"}) {
                Field field = EMChatManager.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(EMChatManager.getInstance())).clear();
            }
            ChatDatabase.getInstance().closeDatabase();
            // After closing, the context is nulled so the singleton no longer holds this test's
            // application.
            ReflectionHelpers.setField(ChatDatabase.getInstance(), "context", null);
            CoreDatabase.getInstance().closeDatabase();
            ReflectionHelpers.setField(CoreDatabase.getInstance(), "context", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As a test's rule: the stand-in stops when the test ends. */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The finally block stops the server and clears state even when the test throws.
                try {
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Registers a user with the SMS code the stand-in sends, names the profile and joins org; returns the token. */
    public String member(String mobile, String password, String nickname, String org) throws Exception {
        // The verify-code reply carries the code in its data field, and register needs it. The
        // country code is always 86.
        String code = call("POST", "users/verify-codes", "{\"countryAreaCode\":\"86\",\"mobile\":\"" + mobile
                + "\",\"type\":\"REG\"}", null).get("data").getAsString();
        // The register reply's data is the token that authorises the next two calls and is
        // returned.
        String token = call("POST", "users/register", "{\"countryAreaCode\":\"86\",\"forgetPassword\":false,\"mobile\":\""
                + mobile + "\",\"smsCode\":\"" + code + "\",\"password\":\"" + password + "\"}", null).get("data").getAsString();
        call("PUT", "users/me/profile", "{\"nickname\":\"" + nickname + "\"}", token);
        // The join request must report statusCode 200 in its envelope, not just an HTTP success.
        assertEquals(200, call("POST", "orgs/" + org + "/join-requests", "{}", token).get("statusCode").getAsInt());
        return token;
    }

    /** Logs in on the app's login screen; returns the intent it starts (the main screen for a member). */
    public static Intent logIn(String mobile, String password) throws InterruptedException {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click sends the request asynchronously; nextStarted waits for its outcome.
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted();
        // Only a member reaches the main screen, so any other started activity fails here.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The login screen, ready to be tapped. The screen cancels the requests running as it opens, its own country codes
     * among them; the library aborts each on a thread of its own, and an abort coming late shuts the pooled connection
     * the login would reuse: the login is tapped once they have ended, on a new connection.
     */
    public static LoginActivity loginScreen() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AsyncHttpClient client = HttpRequest.getHttpClient();
        // Waits until no request thread is active, so no late abort can close a connection
        // afterwards.
        idleUntil(() -> ((ThreadPoolExecutor) client.getThreadPool()).getActiveCount() == 0);
        // Closes all idle pooled connections, so the login opens a fresh one.
        client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        return login;
    }

    /** One request to the stand-in, as a client other than the app; returns the reply's envelope. */
    public JsonObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        // The token header is sent only for signed-in calls; member passes null for the first two.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        // A null body sends no output.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException here for status 400 and above, so an error reply
        // reaches the caller as an exception.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The next activity the app starts, idling the main looper while answers come on HTTP threads. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand out the intent. getNextStartedActivity removes it, so
        // each call yields the next one.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Idles the main looper until done holds; fails after about 60 s (the first screens of a new JVM load slowly). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The check fails when n reaches 1200, after 1200 sleeps of 50 ms, about 60 s.
        for (int n = 0; !done.getAsBoolean(); n++) {
            assertTrue(n < 1200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
