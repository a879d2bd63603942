/*
 * Lets the user pick a sex with two radio buttons and hands the choice back to the caller. The
 * incoming "sexType" extra preselects a button, the group listener keeps sexType in step with the
 * checked button, and onRefresh returns sexType under result code 18 and closes the screen.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.view.ViewFinder;

public class ChoiseSexActiy extends BaseActivity{

	private RadioButton cb_man,cb_woman;
	private String sexType;		//1为男，2为女
	private RadioGroup rGroup;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_sex);
		
		setHeaderTitle("选择性别");
		setRightBtnText("保存");
		getPageName("ChoiseSexActiy");
		AppManager.getAppManager().addActivity(this);
		
		sexType = this.getIntent().getStringExtra("sexType");
		ViewFinder viewFinder = new ViewFinder(this);
		
		rGroup = (RadioGroup)viewFinder.find(R.id.radioGroup1);
		cb_man = (RadioButton)viewFinder.find(R.id.cb_man);
		cb_woman = (RadioButton)viewFinder.find(R.id.cb_woman);
		
		// Only "1" and "2" preselect a button. Any other value leaves both unchecked and keeps
		// sexType as passed until the user picks one.
		if (sexType.equals("1")) {
			cb_man.setChecked(true);
			cb_woman.setChecked(false);
		}else if(sexType .equals("2")){
			cb_man.setChecked(false);
			cb_woman.setChecked(true);
		}
		
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.cb_man) {
					sexType = "1";
				}else {
					sexType = "2";
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * Returns the current sexType under result code 18. If the user never touched the group, this
	 * is the value that came in.
	 */
	@Override
	public void onRefresh(View v) {
		Intent intent = new Intent();
		intent.putExtra("sexType", sexType);
		setResult(18, intent);
		finish();
	}

}
