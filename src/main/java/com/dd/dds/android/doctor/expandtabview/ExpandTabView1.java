package com.dd.dds.android.doctor.expandtabview;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.dds.android.doctor.R;

/**
 * ExpandTabView with the tabs of the hospital picker (layout toggle_button1).
 */
public class ExpandTabView1 extends ExpandTabView {

	public ExpandTabView1(Context context) {
		super(context);
	}

	public ExpandTabView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getToggleButtonLayout() {
		return R.layout.toggle_button1;
	}
}
