/*
 * Brings a view in at a tilt: it shrinks from twice its size, straightens from 25 degrees, slides
 * 80 pixels left into place and fades in.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// All five animators start together; four end after mDuration, and alpha ends after 1.5
		// times it.
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "rotation", 25, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", 80, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2)
		);
	}
}
