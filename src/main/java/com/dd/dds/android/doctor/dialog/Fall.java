/*
 * Fades a view in while it shrinks from twice its size to its normal size.
 */
package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Alpha runs 1.5 times mDuration, so the fade keeps going after the scale settles; for
		// example, 600 ms gives 900 ms.
		getAnimatorSet()
                .playTogether(
                        ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
                        ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
                        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2)
                );
	}

}
