/*
 * Holds one red ColorDrawable under four names. All four fields refer to the same instance, so a
 * state change made through one name shows through every name.
 */
package net.quanotec.app.yodoosaas.airline;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Backgrounds of the swipe-menu items: the red "delete" item. */
public class ColorResources {

    public static final Drawable DELETE_BACKGROUND = new ColorDrawable(0xFFF93F25);
    public static final Drawable deleteBackground = DELETE_BACKGROUND;
    public static final Drawable DELETE_ITEM_BACKGROUND = DELETE_BACKGROUND;
    public static final Drawable background = DELETE_BACKGROUND;
}
