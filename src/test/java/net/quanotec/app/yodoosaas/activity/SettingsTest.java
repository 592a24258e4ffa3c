/*
 * Drives the settings screen against a TestBackend: a member logs in through MainActivity and
 * reaches SettingActivity from the Find tab's list, then clears the cache, logs out, switches the
 * language or uploads an avatar. The static helpers open, drain and confirm work on the
 * application's queue of started intents and on the latest dialog. Each call to
 * getNextStartedActivity removes an intent from that queue, so a helper that reads it consumes
 * what it skips. Every test builds its own backend. The teardown also resets the stored language,
 * so the next test starts in the system locale.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J33: from Find ▸ Settings the cache is cleared and the user logs out; the language switch restarts through the splash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private TestBackend server;

    @Before
    public void startBackend() throws Exception {
        // Created before and stopped after every test, so each test registers its own members.
        server = new TestBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
        // the language setting outlives the test (a static helper, the default locale): back to the system's
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("language_type", 0);
        // Both resets are needed: the preference is read on a later start, while setLanguage
        // switches the resources of the running process back.
        AppUtils2.setLanguage(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void cacheIsClearedAndLogoutReturnsToLogin() throws Exception {
        // Registers mobile, password, name and company code; the returned token is not kept
        // because this test checks only through the app.
        server.member("13800000031", "secret31", "Cai", "C001");
        SettingActivity settings = openSettings("13800000031", "secret31");
        // A 2048-byte file in the screen's cache directory gives the clean action something to
        // delete; its absence afterwards is what the test checks.
        File cached = new File(settings.getCacheDir(), "img.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // Cleaning asks for confirmation first, which confirm answers with the dialog's second
        // button.
        settings.findViewById(R.id.btn_clean_caches).performClick();
        confirm();
        // Comparing with the localized success string means the wait ends only after the clean has
        // finished and reported back.
        TestBackend.idleUntil(() -> settings.getString(R.string.toast_clean_caches_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        settings.findViewById(R.id.btn_logout).performClick();
        confirm();
        // open waits until LoginActivity is started and passes over any other screen started on
        // the way.
        open(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertNull(YodooApplication.getInstance().getIdentityUsername());
    }

    @Test
    public void languageSwitchRestartsThroughSplashInChinese() throws Exception {
        server.member("13800000032", "secret32", "Dan", "C001");
        openSettings("13800000032", "secret32");
        // Nothing in the app opens the language screen: started directly.
        LanguageSetting language = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        // Selects the Chinese row, then saves with the title bar's right button.
        language.findViewById(R.id.rela_language_ch).performClick();
        language.getRightButton().performClick();
        assertTrue(language.isFinishing());
        // as in a new process, the resources start in the system's locale
        AppUtils2.setLanguage(language, 0);
        // The locale was reset just above, so a Chinese locale here can come only from the saved
        // choice.
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(Locale.SIMPLIFIED_CHINESE, splash.getResources().getConfiguration().locale);
    }

    @Test
    public void avatarPickedFromAlbumIsUploaded() throws Exception {
        // The token is kept to read the profile back after the upload.
        String token = server.member("13800000033", "secret33", "Eve", "C001");
        SettingActivity settings = openSettings("13800000033", "secret33");
        File picture = new File(settings.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        settings.findViewById(R.id.iv_icon).performClick();
        // The avatar tap shows a chooser dialog; its album button starts the ACTION_PICK intent
        // that WebConsoleLoginTest.started finds.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picker_album).performClick();
        Intent pick = WebConsoleLoginTest.started(Intent.ACTION_PICK);
        // The pick is answered as an activity result carrying a file Uri to the prepared picture.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The latest dialog after the result is the upload's dialog; the wait treats its hiding as
        // the end of the upload.
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> !uploading.isShowing());
        assertTrue(server.call("GET", "users/me", null, token).getAsJsonObject("data").has("avatarSmall"));
    }

    /** Logs the member in on the login screen and opens Find ▸ Settings as a user does. */
    static SettingActivity openSettings(String mobile, String password) throws InterruptedException {
        // Discards intents left from earlier steps before the login flow starts its own screens.
        drain();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn(mobile, password)).setup().get();
        main.findViewById(R.id.btn_find).performClick();
        // Lets the main looper run so the Find tab's content is attached before its list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = entries(main.getWindow().getDecorView(), main.getString(R.string.title_setting));
        // Position 4 and id 4 are the settings row, the fifth entry, which entries has already
        // checked by its title.
        entries.performItemClick(null, 4, 4);
        return open(SettingActivity.class);
    }

    /** Sets up the next screen of this class that the app starts (others started meanwhile are passed over). */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it took off the queue.
        Intent[] next = new Intent[1];
        // Each poll removes one intent. A started intent for another class is dropped, so the
        // screen built is the first one started for the wanted class.
        TestBackend.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        // setup runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Passes over the screens started so far. */
    static void drain() {
        // The loop ends once the queue is empty, because every call removes the intent it returns.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // passed over
        }
    }

    /** Presses the positive button of the dialog on show. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the list whose fifth item equals last. For example, a list of five
     * entries whose item at index 4 is the settings title matches, while a four-entry list fails
     * the count check before getItemAtPosition(4) is called. The first match in child order is
     * returned, and null when no list matches.
     */
    private static ListView entries(View view, String last) {
        if (view instanceof ListView && ((ListView) view).getCount() > 4 && last.equals(((ListView) view).getItemAtPosition(4))) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition makes leaf views end the search without a
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = entries(((ViewGroup) view).getChildAt(i), last);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
