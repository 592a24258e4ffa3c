/*
 * Sets a black status bar on one activity's window.
 */
package ctrip.android.basebusiness.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour of the Ctrip screens. */
public class CtripStatusBarUtil {

    private static final int DEFAULT_STATUS_BAR_COLOR = Color.BLACK;

    public static void setDefaultStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists from API 21 (Lollipop), so older systems and a null
        // activity are skipped.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar ignores the colour, and the window must draw the bar background
        // for the colour to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(DEFAULT_STATUS_BAR_COLOR);
    }
}
