/*
 * An ImageSpan that puts a drawable in the text, resting on the baseline.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span drawn in place of an emoticon code, aligned to the text baseline.
 */
public class EmoticonSpan extends ImageSpan {

    public EmoticonSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }
}
