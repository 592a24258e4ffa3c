/*
 * Runs the show and hide animations for a GridView. The show animation staggers each cell's
 * fade-in and rise over the grid layout. The hide animation fades and drops the whole grid and
 * reports its end through a listener. Both use 300 ms.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

/**
 * Slides a grid's cells in one after another, or slides the whole grid out.
 */
public class GridAnimator {

    private static final long DURATION = 300;

    private GridView gridView;

    private GridAnimator(GridView gridView) {
        this.gridView = gridView;
    }

    public static GridAnimator of(Activity activity, GridView gridView) {
        return new GridAnimator(gridView);
    }

    public void startShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(DURATION);
        // Each cell's start is delayed by half the duration per column and per row, so
        // neighbouring cells begin 150 ms apart.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(set, 0.5f, 0.5f);
        gridView.setLayoutAnimation(controller);
        // The layout animation runs on the next layout pass, not at once.
        gridView.scheduleLayoutAnimation();
    }

    /**
     * The listener's onAnimationEnd is always reached, at once when the grid is not on screen.
     */
    public void startHideAnimation(Animation.AnimationListener listener) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
        set.setDuration(DURATION);
        // fillAfter keeps the grid transparent and shifted down after the animation ends, until
        // another animation or layout change replaces it.
        set.setFillAfter(true);
        // A hidden, off-screen or detached grid would never run the animation, so onAnimationEnd
        // is called directly. onAnimationStart is not called in that case, and the listener must
        // not be null.
        if (gridView == null || gridView.getVisibility() != View.VISIBLE || !gridView.isShown()
                || gridView.getWindowToken() == null) {
            listener.onAnimationEnd(set);
            return;
        }
        set.setAnimationListener(listener);
        gridView.startAnimation(set);
    }
}
