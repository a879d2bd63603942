/*
 * Verifies a mobile number with an SMS code and then binds it to a third-party login. The code
 * button sends a code request (message 2), the next button checks the code (message 1), and a
 * passed check leads to the bind call (message 3). Each call runs on its own worker thread and
 * posts its DtoResult to the single handler, which updates the UI. After a successful bind, the
 * user's profile goes into the "user_info" preferences. The user then moves to MainActivity, or to
 * BasicMsgActivity if the name is empty, and every activity tracked by AppManager is finished.
 */
package com.dd.dds.android.doctor.activity;

import android.content.Context;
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

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.BasicMsgActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.ViewFinder;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity implements TextWatcher{

	private String phone = "";
	private String yzm = "";
	/**
	 * The code-request type sent with getYzm; it is fixed at 3 here.
	 */
	private short type = 3;
	private EditText et_phone;
	private EditText et_yzm;
	private Button btn_yzm;
	private TimeCount timeCount;
	private Button btn_next;
	/**
	 * Read from the "user_info" preferences, with an empty default. bindingThirdParty parses it as
	 * an integer.
	 */
	private String tenantcode;
	SharedPreferences preferences;
	//用户身份类型
	private String types = "";
	//第三方账号id
	private String loginUserId = "";
	//imei
	private String imei = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone);
		getPageName("BindPhoneActivity");
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("验证手机号");
		hideRightBtn();
		imei = getIntent().getStringExtra("imei");
		types = getIntent().getStringExtra("type");
		loginUserId = getIntent().getStringExtra("loginUserId");
		// Runs for 60000 ms in total and ticks every 1000 ms.
		timeCount = new TimeCount(60000, 1000);
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		tenantcode = preferences.getString("tenantcode" ,"");
		ViewFinder finder = new ViewFinder(this);
		et_phone = (EditText) finder.find(R.id.et_phone);
		et_phone.addTextChangedListener(this);
		et_yzm = (EditText) finder.find(R.id.et_yzm);
		// The code field stays disabled until a code request passes checkMobile.
		et_yzm.setEnabled(false);
		et_yzm.addTextChangedListener(this);
		btn_yzm = (Button) finder.find(R.id.btn_yzm);
		btn_yzm.setEnabled(false);
		btn_next = (Button) finder.find(R.id.btn_next);
		btn_next.setEnabled(false);
		btn_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString();
				// This check is separate from the length check in afterTextChanged. The button is
				// enabled at 11 or more characters, but the request is only sent if checkMobile
				// accepts the number.
				if (Verification.checkMobile(phone)) {
					// The countdown starts before the request is sent and runs whatever the server
					// answers.
					timeCount.start();
					et_yzm.setEnabled(true);
					getYzm();
				} else {
					DialogUtils.showHintDialog(BindPhoneActivity.this, "请输入正确的手机号码");
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yzm = et_yzm.getText().toString();
				phone = et_phone.getText().toString();
				if (!Verification.checkMobile(phone)) {
					UIHelper.ToastMessage(BindPhoneActivity.this, "请输入正确的手机号码！");
				} else {
					yzYzm();
				}
			}
		});
	}

	/**
	 * 绑定成功之后跳转到首页
	 */
	private void toMainActivity() {
		Intent intent = new Intent(getApplication(), MainActivity.class);
		startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * 绑定第三方
	 */
	private void bindingThirdParty() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Integer.valueOf throws NumberFormatException for the empty default or any
					// non-numeric tenantcode. That sends message 0, which no case handles, so the
					// handler only dismisses the dialog.
					DtoResult dResult = ac.bindingThirdParty(types, loginUserId, phone, imei, Integer.valueOf(tenantcode));
					Message msg = handler.obtainMessage(3);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				} catch (NumberFormatException e) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 验证验证码
	 */
	private void yzYzm() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// The third argument is always passed as an empty string here.
					DtoResult dResult = ac.yzYzm(phone, yzm, "");
					Message msg = handler.obtainMessage(1);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Shows no progress dialog; the button countdown is the only feedback while the request runs.
	 */
	private void getYzm() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.getYzm(types, type, phone, tenantcode);
					Message msg = handler.obtainMessage(2);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Blocks clicks on the code button while ticking and restores its label and clickability when
	 * time runs out. It toggles clickable rather than enabled, so it works independently of the
	 * setEnabled calls in afterTextChanged.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yzm.setText("获取验证码");
			btn_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yzm.setClickable(false);
			// Whole seconds come from integer division; for example, 42700 ms left shows as 42秒.
			btn_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://验证验证码返回
				DtoResult _dr = (DtoResult) msg.obj;
				// Any code below 20000 counts as success.
				if (Integer.parseInt(_dr.getCode()) < 20000) {//成功
					dismissDialog();
					// The return skips the shared dismissDialog at the end; bindingThirdParty
					// opens the dialog again for the bind call.
					bindingThirdParty();
					return;
				} else {
					UIHelper.ToastMessage(BindPhoneActivity.this, _dr.getResult().toString());
				}
				break;
			case 2://获取验证码信息反馈
				DtoResult dr = (DtoResult) msg.obj;
				// Both outcomes toast the server's result text.
				if (Integer.parseInt(dr.getCode()) < 20000) {//成功
					UIHelper.ToastMessage(BindPhoneActivity.this, dr.getResult().toString());
				} else {
					UIHelper.ToastMessage(BindPhoneActivity.this, dr.getResult().toString());
				}
				break;
			case 3://绑定第三方账号反馈信息
				DtoResult _result = (DtoResult) msg.obj;
				if (_result != null && Integer.valueOf(_result.getCode()) < 20000) {
					// The generic result object is serialized back to JSON and then parsed into a
					// DtoUser.
					String userStr = JSON.toJSONString(_result.getResult());
					DtoUser user = null;
					try {
						user = JsonUtils.fromJsonObj(userStr, DtoUser.class);
					} catch (AppException e) {
						AppException.xml(e);
						sendErrorMsg(handler, e);
					}
					if (null != user) {
						// A missing or empty name sends the user to BasicMsgActivity with type 1
						// instead of the main screen.
						if (user.getName() == null || user.getName().equals("")) {
							Intent intent = new Intent(getApplication(), BasicMsgActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
							AppManager.getAppManager().finishAllActivity();
						} else {
							toMainActivity();
						}
						// Saved after navigation has started. A null portrait or name is stored as
						// an empty string.
						preferences.edit().putLong("userid", user.getUserid())
						.putString("useravatar", user.getPortrait() == null ? "" : user.getPortrait())
						.putString("userphone", user.getMobile())
						.putString("accountname", user.getAccountname())
						.putString("imei", imei)
						.putString("name", user.getName() == null ? "" : user.getName()).commit();
					}
				} else if (_result != null) {
					// A null result shows no message at all.
					UIHelper.ToastMessage(getApplication(), _result.getResult().toString());
				}
				break;
			}
			// Runs for every message code except a successful code check, and closes the progress
			// dialog opened by yzYzm or bindingThirdParty.
			dismissDialog();
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Both fields share this watcher, so every edit re-checks both buttons. The code button needs
	 * more than 10 untrimmed phone characters. The next button needs the trimmed phone above 10
	 * characters and the trimmed code above 3, for example an 11-digit phone and a 4-digit code.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!StringUtils.isEmpty(et_phone.getText().toString()) && et_phone.getText().toString().length()>10) {
			btn_yzm.setEnabled(true);
		} else {
			btn_yzm.setEnabled(false);
		}
		if (!StringUtils.isEmpty(et_yzm.getText().toString()) && !StringUtils.isEmpty(et_phone.getText().toString()) && et_phone.getText().toString().trim().length()>10 && et_yzm.getText().toString().trim().length()>3) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
		}
	}
}
