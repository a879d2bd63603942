/*
 * Shakes a view sideways by running one translationX animator through a list of offsets over
 * mDuration.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// All fourteen numbers are treated as evenly spaced values, swinging between -25 and 25
		// with near-zero values between and ending at 0.
		getAnimatorSet().playTogether(
                ObjectAnimator
                        .ofFloat(view, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f,
                                -25, 0.9f, 1, 0).setDuration(mDuration)
        );
	}
}
