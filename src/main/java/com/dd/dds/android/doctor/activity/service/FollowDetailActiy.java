/*
 * Shows a single follow-up record read-only. The VoChatSetting passed as a serializable extra
 * supplies the formatted send date, the doctor name and the content, and the listtype extra picks
 * the status label. Null fields are skipped, leaving whatever the layout already shows.
 */
package com.dd.dds.android.doctor.activity.service;

import android.os.Bundle;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoChatSetting;
import com.dd.dds.android.doctor.utils.DateUtil;

/**
 * 
 * Description: 随访详情
 * 
 */
public class FollowDetailActiy extends BaseActivity {
	private TextView tv_detail;
	private VoChatSetting chatSetting;
	private TextView tv_time;
	private TextView tv_name;
	private TextView tv_state;
	private short listtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_detail);
		// 设置头部信息
		setHeaderTitle("随访详情");
		getPageName("FollowDetailActiy");
		hideRightBtn();
		chatSetting = (VoChatSetting) getIntent().getSerializableExtra("VoChatSetting");
		// Read as a short because the list screen puts its short listtype field into the intent; a
		// getIntExtra read would not match that stored type.
		listtype = getIntent().getShortExtra("listtype", (short)-1);
		tv_detail = (TextView) this.findViewById(R.id.tv_detail);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_state = (TextView)this.findViewById(R.id.tv_state);
		if (chatSetting.getSenddate()!=null) {
			tv_time.setText(DateUtil.formatLongtoString(chatSetting.getSenddate().getTime()));
		}
		// Only 0 reads as pending; 1, and -1 when the extra is absent, both show expired.
		if (listtype==0) {
			tv_state.setText("待随访");
		}else{
			tv_state.setText("已过期");
		}
		if (chatSetting.getDoctorname()!=null) {
			tv_name.setText(chatSetting.getDoctorname());
		}
		
		if (chatSetting.getContent()!=null) {
			tv_detail.setText(chatSetting.getContent());
		}
       
	}
}
