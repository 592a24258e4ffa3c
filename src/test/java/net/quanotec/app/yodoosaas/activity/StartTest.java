/*
 * Starts the app as the launcher would: it builds SplashActivity, advances the main looper's clock
 * past the splash timer and checks that the next started screen is LoginActivity. It then shows
 * the login window, draws it into a bitmap saved as a PNG file and prints the texts on screen.
 * Native graphics mode lets the drawing produce real pixels.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import net.quanotec.app.yodoosaas.TestBackend;

/**
 * J01, and the app's start command: the launcher's splash checks the version with the backend stand-in and,
 * with no stored session, opens the login screen, whose window goes to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * As a JUnit rule, the backend runs around each test, so this class has no setup or teardown
     * methods of its own.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void splashWithoutSessionOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the splash timer runs out, then the version check answers from its own thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = TestBackend.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches and lays out the window, which gives the decor view a nonzero size;
        // createBitmap rejects a width or height of zero.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        View window = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        System.out.println("App started: " + login.getClass().getSimpleName() + ", " + png + "; texts:" + texts);
        // Only checks that a non-empty image was written; the printed texts are for reading, not
        // asserted.
        assertTrue(png.length() > 0);
    }

    /**
     * Walks the view tree depth-first. A shown TextView contributes its text, or its hint when the
     * text is empty, such as an unfilled mobile field. Views with neither are left out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.append(" [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
