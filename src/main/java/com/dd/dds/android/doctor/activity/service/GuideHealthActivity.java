/*
 * Shows a four-step guide made of stacked images. Tapping an image hides it and reveals the next
 * one. Tapping the fourth image opens the health record screen and closes this guide.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;

/**
 * 导医服务引导
 */

public class GuideHealthActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView guide_1;
	private ImageView guide_2;
	private ImageView guide_3;	
	private ImageView guide_4;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_health);
		getPageName("GuideHealthActivity");
		guide_1 = (ImageView)findViewById(R.id.guide_1);
		guide_2 = (ImageView)findViewById(R.id.guide_2);
		guide_3 = (ImageView)findViewById(R.id.guide_3);
		guide_4 = (ImageView)findViewById(R.id.guide_4);
		
		guide_1.setOnClickListener(this);
		guide_2.setOnClickListener(this);
		guide_3.setOnClickListener(this);
		guide_4.setOnClickListener(this);
	}

	/**
	 * Each tap moves exactly one step forward; there is no way back through the images.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_1:
			guide_1.setVisibility(View.GONE);
			guide_2.setVisibility(View.VISIBLE);
			break;
		case R.id.guide_2:
			guide_2.setVisibility(View.GONE);
			guide_3.setVisibility(View.VISIBLE);
			break;
		case R.id.guide_3:
			guide_3.setVisibility(View.GONE);
			guide_4.setVisibility(View.VISIBLE);
			break;
		case R.id.guide_4:
			toHealthRecord();
			break;
		
		default:
			break;
		}
	}
	/**
	 * 进入健康档案
	 */
	private void toHealthRecord(){
		Intent intent = new Intent(GuideHealthActivity.this, HealthRecordsActivity.class);
		startActivity(intent);
		// Finishing here removes the guide from the back stack, so pressing back in the health
		// record screen does not show it again.
		finish();
	}
}
