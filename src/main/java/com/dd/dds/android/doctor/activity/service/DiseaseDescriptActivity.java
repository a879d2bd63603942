/*
 * Lets the user edit a disease description that is prefilled from the "diseasedescription" extra,
 * with a running length/256 counter. Pressing the save button (onRefresh) returns the text to the
 * caller under the same extra with result code 12 and then finishes.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.utils.EditTextListener;

/**
 *  补全病情描述
 */
public class DiseaseDescriptActivity extends BaseActivity {
	private EditText et_descript;
	private TextView tv_descriptnum;
	private String diseasedescription = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		//初始化页面参数
		AppContext.initParasm(this);
		setContentView(R.layout.diseasedescript);
		getPageName("DiseaseDescriptActivity");
		setHeaderTitle("完善基本病情");
		setRightBtnText("保存");
		tv_descriptnum = (TextView) findViewById(R.id.tv_descriptnum);
		diseasedescription = getIntent().getStringExtra("diseasedescription");
		et_descript = (EditText) findViewById(R.id.et_descript);
		
		// For a non-empty description, the text is placed with the cursor at its end, and the
		// counter starts at its length; for example, 30 characters show "30/256".
		if(!diseasedescription.equals("")&&diseasedescription!=""){
			et_descript.setText(diseasedescription);
			et_descript.setSelection(diseasedescription.length());
			tv_descriptnum.setText(diseasedescription.length()+"/256");
		}
		
		// The listener is given the counter view so it can update it as the text changes.
		et_descript.addTextChangedListener(new EditTextListener(et_descript,
				getApplicationContext(), tv_descriptnum));
	}
	
	@Override
	public void onRefresh(View view) {
		super.onRefresh(view);
		diseasedescription = et_descript.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("diseasedescription", diseasedescription);
		// The caller has to check for result code 12 to read the edited text from the extra.
		this.setResult(12, intent);
		finish();
	}
   
}
