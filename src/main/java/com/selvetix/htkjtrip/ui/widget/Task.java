/*
 * Declares start, finish and animator-update hooks whose bodies do nothing.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.ValueAnimator;

class Task {
    public void finish() {}

    public void start() {}

    public void update(ValueAnimator valueAnimator, float value) {}
}
