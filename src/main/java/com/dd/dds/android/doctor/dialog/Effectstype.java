/*
 * Names each dialog entrance animation and creates its BaseEffects subclass by reflection, so each
 * effect class needs an accessible no-argument constructor.
 */
package com.dd.dds.android.doctor.dialog;

/**
 * The dialog entrance animations, by name.
 */
public enum Effectstype {

	Fall(Fall.class),
	NewsPaper(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class),
	SideFall(SideFall.class),
	Slit(Slit.class);

	private Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> mclass) {
		effectsClazz = mclass;
	}

	/** A new instance of this effect. */
	public BaseEffects getAnimator() {
		try {
			// Each call makes a fresh object, so two dialogs never share an AnimatorSet.
			return effectsClazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
