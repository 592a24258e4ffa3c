/*
 * Tests Settings' About and Help and feedback screens against a TestBackend held as a JUnit rule.
 * Each test registers its own member, then reaches its screen through the SettingsTest helpers.
 * The feedback test reads the backend's private store by reflection to check the kept record. The
 * call test takes the runtime permission flow step by step.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/** J34: Settings ▸ Help and feedback: the feedback is sent and the stand-in keeps it; Settings ▸ About opens the service agreement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * As a rule, the backend is started and stopped around each test, so no setup or teardown
     * methods are needed.
     */
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void aboutOpensTheServiceAgreement() throws Exception {
        server.member("13800000042", "secret42", "Hana", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000042", "secret42");
        settings.findViewById(R.id.btn_about).performClick();
        AboutActivity about = SettingsTest.open(AboutActivity.class);
        about.findViewById(R.id.btn_service).performClick();
        AgreementActivity agreement = SettingsTest.open(AgreementActivity.class);
        // The agreement text loads asynchronously, so the check waits for it to be non-empty
        // before reading the title.
        TestBackend.idleUntil(() -> ((TextView) agreement.findViewById(R.id.tv_content)).getText().length() > 0);
        assertEquals(agreement.getString(R.string.title_service_agreement), agreement.getTitle().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsSentAndKept() throws Exception {
        server.member("13800000041", "secret41", "Gus", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000041", "secret41");
        settings.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity feedback = SettingsTest.open(FeedbackActivity.class);
        // The phone field starts filled with the logged-in member's mobile number.
        assertEquals("13800000041", ((EditText) feedback.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) feedback.findViewById(R.id.et_email)).setText("gus@example.com");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The receipts list is slow");
        feedback.findViewById(R.id.btn_submit).performClick();
        TestBackend.idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());

        // what the stand-in holds
        Field db = Backend.class.getDeclaredField("db");
        // The store is held in Backend's private field db, so reflection is used to reach it.
        db.setAccessible(true);
        Object store = db.get(server.backend);
        Method find = store.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
        find.setAccessible(true);
        // find is called with the collection name and null for both other arguments. The test
        // relies on this returning every kept feedback, so a count of 1 means exactly one was
        // stored.
        List<JsonObject> kept = (List<JsonObject>) find.invoke(store, "feedbacks", null, null);
        assertEquals(1, kept.size());
        assertEquals("The receipts list is slow", kept.get(0).get("content").getAsString());
        assertEquals("13800000041", kept.get(0).get("mobile").getAsString());
    }

    @Test
    public void callAfterGrantingThePhonePermissionDialsTheServiceNumber() throws Exception {
        server.member("13800000043", "secret43", "Ida", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000043", "secret43");
        settings.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity feedback = SettingsTest.open(FeedbackActivity.class);
        feedback.findViewById(R.id.tv_phone).performClick();
        // The dialog's second button confirms the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        // the call waits for the phone permission; the user grants it
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant is recorded, the activity's result callback is called directly with the
        // request's own code, which resumes the call.
        feedback.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + feedback.getString(R.string.lable_yodoo_tel), call.getDataString());
    }
}
