/*
 * Lets callers subclass and override only the animator callbacks they need, since all four
 * defaults here are empty.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.Animator;

/** Animator listener whose callbacks do nothing unless overridden. */
public abstract class MAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
