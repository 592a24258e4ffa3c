/*
 * Converts density-independent pixels to pixels for the current screen.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;

/**
 * Density conversions.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (dp * density + 0.5f);
    }
}
