package com.dd.dds.android.doctor.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * An entrance animation of a dialog's content view. A subclass puts its animators into
 * getAnimatorSet() in setupAnimation, each running mDuration (or a multiple of it); start plays
 * them on a view.
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;

	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
