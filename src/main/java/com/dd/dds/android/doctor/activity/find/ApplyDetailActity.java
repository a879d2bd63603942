/*
 * Form for requesting an extra registration slot for one visit time passed in as the "visittime"
 * extra. initViews fills hospital, department, date, weekday, period and remaining count from that
 * object and hooks an EditTextListener to the reason box. On the apply button, onClick re-reads
 * the card number and reason and, if both are non-empty, createExtraregister sends them with the
 * practice point id, parsed visit time and period on a background thread. handler shows success
 * and closes only on code "010028"; otherwise it shows a failure toast and leaves the form open
 * for another try.
 */
package com.dd.dds.android.doctor.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoVisittime;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.EditTextListener;
import com.dd.dds.android.doctor.view.ViewFinder;

public class ApplyDetailActity extends BaseActivity implements
		 View.OnClickListener {

	private TextView tv_hosname;
	private TextView keshiname;
	private TextView tv_visitdate;
	private TextView tv_week;
	private TextView tv_period;
	private TextView tv_remain;
	private TextView tv_resonnum;
	private EditText et_cardnum;	
	private EditText et_reson;
	private Button bt_apply;
	/**
	 * Indexed by the visit time's period, so only periods 0 to 2 have a label; e.g. period 1 shows
	 * 下午.
	 */
	private String[] periods = new String[] { "上午", "下午", "晚上" };
	/**
	 * Index 0 is Sunday, so getWeek must return 0 to 6 with Sunday as 0; e.g. 3 gives 星期三.
	 */
	private String[] week = new String[] {"星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	private short period;
	private Long practicepointid;
	private String medicalcard;
	private String etiology;
	private String visitTime;
	private VoVisittime visittime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_detail);
		getPageName("ApplyDetailActity");
		setHeaderTitle("加号详细");
		hideRightBtn();
		// The extra is required: initViews reads it immediately without a null check.
		visittime  =  (VoVisittime) getIntent().getSerializableExtra("visittime");
		
		initViews();
		
		// These values are taken after initViews because they need both the visit time and the
		// edit boxes; the card and reason read here are only initial text and onClick reads them
		// again.
		practicepointid=visittime.getPracticepointid();
		medicalcard=et_cardnum.getText().toString();
		etiology=et_reson.getText().toString();
		period=visittime.getPeriod();
		
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		
		tv_hosname = finder.find(R.id.tv_hosname);
		tv_hosname.setText(visittime.getHospitalname());
		keshiname = finder.find(R.id.keshiname);
		keshiname.setText(visittime.getDepartmentname());
		tv_visitdate = finder.find(R.id.tv_visitdate);
		// The date string is kept so createExtraregister can convert it with
		// DateUtil.stringToTimestamp when sending.
		visitTime=visittime.getDate();
		tv_visitdate.setText(visitTime);
		tv_week = finder.find(R.id.tv_week);
		tv_week.setText(week[visittime.getWeek()]);
		tv_period = finder.find(R.id.tv_period);
		tv_period.setText(periods[visittime.getPeriod()]);
		tv_remain = finder.find(R.id.tv_remain);
		tv_remain.setText("加号数："+visittime.getRemain());
		tv_resonnum = finder.find(R.id.tv_resonnum);
		et_cardnum = finder.find(R.id.et_cardnum);
		et_reson = finder.find(R.id.et_reson);
		bt_apply = finder.find(R.id.bt_apply);
		bt_apply.setOnClickListener(this);
		tv_hosname = finder.find(R.id.tv_hosname);
		// The listener is given the reason box and tv_resonnum, so typing in the reason also
		// involves the counter view.
		et_reson.addTextChangedListener(new EditTextListener(et_reson, getApplicationContext(), tv_resonnum));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_apply:
			medicalcard=et_cardnum.getText().toString();
			etiology=et_reson.getText().toString();
			// Only exactly empty text is rejected; text made of spaces passes and is sent as
			// typed.
			if(medicalcard.equals("")||etiology.equals("")){
				UIHelper.ToastMessage(this, "请输入就诊卡号和加号原因");
			}else{
				createExtraregister();
			}
			
			break;
		}
	}
	
	private void createExtraregister() {
		showDialog();
		new Thread(){
			public void run(){
				AppContext ac = getAppContext();
				try {
					// All arguments come from fields set on the UI thread before this thread
					// starts, so the request uses the values read at click time.
					DtoResult list = ac.createExtraregister(practicepointid, medicalcard, etiology, DateUtil.stringToTimestamp(visitTime), period);
					Message msg = handler.obtainMessage(0);
					msg.obj=list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	
	private  Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult result = (DtoResult) msg.obj;
				 // Only "010028" closes the form; any other code keeps the user's input so they
				 // can retry.
				 if(result.getCode().equals("010028")){
						UIHelper.ToastMessage(ApplyDetailActity.this, "申请加号成功！");
						finish();	
				 }else{
					 UIHelper.ToastMessage(ApplyDetailActity.this, "申请加号失败！");
				 }
				break;
			
			}
			// Also reached for error messages from sendErrorMsg, which skip the switch and go to
			// handleErrorMsg after the dialog closes.
			dismissDialog();
			handleErrorMsg(msg);
			return;
		}
	};
	
}
