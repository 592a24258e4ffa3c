package com.ctrip.ubt.mobile.util;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Pixel to dip conversion with the screen density of the SDK's context.
 */
public class PxDipUtil {

    /**
     * Without a context the density is 1, so pixels pass through unchanged.
     */
    public static float getDesity(Context context) {
        if (context == null) {
            return 1f;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    public static int formatPxToDip(int px) {
        float density = getDesity(DispatcherContext.getInstance().getContext());
        // Adding 0.5 rounds to the nearest value for non-negative px: 3 px at density 2 gives 1.5
        // + 0.5 = 2.
        return (int) (px / density + 0.5f);
    }
}
