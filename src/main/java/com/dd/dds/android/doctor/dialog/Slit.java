/*
 * Opens a view from edge-on: it turns about its Y axis while it grows from zero scale and fades
 * in.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Repeated keyframes hold a value still for a quarter of mDuration: rotation stays still
		// during the second quarter and scale during the third.
		getAnimatorSet()
		.playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 0.4f, 0.8f, 1f).setDuration(mDuration * 3 / 2),
                ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1f).setDuration(mDuration)
		);
	}
}
