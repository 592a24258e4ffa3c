/*
 * Overrides the base bar's two hooks. onRatingChanged picks the range of newly filled stars and
 * runs a 200 ms animation of the scale from 1 to 1.3 and back. getStarScale returns that animated
 * scale for stars in the range, and 1 for all others.
 */
package net.quanotec.app.yodoosaas.ratingbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/** A star rating bar whose newly lit stars briefly swell when the rating rises. */
public class ScaleRatingBar extends BaseRatingBar {

    private static final float MAX_SCALE = 1.3f;

    private int firstScaled = -1;
    private int lastScaled = -1;
    private float scale = 1f;
    private ValueAnimator animator;

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onRatingChanged(float oldRating, float newRating) {
        // Lowering or keeping the rating starts no animation, while an earlier one may still
        // finish.
        if (newRating <= oldRating) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Indices of the stars the rise newly reaches: going from 2 to 4 scales indices 2 and 3,
        // from 2.5 to 4 only index 3.
        firstScaled = (int) Math.ceil(oldRating);
        lastScaled = (int) Math.ceil(newRating) - 1;
        animator = ValueAnimator.ofFloat(1f, MAX_SCALE, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected float getStarScale(int index) {
        return index >= firstScaled && index <= lastScaled ? scale : 1f;
    }
}
