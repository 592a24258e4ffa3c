// Stand-in for the chat SDK's DensityUtil (the chat cloud can't be had): converts sp to pixels.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
