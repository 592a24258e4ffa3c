/*
 * Loads a drawable resource and gives it bounds equal to its intrinsic size.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Loads a drawable with its bounds set to its intrinsic size, ready for setCompoundDrawables.
 */
public class DrawableUtil {

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so they are set
        // here. A drawable with no intrinsic size reports -1 for width and height.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
