/*
 * Spins a view three full turns back to upright while it grows from a tenth of its size and fades
 * in.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Keyframes are evenly spaced, so with 1080, 720, 360, 0 each third of mDuration removes
		// one full turn.
		getAnimatorSet()
		.playTogether(
                ObjectAnimator.ofFloat(view, "rotation", 1080, 720, 360, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2),
                ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.5f, 1f).setDuration(mDuration)
                );
	}
}
