package com.dd.dds.android.doctor.view;

import android.app.Activity;
import android.view.View;

/**
 * Looks up child views of an activity or of a view, cast to the type the caller assigns to.
 */
public class ViewFinder {

	private Activity activity;
	private View view;

	public ViewFinder(Activity activity) {
		this.activity = activity;
	}

	public ViewFinder(View view) {
		this.view = view;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		if (activity != null) {
			return (T) activity.findViewById(id);
		}
		return (T) view.findViewById(id);
	}
}
