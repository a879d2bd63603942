/*
 * Drives a phone-verification screen whose mode comes from the bindphone extra: 1 changes the
 * bound phone, 2 collects an emergency contact, 3 verifies a number, and anything else runs
 * forgotten-password recovery. The code and next buttons start server calls on background threads.
 * Each call posts its DtoResult to the shared handler with a what code: 0 code sent, 1 phone
 * changed, 2 code checked, 3 number checked. On the main thread, the handler updates the views and
 * opens the next screen. The activity is also its own text watcher, and it enables the two buttons
 * only while the inputs pass their checks.
 */
package com.dd.dds.android.doctor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.family.ImproveMsgActiy;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoPatientfamily;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.ViewFinder;

/**
 * 方法描述：忘记密码
 * 
 */
public class FindPsActivity extends BaseActivity implements TextWatcher{

	private EditText et_phone, et_yzm,et_emergency;
	private Button btn_yzm, btn_next;
	private TextView tv_bindphone;
	private short type;// 0:忘记密码 2.修改绑定手机 4.填写紧急联系方式及验证手机号码
	private TimeCount timeCount;
	/**
	 * mobiletype goes to yzMobile, while types is "1" only in modes 2 and 3. types is sent to
	 * yzYzm and also picks the handler's branch once a code is accepted.
	 */
	private String phone, qCode,contact, oldPhone = "",mobiletype,types="";
	private RelativeLayout rl_bg,rl_emergency,margin_top;
	private ImageButton mClear1;
	/**
	 * Stays -1 when the extra is missing, which falls into recovery mode.
	 */
	private Integer bindphone;
	/**
	 * Taken from the intent for recovery; modes 1 to 3 replace it with the value saved in
	 * preferences.
	 */
	private String tenantcode ;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_ps);
		AppManager.getAppManager().addActivity(this);
		bindphone = getIntent().getIntExtra("bindphone", -1);// 1修改绑定号码
		tenantcode= getIntent().getStringExtra("tenantcode");
		hideRightBtn();
		// A 60-second countdown ticking once a second; it is started only after the server accepts
		// a code request (handler case 0).
		timeCount = new TimeCount(60000, 1000);
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// 获取原本已保存的手机号码
		oldPhone = preferences.getString("userphone", "");

		ViewFinder finder = new ViewFinder(this);
		tv_bindphone = (TextView) finder.find(R.id.tv_boundphone);// 已绑定手机号
		margin_top=(RelativeLayout) finder.find(R.id.margin_top);
		rl_emergency=(RelativeLayout) finder.find(R.id.rl_emergency);
		et_emergency=(EditText) finder.find(R.id.et_emergency);
		
		mClear1 = (ImageButton) finder.find(R.id.clearName);
		//手机号码编辑框
		et_phone = (EditText) finder.find(R.id.et_phone);
		// The same watcher serves the phone, code and, in mode 2, emergency fields, so any edit
		// re-evaluates both buttons.
		et_phone.addTextChangedListener(this);
		//验证码编辑框
		et_yzm = (EditText) finder.find(R.id.et_yzm);
		// The code field stays disabled until a code request has gone through.
		et_yzm.setEnabled(false);
		et_yzm.addTextChangedListener(this);
		//开始验证手机号按钮
		btn_yzm = (Button) finder.find(R.id.btn_yzm);
		btn_yzm.setEnabled(false);//默认不可用状态
		//下一步按钮
		btn_next = (Button) finder.find(R.id.btn_next);
		btn_next.setEnabled(false);//默认不可用状态,必须输入了正确的手机号和验证码才可用
		rl_bg = (RelativeLayout) finder.find(R.id.rl_background);
		
		mClear1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_phone.setText("");
			}
		});
		
		/** 修改绑定手机号 */
		if (bindphone == 1) {
			type = 2;
			mobiletype="2";
			rl_bg.setVisibility(View.VISIBLE);
			et_phone.setHint("新手机号码");
			margin_top.setVisibility(View.GONE);
			setHeaderTitle("修改绑定手机");
			tv_bindphone.setText("已绑定手机:" + oldPhone);
			btn_next.setText("确认");
			getPageName("ModifyPhoneActivity");
			tenantcode= preferences.getString("tenantcode", "");
		} else if(bindphone == 2){// 紧急联系方式
			// Modes 2 and 3 leave type and mobiletype unset; type becomes 4 just before their code
			// request.
			types="1";
			setHeaderTitle("添加联系方式");
			rl_emergency.setVisibility(View.VISIBLE);
			et_emergency.addTextChangedListener(this);
			tenantcode= preferences.getString("tenantcode", "");
		}else if (bindphone==3){ 
			types="1";
			setHeaderTitle("验证手机号");
			tenantcode= preferences.getString("tenantcode", "");
		}else {
			// 忘记密码
			type = 0;
			mobiletype="0";
			setHeaderTitle("忘记密码");
			btn_next.setText("下一步");
			getPageName("ForgetPsActivity");
		}

		btn_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString();
				if ("".equals(phone) || phone == null) {
					UIHelper.ToastMessage(FindPsActivity.this, "请输入手机号码");
				} else if (!Verification.checkMobile(phone)) {
					DialogUtils.showHintDialog(FindPsActivity.this,"请输入正确的手机号码");
				} else {
					// Modes 2 and 3 request the code directly. Mode 1 and recovery first ask the
					// server about the number (handler case 3), and that case then requests the
					// code.
					if(bindphone==2 || bindphone==3){
						// type 4.填写紧急联系方式及验证手机号码
						type=4;
						getYzm();
					}else{
						yzMobile();						
					}
				}
			}
		});
		

		// 下一步
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qCode = et_yzm.getText().toString();
				phone = et_phone.getText().toString();
				contact=et_emergency.getText().toString();// 紧急联系方式 
				// In emergency-contact mode the phone is optional: with no phone, only the contact
				// is passed to ImproveMsgActiy and no server call is made.
				if(bindphone==2 ){
					if (StringUtils.isEmpty(contact)) {
						UIHelper.ToastMessage(FindPsActivity.this, "请填写紧急联系电话");
					}else if (!Verification.checkMoblieOrTele(contact)) {
						UIHelper.ToastMessage(FindPsActivity.this,"请填写正确的紧急联系电话或手机号");
					}else if(StringUtils.isEmpty(phone)){
						Intent  intent =new Intent(FindPsActivity.this, ImproveMsgActiy.class);
						intent.putExtra("phone", et_phone.getText().toString());
						intent.putExtra("contact", et_emergency.getText().toString());
						startActivity(intent);
						finish();
					}else if(StringUtils.isEmpty(qCode)){
						UIHelper.ToastMessage(FindPsActivity.this, "请输入验证码");
					}else{
						yzYzm();
					}
				}else{
					if (StringUtils.isEmpty(qCode)) {
						UIHelper.ToastMessage(FindPsActivity.this, "请输入验证码");
					} else {
						// Only mode 1 with a valid new number changes the binding; every other
						// path checks the code with yzYzm.
						if (bindphone == 1 && Verification.checkMobile(et_phone.getText().toString())) {
								changeBindPhone();
						} else {
							yzYzm();
						}
					}
				}
			}
		});
	}

	/** 描述：验证手机号,WEB端是否已经注册 */
	private void yzMobile() {
		showDialog();
		// Results and AppException errors both return through handler, so views are touched only
		// on the main thread.
		new Thread() {
			@Override
			public void run() {
				// 请求接口
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.yzMobile(mobiletype, phone,tenantcode);
					Message msg = handler.obtainMessage(3);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 描述：发送验证码 */
	private void getYzm() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				// 请求接口
				AppContext ac = getAppContext();
				try {
					// type here is 0 for recovery, 2 for rebinding, or 4 for modes 2 and 3.
					DtoResult dResult = ac.getYzm("", type, phone,tenantcode);
					Message msg = handler.obtainMessage(0);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 描述：修改绑定手机号 */
	private void changeBindPhone() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult result = ac.changeBindPhone(qCode, phone);
					Message msg = handler.obtainMessage(1);
					msg.obj = result;
					msg.sendToTarget();

				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 描述：验证验证码是否正确 */
	private void yzYzm() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult result = ac.yzYzm(phone, qCode,types);
					Message msg = handler.obtainMessage(2);
					msg.obj = result;
					msg.sendToTarget();

				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 类描述：控制获取验证码的倒计时显示
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_yzm.setText("重新发送");
			btn_yzm.setClickable(true);
			// Unlocks the phone field that handler case 0 locked when the code was sent.
			et_phone.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yzm.setClickable(false);
			// Integer division shows whole seconds left, e.g. 42,700 ms remaining shows 42秒.
			btn_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/** 描述：清除按钮的显示与隐藏 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the phone field decides the clear button, whichever field was edited.
		String str = et_phone.getText().toString().trim();
		int length = str.length();
		if (length > 0) {
			mClear1.setVisibility(View.VISIBLE);
			et_phone.setSelection(length);// 将光标移动最后一个字符后面
			// Earlier posts are not cancelled, so the button hides 3 seconds after the first of a
			// run of edits.
			mClear1.postDelayed(new Runnable() {

				@Override
				public void run() {
					mClear1.setVisibility(View.INVISIBLE);
				}
			}, 3000);
		} else {
			mClear1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 描述： 根据输入控制按钮是否可用
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The code button is enabled whenever the phone passes checkMobile; while the countdown
		// runs it is still unclickable.
		if (!StringUtils.isEmpty(et_phone.getText()
				.toString()) && Verification.checkMobile(et_phone.getText()
						.toString())) {
			btn_yzm.setEnabled(true);
		} else {
			btn_yzm.setEnabled(false);
		}
		// In mode 2, only the emergency contact decides the next button, because phone and code
		// may be left empty.
		if(bindphone==2){
			if (!StringUtils.isEmpty(et_emergency.getText().toString())
					&&Verification.checkMoblieOrTele(et_emergency.getText().toString())) {
				btn_next.setEnabled(true);
			}else{
				btn_next.setEnabled(false);
			}
		}else{
			// Otherwise the phone needs more than 10 characters and the code more than 3, e.g. an
			// 11-digit phone and a 4-digit code.
			if (!StringUtils.isEmpty(et_yzm.getText().toString()) 
					&& !StringUtils.isEmpty(et_phone.getText().toString())
					&& et_phone.getText().toString().trim().length()>10
					&& et_yzm.getText().toString().trim().length()>3) {
					btn_next.setEnabled(true);
			}else{
				btn_next.setEnabled(false);
			}
		}
	}

	// 公用的Handler
	private Handler handler = new Handler() {
		@SuppressLint("CommitPrefEdits")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _result = (DtoResult) msg.obj;
				// Any code below 20000 counts as success, and the server's reply text is shown
				// either way.
				if (Integer.parseInt(_result.getCode()) < 20000) {// 接口正常返回了
					timeCount.start();
					et_yzm.setEnabled(true);
					et_phone.setEnabled(false);// 已经发送验证码
				}
				UIHelper.ToastMessage(getApplication(), _result.getResult()
						.toString());
				break;
			case 1:// 更改手机号
				DtoResult _dr = (DtoResult) msg.obj;
				if (Integer.parseInt(_dr.getCode()) < 20000) {// 接口正常返回了
					// Keeps the saved userphone, which is shown as the bound phone next time, in
					// step with the server.
					preferences.edit().putString("userphone", phone).commit();
					finish();
				}
				UIHelper.ToastMessage(getApplication(), _dr.getResult()
						.toString());
				break;
			case 2:// 验证码校验结果
				DtoResult dresult = (DtoResult) msg.obj;
				if (Integer.parseInt(dresult.getCode()) < 20000) {// 接口正常返回了
					// Mode 2 opens ImproveMsgActiy with phone and contact; mode 3 hands the intent
					// back to its caller with result code 99.
					if(types.equals("1")){
						Intent intent=new Intent(FindPsActivity.this,ImproveMsgActiy.class);
						if(!dresult.getResult().toString().equals("")){
							// The result is turned back into JSON text and parsed as a
							// VoPatientfamily; on a parse error, the intent carries no patient
							// data.
							String userStr = JSON.toJSONString(dresult.getResult());
							VoPatientfamily patientfamily = null;
							try {
								patientfamily = JsonUtils.fromJsonObj(userStr,VoPatientfamily.class);
							} catch (AppException e) {
								AppException.xml(e);
								FindPsActivity.this.sendErrorMsg(handler, e);
							}
							if(patientfamily!=null){
								intent.putExtra("patientfamily", patientfamily);
								intent.putExtra("mobile", phone);
							}
						}
						if(bindphone==2){
							intent.putExtra("mobile", phone);
							intent.putExtra("contact", contact);
							startActivity(intent);
							finish();
						}else if(bindphone ==3){
							setResult(99, intent);
							finish();
						}
					}else{
						// Recovery and mode 1 with an invalid number reach here; ReEditPsActivity
						// receives the accepted code, phone and tenant code with ReType 1.
						preferences.edit().putString("userphone", phone).commit();
						Intent intent = new Intent(FindPsActivity.this,ReEditPsActivity.class).putExtra("yzm", qCode);
						intent.putExtra("ReType", 1);
						intent.putExtra("phone", phone);
						intent.putExtra("tenantcode", tenantcode);
						startActivity(intent);
						finish();
					}
				}else{
					UIHelper.ToastMessage(getApplication(), dresult.getResult().toString());
				}
				break;
				
				case 3:// 验证手机号是否存在
				DtoResult result = (DtoResult) msg.obj;
				if (Integer.parseInt(result.getCode()) < 20000) {
					 et_yzm.setEnabled(true);// 已经发送验证码
					// The code is requested only after the server accepts the number, chaining
					// case 3 into case 0.
					getYzm();
				}else{
					UIHelper.ToastMessage(FindPsActivity.this,result.getResult().toString());
				}
			}
			// Runs after each case, closing the dialog opened by the request methods.
			dismissDialog();
		}
	};
}
