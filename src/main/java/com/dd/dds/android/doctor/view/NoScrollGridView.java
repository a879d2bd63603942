package com.dd.dds.android.doctor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that does not scroll by itself: it is as tall as all its rows (as MyGridView), so it
 * can sit in a list row.
 */
public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
