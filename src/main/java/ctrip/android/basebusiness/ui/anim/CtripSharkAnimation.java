/*
 * A keyframed animation that swings a view back and forth around its centre: rotating to minus the
 * set angle, across to plus it, and back to zero in each cycle, repeated as many times as the
 * constructor's repeat count says.
 */
package ctrip.android.basebusiness.ui.anim;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CtripSharkAnimation extends Animation {

	/**
	 * Peak swing angle in degrees; both directions use this same magnitude, and setRotateDegree
	 * can change it.
	 */
	private float mRotateDegree = 20.f;
	private View view;

	public CtripSharkAnimation(View v, int duration, int repeatCount) {
		setDuration(duration);
		setRepeatCount(repeatCount);
		view = v;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		final Matrix matrix = t.getMatrix();

		float degree = 0;
		// With the default 20 degrees the angle goes 0 at t=0, -20 at t=0.25, 0 at t=0.5, +20 at
		// t=0.75 and back to 0 at t=1, so every cycle starts and ends at rest.
		if (interpolatedTime <= 0.25f) {
			degree = -(1 - (0.25f - interpolatedTime) / 0.25f) * mRotateDegree;// 逆时针转
		} else if (interpolatedTime <= 0.75f) {
			degree = -mRotateDegree + (1 - (0.75f - interpolatedTime) / 0.50f) * (2 * mRotateDegree);// 顺时针转
		} else {
			degree = mRotateDegree - (1 - (1.f - interpolatedTime) / 0.25f) * mRotateDegree;
		}
		matrix.setRotate(degree);
		// The pre and post translations move the rotation pivot to the centre of the view given to
		// the constructor, using its measured size rather than the size passed to initialize.
		matrix.preTranslate(-view.getMeasuredWidth() / 2, -view.getMeasuredHeight() / 2);
		matrix.postTranslate(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);

	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	public void setRotateDegree(float rotateDegree) {
		mRotateDegree = rotateDegree;
	}

}
