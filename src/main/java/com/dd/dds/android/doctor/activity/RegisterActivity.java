/*
 * Runs the first step of sign-up: choosing a tenant, checking the phone number, requesting and
 * checking a verification code, and optionally entering an invite code, before handing off to
 * SetPasswordActivity. Each server call runs on its own thread and posts its result to the shared
 * handler under a what code: 0 phone check, 1 code check, 2 code request, 3 invite check, 4 tenant
 * list. The phone check must succeed before a code is requested, because handler case 0 both
 * starts the 60-second countdown and calls getYzm. A tenant must be chosen first, since the code
 * button refuses to go on while tenantcodeString is empty.
 */
package com.dd.dds.android.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoTenantInfo;
import com.dd.dds.android.doctor.invientcodedialog.CustomDialog;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.MySpinner1;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {
	

	/**
	 * yqm is set when an invite code is entered and cleared again if the server rejects it.
	 * Whatever it holds at the next step is forwarded as invitecode.
	 */
	private String mobiletype ="1", //手机类型
			phone = "", //注册手机号
			yzm = "",//验证码
			yqm = "";//邀请码    
	/**
	 * Sent as the code type in the getYzm request.
	 */
	private short type = 1;//获取验证码的类型
	 
	private EditText et_phone,//手机号
					et_yzm;//验证码
	
	private Button btn_yzm,btn_next;
	private CheckBox ck;
  
	private TimeCount timeCount;
	private RelativeLayout rl_background;
	
	private ImageButton mClear1;
	private TextView tv_writecode,//输入邀请码
			tv_code;
	
	private TextView tenantName;//机构名称
	private RelativeLayout rl_tenant;
	
	private MySpinner1<VoTenantInfo> tenantlistDialog;//租户列表Dialog
	/**
	 * Replaced in onCreate, either by the list passed in or by a fresh list filled from the
	 * server. Positions chosen in the spinner index into this list.
	 */
	private List<VoTenantInfo> tenantinfos = new ArrayList<VoTenantInfo>();//租户列表
	
	/**
	 * Empty until a tenant is picked. It is sent with the phone check and the code request, and
	 * passed on to the next page.
	 */
	private String tenantcodeString="";//选择的租户编码
	
	private CustomDialog customDialog; 
	private CustomDialog.InputDialogListener inputDialogListener;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DtoResult dr;
			 switch (msg.what) {
			case 0://获取手机号是否可用
				dr = (DtoResult) msg.obj;
				// On success this locks the phone field so the checked number cannot change while
				// the code is sent. It also enables code entry, starts the countdown, and only
				// then requests the code.
				if (Integer.parseInt(dr.getCode())<20000) {
					timeCount.start();
					et_phone.setEnabled(false);
					et_yzm.setEnabled(true);
					getYzm();	
				}else {
					//手机号不可用，提示结果
					UIHelper.ToastMessage(RegisterActivity.this,dr.getResult().toString());
				}
				break;
    		case 1://检验验证码是否正确
    			DtoResult _dr = (DtoResult) msg.obj;
				// On success the phone, invite code and tenant code travel as extras and this page
				// is finished, so going back does not return to it.
				if (Integer.parseInt(_dr.getCode())<20000) {
					//验证码正确，跳转到设置密码页面
					Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("invitecode", yqm);
					intent.putExtra("tenantcode",tenantcodeString);
					startActivity(intent);
					RegisterActivity.this.finish();
				}else {//验证码输入有误，未跳转 ，提示结果
					UIHelper.ToastMessage(RegisterActivity.this,_dr.getResult().toString());
				}
    			break;
    		case 2://获取验证码 
    			DtoResult result = (DtoResult) msg.obj;
				// Both outcomes show the server's result text; the countdown was already started
				// by the phone check.
				if (Integer.parseInt(result.getCode())<20000) {
					UIHelper.ToastMessage(RegisterActivity.this,result.getResult().toString());
				}else {
					//提示结果
					UIHelper.ToastMessage(RegisterActivity.this,result.getResult().toString());
				}
				break;
    		case 3://邀请码验证
    			DtoResult result3 = (DtoResult) msg.obj;
    			// A rejected invite code clears yqm so it is not forwarded. An accepted one
    			// relabels the link and shows the code.
    			if(Integer.valueOf(result3.getCode())>20000){
    				yqm ="";
    				//提示结果
    				UIHelper.ToastMessage(RegisterActivity.this,result3.getResult().toString());
    			}else{
    				//邀请码有效
    				tv_writecode.setText("修改》");
    				tv_code.setVisibility(View.VISIBLE);
    				tv_code.setText("邀请码-"+yqm);
    			}
    			break;
    		case 4:// 用于显示租户列表
				@SuppressWarnings("unchecked")
				List<VoTenantInfo> tenantInfo = (List<VoTenantInfo>) msg.obj;
				// The server list is appended to the list the spinner indexes into and then handed
				// to the spinner. An empty or null reply leaves it empty, so tapping the tenant
				// row keeps showing the no-tenant message.
				if (tenantInfo != null && tenantInfo.size() > 0) {
					tenantinfos.addAll(tenantInfo);
					tenantlistDialog.setData(tenantinfos);
				} else {
					UIHelper.ToastMessage(RegisterActivity.this, "没有相关租户！");
				}
				break;
		default:
			break;
			}
    		// Every reply, whatever its code, closes the progress dialog.
    		dismissDialog();
		};
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		getPageName("RegisterActivity");
		AppManager.getAppManager().addActivity(this);
		this.setHeaderTitle("注册");
		this.hideRightBtn();
		// The extra may be absent. In that case the list is replaced below before any click can
		// read it.
		this.tenantinfos = (List<VoTenantInfo>) getIntent().getSerializableExtra("tenantinfos");
		this.tenantlistDialog = new MySpinner1<VoTenantInfo>(RegisterActivity.this);
		if (tenantinfos!=null&&tenantinfos.size()>0) {
			tenantlistDialog.setData(tenantinfos);
		}else {
			// 未传入租户列表时从服务端获取
			tenantinfos = new ArrayList<VoTenantInfo>();
			retrieveTenantList();
		}
		
		// 6000 * 10 is 60000 ms, so the code button is locked for 60 seconds, counting down once
		// per second.
		timeCount = new TimeCount(6000 * 10, 1000);
		
		// 手机号输入框状态监听（清除按钮控制）
		ViewFinder finder = new ViewFinder(this);
		mClear1 = (ImageButton) finder.find(R.id.clearName);
		et_phone = (EditText) finder.find(R.id.et_phone);
		et_phone.addTextChangedListener(this);
		et_yzm = (EditText) finder.find(R.id.et_yzm);
		// Code entry stays disabled until the phone check in handler case 0 succeeds.
		et_yzm.setEnabled(false);
		et_yzm.addTextChangedListener(this);
		btn_yzm = (Button) finder.find(R.id.btn_yzm);
		btn_yzm.setEnabled(false);
		btn_next = (Button) finder.find(R.id.btn_next);
		btn_next.setEnabled(false);
		rl_background = (RelativeLayout) finder.find(R.id.rl_background);
		this.tv_writecode = (TextView) findViewById(R.id.tv_writecode);
		this.tv_code = (TextView) findViewById(R.id.tv_code);
		tv_writecode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialogs();
			}
		});
		rl_tenant = (RelativeLayout) findViewById(R.id.rl_tenant);
		tenantName = (TextView) findViewById(R.id.tenantName);
		rl_tenant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the server list arrives, tenantinfos is empty and the picker does not
				// open.
				if(tenantinfos.size() > 0) {
					tenantlistDialog.show();
				} else {
					UIHelper.ToastMessage(RegisterActivity.this, "没有可选择的租户！");
				}
			}
		});
		mClear1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_phone.setText("");

			}
		});
		
		//获取验证码
		btn_yzm.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				//验证手机号是否已注册
				if(!tenantcodeString.equals("")){
					phone = et_phone.getText().toString();
					if(Verification.checkMobile(phone)){
						yzMobile();
					}else {
						DialogUtils.showHintDialog(RegisterActivity.this, "请输入正确的手机号码");
					}
				}else{
					UIHelper.ToastMessage(RegisterActivity.this, "请先选择服务机构！");
				}
				
			}
		});
		
		//下一步   验证验证码是否正确
		btn_next.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				yzm = et_yzm.getText().toString();
				phone = et_phone.getText().toString();
				// The number is read again here because the field is unlocked again once the
				// countdown ends.
				if (!Verification.checkMobile(phone)) {
					//手机号有误，未跳转 ，提示结果
					DialogUtils.showHintDialog(RegisterActivity.this, "请输入正确的手机号码");
				} else if(yzm.equals("")){
					//请输入验证码
					UIHelper.ToastMessage(RegisterActivity.this,"请输入验证码");
				}else {
					yzYzm();
				}

			}
		});
		
		tenantlistDialog.setOnItemSelected(new MySpinner1.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// position indexes tenantinfos, the same list given to the spinner through
				// setData.
				tenantcodeString = tenantinfos.get(position).getTenantCode().toString();
				tenantName.setText(tenantinfos.get(position).getTenantName());
				
			}

		});
	}


	/**
	 * A new dialog is built on each tap of the invite link. Its OK stores the text in yqm, and the
	 * request then validates it.
	 */
	private void initDialogs() {
	    customDialog = new CustomDialog(this, R.style.mystyle,
	            R.layout.customdialog);

	    inputDialogListener =  new CustomDialog.InputDialogListener() {
	        @Override
	        public void onOK(String text) {
	            yqm = text;
	           //请求验证邀请码是否有效
	            yzYqm();
	        }
	    };
	    customDialog.setListener(inputDialogListener);
	    
	    customDialog.show(); 
	}

	
	private void yzYqm() {
		this.showDialog();
		new Thread(){ 
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext)RegisterActivity.this.getAppContext();
				DtoResult dResult = null;
				try {
					// Reads yqm as it stands when the thread runs, which is the value stored by
					// onOK.
					dResult = ac.yzYqm(yqm);
					msg = handler.obtainMessage(3);
					msg.obj = dResult; 
			        msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
		
	}
	
	/**
	 * Checks the entered code against phone; the reply arrives as what 1 and decides whether to
	 * move on.
	 */
	private void yzYzm() {
		this.showDialog();
		new Thread(){
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext)RegisterActivity.this.getAppContext();
				DtoResult dResult = null;
				try {
					dResult = ac.yzYzm(phone,yzm,"");
					msg = handler.obtainMessage(1);
					msg.obj = dResult; 
			        msg.sendToTarget(); 
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	private void yzMobile() {
		this.showDialog();
		//手机号是否已注册（验证手机号是否可用）
		new Thread(){
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext) getAppContext();
				DtoResult dResult = null;
				try {
					// Checks whether phone can register under the chosen tenant. The reply is what
					// 0 and leads to getYzm on success.
					dResult = ac.yzMobile(mobiletype,phone,tenantcodeString);
					msg = handler.obtainMessage(0);
					msg.obj = dResult;
					msg.sendToTarget();  
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}


	private void getYzm() {
		this.showDialog();
		new Thread() {
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext) getAppContext();
				DtoResult dResult = null;
				try {
					// Requests a code of the given type for the phone and tenant; the reply is
					// what 2.
					dResult = ac.getYzm("",type,phone,tenantcodeString);
					msg = handler.obtainMessage(2);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}

		}.start();
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 监听输入框内容变化（控制清除按钮）

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// This listener is shared with the code field, so typing in either field re-reads the
		// phone field and moves its cursor to the end.
		String str = et_phone.getText().toString().trim();
		int length = str.length();

		if (length > 0) {
			mClear1.setVisibility(View.VISIBLE);
			et_phone.setSelection(length);
			// Each non-empty edit shows the clear button and schedules it to hide after 5000 ms.
			mClear1.postDelayed(new Runnable() {

				@Override
				public void run() {
					mClear1.setVisibility(View.INVISIBLE);
				}
			}, 5000);
		} else {
			mClear1.setVisibility(View.INVISIBLE);
		}
	}
	

	// 设置控件失效、生效

	@Override
	public void afterTextChanged(Editable s) {
		// The code button needs at least 11 characters in the phone field; for example, 10 digits
		// keep it disabled.
		if (StringUtils.isEmpty(et_phone.getText().toString()) || et_phone.getText().toString().length()<=10) {
			btn_yzm.setEnabled(false);
		}else {
			btn_yzm.setEnabled(true);
		}
		
		// Next needs a phone entry of at least 11 characters after trimming and a code of at least
		// four characters after trimming.
		if (StringUtils.isEmpty(et_yzm.getText().toString()) || StringUtils.isEmpty(et_phone.getText().toString())
				|| et_phone.getText().toString().trim().length()<=10 
				|| et_yzm.getText().toString().trim().length()<=3) {
			btn_next.setEnabled(false);
		}else {
			btn_next.setEnabled(true);
		}
	}


	/**
	 * 定义一个倒计时的内部类
	 */ 
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			// When the 60 seconds end, the button can be pressed again and the phone field is
			// unlocked, so a new number can be checked.
			btn_yzm.setText("重新发送");
			btn_yzm.setClickable(true);
			et_phone.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程
			btn_yzm.setClickable(false);// 防止重复点击
			// millisUntilFinished is shown in whole seconds; for example, 59400 shows 59秒.
			btn_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Loads the tenant list without opening the progress dialog and posts it as what 4. onCreate
	 * calls it only when no list was passed in.
	 */
	private void retrieveTenantList() {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {
					List<VoTenantInfo> result = ac.retrieveTenantList();
					Message message = handler.obtainMessage(4);
					message.obj = result;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}



}
