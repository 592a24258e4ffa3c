/*
 * Drives the web-console login flow under Robolectric against a TestBackend. A QR code holding a
 * web token is drawn to a PNG and fed to the scan screen through its gallery-pick path. The scan
 * result goes back to whichever screen started the scan, and that screen or a confirm screen calls
 * the backend. Each test reads the web-login record back with the member's token to see its
 * confirmed flag turn true only after the confirm step. The static helpers plusMenu, started and
 * scanImage take intents from TestBackend's queue in order, so they must be called in the order
 * the app starts screens.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yodoo.crec.android.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J30, J31: the main screen's scan entry and the batch-invite screen read a web console's QR code; the login is checked and confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebConsoleLoginTest {

    @Test
    public void webConsoleLoginIsConfirmed() throws Exception {
        // The backend is made per test and stopped in the finally block, so a failed assertion
        // still stops it.
        TestBackend server = new TestBackend();
        try {
            // The returned token is used only for direct server calls that read the login state;
            // the UI runs on the session built by logIn below.
            String token = server.member("13800000093", "secret1", "Ann", "C001");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000093", "secret1")).setup().get();
            // Item 0 of the + menu is the scan entry; started then skips any other intents the
            // main screen fired meanwhile.
            plusMenu(main, 0);
            Intent scan = started(ScanActivity.class);
            // The scanned text carries the token after the "webToken:" prefix; w42 is the id later
            // queried under users/web-logins.
            Intent read = scanImage(scan, "webToken:w42");
            // Handing the scan result to the main screen is what makes it start WebLoginActivity,
            // which the next line picks up.
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, read);

            WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, started(WebLoginActivity.class)).setup().get();
            // The cancel button showing marks the screen as loaded, so the unconfirmed state is
            // read before any confirm.
            TestBackend.idleUntil(() -> login.findViewById(R.id.btn_cancel).isShown());
            // Checking false first proves that the true read further down comes from startScan and
            // not from the scan itself.
            assertEquals(false, server.call("GET", "users/web-logins/w42", null, token).getAsJsonObject("data").get("confirmed").getAsBoolean());
            // startScan is called directly with a null view; finishing the screen is then taken as
            // the sign its confirm call returned.
            login.startScan(null);
            TestBackend.idleUntil(login::isFinishing);
            assertTrue(server.call("GET", "users/web-logins/w42", null, token).getAsJsonObject("data").get("confirmed").getAsBoolean());
        } finally {
            server.stop();
        }
    }

    @Test
    public void batchInviteAndLoginScreenConfirmTheWebConsole() throws Exception {
        TestBackend server = new TestBackend();
        try {
            String token = server.member("13800000095", "secret1", "Ann", "C001");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000095", "secret1")).setup().get();
            // Built by hand with the CONFIRM_LOGIN type and token b7, extras the confirm screen
            // reads; the same intent is copied later for the other type.
            Intent confirm = new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class)
                    .putExtra("loginWebType", LoginWebActivity.LoginWebType.CONFIRM_LOGIN).putExtra("webToken", "b7");
            // a token never scanned is refused with the stand-in's message
            LoginWebActivity login = Robolectric.buildActivity(LoginWebActivity.class, confirm).setup().get();
            login.findViewById(R.id.btn_confirm).performClick();
            TestBackend.idleUntil(() -> ShadowToast.showedToast("QR code expired, scan again"));
            // A refused confirm leaves the screen open, and this same instance is tapped again
            // once b7 has been scanned.
            assertFalse(login.isFinishing());
            // the batch-invite screen, opened from the + menu, checks the token it scans, then confirms the login
            plusMenu(main, 4);
            WebBatchActivity batch = Robolectric.buildActivity(WebBatchActivity.class, started(WebBatchActivity.class)).setup().get();
            batch.findViewById(R.id.btn_start_scan).performClick();
            Intent scan = started(ScanActivity.class);
            // The scan result with token b7 goes back to the batch screen, which checks the token
            // with the backend.
            shadowOf(batch).receiveResult(scan, Activity.RESULT_OK, scanImage(scan, "webToken:b7"));
            TestBackend.idleUntil(() -> batch.findViewById(R.id.btn_cancel).isShown());
            // After a successful check the start button is relabelled with the web-login text, and
            // the second tap below uses it.
            assertEquals(batch.getString(R.string.btn_login_web), ((TextView) batch.findViewById(R.id.btn_start_scan)).getText().toString());
            // The check alone leaves the login unconfirmed.
            assertFalse(server.call("GET", "users/web-logins/b7", null, token).getAsJsonObject("data").get("confirmed").getAsBoolean());
            // With b7 now checked, the confirm that was refused above succeeds and the screen
            // finishes.
            login.findViewById(R.id.btn_confirm).performClick();
            TestBackend.idleUntil(login::isFinishing);
            assertTrue(server.call("GET", "users/web-logins/b7", null, token).getAsJsonObject("data").get("confirmed").getAsBoolean());
            batch.findViewById(R.id.btn_start_scan).performClick();
            TestBackend.idleUntil(batch::isFinishing);
            // a console already logged in is only told
            LoginWebActivity logged = Robolectric.buildActivity(LoginWebActivity.class,
                    new Intent(confirm).putExtra("loginWebType", LoginWebActivity.LoginWebType.LOGINED_WEB)).setup().get();
            logged.findViewById(R.id.btn_confirm).performClick();
            // Asserted with no idling, so the already-logged-in type finishes on the tap itself
            // without waiting on the server.
            assertTrue(logged.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** Taps the item of the Message tab's + menu. */
    static void plusMenu(MainActivity main, int item) throws Exception {
        // The Message tab is selected first because the + menu is opened from its right image
        // button.
        main.findViewById(R.id.btn_message).performClick();
        main.getRightImageButton().performClick();
        // popupMenu is a private field of MainActivity, reached by reflection; renaming it there
        // breaks this helper.
        Field f = MainActivity.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        ((ViewGroup) ((PopupWindow) f.get(main)).getContentView()).getChildAt(item).performClick();
    }

    /** The next screen of the given class the app starts (the main screen may start others meanwhile). */
    static Intent started(Class<?> screen) throws InterruptedException {
        // A screen is matched by its fully qualified class name, the form
        // getComponent().getClassName() returns.
        return started(screen.getName());
    }

    /** The next intent the app starts for the given screen class name or action. */
    static Intent started(String screenOrAction) throws InterruptedException {
        Intent next = TestBackend.nextStarted();
        // An explicit intent is matched by component class name, an implicit one such as the
        // gallery pick by its action; each unmatched intent is consumed and lost to later calls.
        while (!screenOrAction.equals(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName())) {
            next = TestBackend.nextStarted();
        }
        return next;
    }

    /** Runs the scan screen started by scan on a QR image of text picked from the gallery; returns its result. */
    static Intent scanImage(Intent scan, String text) throws Exception {
        // Encodes the text into a 300 by 300 bit matrix with the QR writer.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set bits become black (0) and clear bits white (0xffffff), giving a plain image
                // the scan screen can decode.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The PNG goes to a temp file so its file URI can stand as the picked gallery item.
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // The picture button starts an ACTION_PICK intent, which started finds by action.
        scanner.findViewById(R.id.ib_picture).performClick();
        Intent pick = started(Intent.ACTION_PICK);
        // Answering the pick with the file URI makes the scan screen decode the image and finish
        // with the text.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestBackend.idleUntil(scanner::isFinishing);
        // The result intent the scan screen set before finishing is what the caller passes to
        // receiveResult.
        return shadowOf(scanner).getResultIntent();
    }
}
