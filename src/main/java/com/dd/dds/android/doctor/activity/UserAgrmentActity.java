package com.dd.dds.android.doctor.activity;

import android.os.Bundle;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;

/**
 * 用户协议: shows the agreement text of layout user_agreement under the common header.
 */
public class UserAgrmentActity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		getPageName("UserAgrmentActity");
		setHeaderTitle("用户协议");
		hideRightBtn();
	}
}
