/*
 * Shows a dialog-style screen asking whether to maintain health records, with a checkbox to stop
 * further reminders. When the box is ticked, either button saves reminder "3" in the user_info
 * preferences. It then posts a DonotMindback with callBack true on ParkAppBus.main before the
 * screen closes. The maintain button also opens HealthRecordsActivity.
 */
package com.dd.dds.android.doctor.activity.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.service.HealthRecordsActivity;

/**
 * 提示是否维护健康档案的对话框
 */
public class MyDialogActivity extends Activity implements View.OnClickListener {

	/** 不在提示 */
	private CheckBox cheak;
	/** 维护 */
	private Button weihu;
	/** 不维护 */
	private Button buweihu;
	/** 是否选中不在提示 */
	private Boolean isCheaked;
	SharedPreferences preferences;
	DonotMindback backFlag = new DonotMindback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		cheak = (CheckBox) findViewById(R.id.check);
		cheak.setOnClickListener(this);
		weihu = (Button) findViewById(R.id.weihu);
		weihu.setOnClickListener(this);
		buweihu = (Button) findViewById(R.id.buweihu);
		buweihu.setOnClickListener(this);
		// Starts from the checkbox's state in the layout, so isCheaked is set before any click.
		if (cheak.isChecked()) {
			isCheaked = true;
		} else {
			isCheaked = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, and is not consumed by a child view, closes
		// it without saving anything.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 是否在提示
		case R.id.check:
			if (cheak.isChecked()) {
				isCheaked = true;
			} else {
				isCheaked = false;
			}
			break;
		// 去维护
		case R.id.weihu:
			if (isCheaked) {
				// commit writes synchronously, so the setting is stored before the activity
				// finishes.
				preferences.edit().putString("reminder", "3").commit();
				// 回调通知主页面不在提示
				backFlag.setCallBack(true);
				ParkAppBus.main.post(backFlag);
			}
			Intent intent = new Intent(MyDialogActivity.this,
					HealthRecordsActivity.class);
			startActivity(intent);
			finish();
			break;
		// 不维护
		case R.id.buweihu:
			if (isCheaked) {
				preferences.edit().putString("reminder", "3").commit();
				// 回调通知主页面不在提示
				backFlag.setCallBack(true);
				ParkAppBus.main.post(backFlag);
			}
			finish();
			break;

		default:
			break;
		}

	};

}
