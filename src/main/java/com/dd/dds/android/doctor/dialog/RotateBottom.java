/*
 * Swings a view up into place about its X axis while it slides up 300 pixels and fades in.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Both motion animators end at 0, which leaves the view flat at its laid-out position.
		getAnimatorSet()
		.playTogether(
                ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2)
		);
	}
}
