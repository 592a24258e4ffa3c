package com.cyvelix.anim;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Swaps two panels: the first slides out to the bottom and is hidden, then the second is shown.
 * The swap starts when the animation is made; the animation itself changes nothing on the view it
 * is set on.
 */
public class OutToBottomAnimation extends Animation {

    private static final long DURATION = 200;

    public OutToBottomAnimation(Activity activity, final View outView, final View inView) {
        setDuration(0);
        if (outView == null || inView == null) {
            return;
        }
        TranslateAnimation out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        out.setDuration(DURATION);
        out.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outView.setVisibility(View.GONE);
                inView.setVisibility(View.VISIBLE);
                AlphaAnimation in = new AlphaAnimation(0, 1);
                in.setDuration(DURATION);
                inView.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        outView.startAnimation(out);
    }
}
