/*
 * Shows the details of one registration application. onCreate reads the intent extras, binds the
 * views and shows or hides sections based on isAccept, then calls getApplyDetail. That method
 * fetches the record on a background thread and posts it to handler as message 0, or hands an
 * AppException to sendErrorMsg. handleMessage runs on the main thread, fills the views and chooses
 * the remark label and message from the record's status.
 */
package com.dd.dds.android.doctor.activity.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoExtraregister;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ApplyAcceptActiy extends BaseActivity {

	private TextView tv_userName, tv_keshiname, tv_content, tv_cardno,
			tv_yyTime, tv_apTime, tv_jzNum, tv_isgz, tv_remark, tv_detailMsg, tv_bqms;
	
	private TextView et_msg,tv_timeline,tv_cardline,tv_cardnos,tv_deatil_time;
	private long yytime;
	/**
	 * 是否有指针
	 */
	private boolean isArrow = true;
	
	private long extraId;
	
	private short status;

	private Button btn_comfirm;// 确认按钮

	private ImageView iv_avatar, iv_arrow, iv_isgz, iv_bz;

	/**
	 * Indexed by the record's getPeriod(), so the period must be 0, 1 or 2; for example, 1 selects
	 * the second label.
	 */
	private String[] period = {"上午", "下午", "晚上"};

	private int isAccept,isRefuse;
	
	private VoExtraregister extraregister;
	
	private Long extraregisterid;
	
    private RelativeLayout rl_aptime,rl_jzhm,rl_hjly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_info);
		getPageName("ApplyAcceptActiy");
		setHeaderTitle("查看详情");
		hideRightBtn();
		AppManager.getAppManager().addActivity(this);
		initDialog();
		yytime = getIntent().getLongExtra("yytime",System.currentTimeMillis());
		ViewFinder finder = new ViewFinder(this);
		// If the extra is missing, the value is -1, which falls through to the final else branch
		// below.
		isAccept = getIntent().getIntExtra("isAccept", -1);
		tv_bqms = (TextView)finder.find(R.id.tv_bqms);
		rl_hjly = (RelativeLayout)finder.find(R.id.rl_hjly);
		tv_remark = (TextView) finder .find(R.id.tv_remark);
		iv_avatar = (ImageView) finder.find(R.id.iv_avatar);
		iv_bz = (ImageView)finder.find(R.id.iv_bz);
		tv_userName = (TextView) finder.find(R.id.tv_name);
		tv_timeline = (TextView)finder.find(R.id.tv_timeline);
		tv_cardline = (TextView)finder.find(R.id.tv_cardline);
		tv_cardno = (TextView)finder.find(R.id.tv_cardno);
		rl_aptime = (RelativeLayout)finder.find(R.id.ll_aptime);
		rl_jzhm = (RelativeLayout)finder.find(R.id.rl_jzhm);
		tv_yyTime = (TextView) finder.find(R.id.tv_apply_time);
		tv_keshiname = (TextView) finder.find(R.id.tv_ksname);
		tv_content = (TextView) finder.find(R.id.tv_content);
		tv_cardnos = (TextView) finder.find(R.id.tv_cardnos);
		tv_deatil_time = (TextView) finder.find(R.id.tv_deatil_time);
		tv_detailMsg = (TextView) finder.find(R.id.tv_detail);
		// Values 0 and 3 hide the time and card sections. Value 1 shows them with the bzxx icon.
		// Any other value, including a missing -1, shows the tv_bqms and rl_hjly section with the
		// hjly icon.
		if(isAccept == 0){
			tv_timeline.setVisibility(View.GONE);
			tv_cardline.setVisibility(View.GONE);
			rl_aptime.setVisibility(View.GONE);
			rl_jzhm.setVisibility(View.GONE);
		}else if(isAccept == 3){
			tv_timeline.setVisibility(View.GONE);
			tv_cardline.setVisibility(View.GONE);
			rl_aptime.setVisibility(View.GONE);
			rl_jzhm.setVisibility(View.GONE);
		}else if(isAccept == 1){
			tv_timeline.setVisibility(View.VISIBLE);
			tv_cardline.setVisibility(View.VISIBLE);
			rl_aptime.setVisibility(View.VISIBLE);
			rl_jzhm.setVisibility(View.VISIBLE);
			iv_bz.setImageResource(R.drawable.bzxx_icon);
		}else{
			tv_bqms.setVisibility(View.VISIBLE);
			rl_hjly.setVisibility(View.VISIBLE);
			tv_timeline.setVisibility(View.GONE);
			tv_cardline.setVisibility(View.GONE);
			rl_aptime.setVisibility(View.GONE);
			rl_jzhm.setVisibility(View.GONE);
			iv_bz.setImageResource(R.drawable.hjly_icon);
			
		}
		et_msg = (TextView) finder.find(R.id.et_remark);
		
		btn_comfirm = (Button) finder.find(R.id.btn_comfirm);
		// If the extra is missing, -1 is passed unchanged to the detail request.
		extraregisterid = getIntent().getLongExtra("extraregisterId",-1);
		// Must run after every view is bound, because handler writes to these fields when the
		// result arrives.
		getApplyDetail();
	}

	/**
	 * Built with no Looper argument during activity construction, so it is tied to the main
	 * thread, and handleMessage may safely touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				VoExtraregister result = (VoExtraregister)msg.obj;

				ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic() + result.getHeadUrl(), iv_avatar,
						ImageLoadOptions.getOptions());
				tv_userName.setText(result.getDoctorName());
				tv_keshiname.setText(result.getDepartmentName());
				tv_content.setText(result.getHospitalName());
				// A null medical card is shown as "无" rather than left blank.
				tv_cardno.setText(result.getMedicalCard() == null ? "无" : result.getMedicalCard());
				String getWeekOfDate = "";
				if(result.getVisitTime()!=null){
					getWeekOfDate = DateUtil.getWeekOfDate(DateUtil.formatTimeOfDossier(result.getVisitTime().getTime()));
				}
				// A null visit time leaves the field empty. Otherwise the text is the formatted
				// date, a space, the weekday, a space and the period label taken from the period
				// array.
				tv_yyTime.setText(result.getVisitTime()==null? "":DateUtil.formatTimeOfDossier(result.getVisitTime().getTime())+ " " + getWeekOfDate+ " " + period[result.getPeriod()]);
				tv_detailMsg.setText(result.getEtiology());
				// Status 0 means pending and shows a waiting prompt. Status 1 shows the reserved
				// card and the approved window, which needs both getApprovedTime and
				// getEndapprovedtime to be non-null. Status 2 shows the refusal message. Any other
				// status is treated as expired.
				if(result.getStatus() == 0){
					tv_remark.setText("温馨提示");
					iv_bz.setImageResource(R.drawable.prompt_icon);
					et_msg.setText("很抱歉！该医生暂未处理您的申请，请耐心等待。");
				}else if(result.getStatus() == 1){
					tv_remark.setText("同意理由");
					tv_cardnos.setText(result.getReservedcard() == null ? "" : result.getReservedcard());
					tv_deatil_time.setText(DateUtil.formatLongtoString(result.getApprovedTime().getTime())+" - "+DateUtil.formatLongtoStringhm(result.getEndapprovedtime().getTime()));
					et_msg.setText(result.getApprovedMessage());
				}else if(result.getStatus() == 2){
					tv_remark.setText("回绝理由");
					et_msg.setText(result.getApprovedMessage());				
				}else{
					tv_remark.setText("已过期信息");
					et_msg.setText("很抱歉！该医生未在有效时间段处理您的申请，请再次申请。");
				}
				break;

			default:
				break;
			}

			// Runs after the switch for every message, including a successful message 0.
			handleErrorMsg(msg);
		}
	};
	
	private void getApplyDetail(){
		// The network call runs off the main thread, and only the handler updates the UI.
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					VoExtraregister voregister = ac
							.getApplyDetail(extraregisterid);
					// obtainMessage(0) targets handler, so sendToTarget delivers the record to
					// case 0 on the main thread.
					Message msg = handler.obtainMessage(0);
					msg.obj = voregister;
					msg.sendToTarget();
				} catch (AppException e) {
					// Failures are passed along with the same handler, so error reporting also
					// reaches the main thread.
					sendErrorMsg(handler, e);
				}
			}
		}.start();
		
	}
}
