/*
 * A TextView that can show one compound drawable, set from layout attributes or from code, at a
 * chosen size on one side of the text. The two-argument constructor reads the drawable, side,
 * width and height from the CtripTextView styleable and passes them to the four-argument
 * setCompoundDrawable, which sets the bounds and picks the side.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;

/**
 * TextView Based Use for project CtripTextView
 */

public class CtripTextView extends TextView{

    public CtripTextView(Context context) {
        this(context, null);
    }

    public CtripTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    /**
     * Nothing is changed when no drawable attribute is given. The side attribute falls back to 0
     * (left) when it is absent or outside 0..3. Missing sizes stay 0, which later means the
     * intrinsic size.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtripTextView);
        //Set compoundDrawable
        Drawable drawable = typedArray.getDrawable(R.styleable.CtripTextView_text_drawable_src);
        if (drawable != null) {
            int direction = typedArray.getInt(R.styleable.CtripTextView_text_drawable_direction, 0);
            if (direction < 0 || direction > 3) {
                direction = 0;
            }
            int drawableWidth = typedArray.getDimensionPixelSize(R.styleable.CtripTextView_text_drawable_width, 0);
            int drawableHeight = typedArray.getDimensionPixelSize(R.styleable.CtripTextView_text_drawable_height, 0);
            setCompoundDrawable(drawable, direction, drawableWidth, drawableHeight);
        }

        typedArray.recycle();
    }

    /**
     * Puts the drawable on the left at its intrinsic size.
     */
    public void setCompoundDrawable(Drawable sourcesDrawable) {
        setCompoundDrawable(sourcesDrawable, 0, 0, 0);
    }

    /**
     * Bounds must be set because setCompoundDrawables draws with the drawable's own bounds. A size
     * of 0 means intrinsic; for example, width 0 and height 24 give the intrinsic width by 24 px.
     * Directions 0 to 3 map to left, top, right and bottom; any other value leaves the current
     * drawables as they are.
     */
    public void setCompoundDrawable(final Drawable drawable, int direction, int drawableWidth, int drawableHeight) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawableWidth == 0 ? drawable.getIntrinsicWidth() : drawableWidth,
                    drawableHeight == 0 ? drawable.getIntrinsicHeight() : drawableHeight);
        }
        switch (direction) {
            case 0:
                setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                setCompoundDrawables(null, drawable, null, null);
                break;
            case 2:
                setCompoundDrawables(null, null, drawable, null);
                break;
            case 3:
                setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }
}
