/*
 * Lets the user set a new password, either by resetting it with a verification code or by changing
 * it after confirming the old one. onCreate picks the layout from the ReType extra, reads the
 * code, phone and tenant code passed in, and registers this class as the TextWatcher on all three
 * fields. The watcher enables the confirm button only once each required field has enough
 * characters. The confirm click checks the input and then starts postPs or resetPs on a worker
 * thread, depending on accountSet. Both report back through the shared handler, which stores the
 * new credentials in user_info and closes the page on success.
 */
package com.dd.dds.android.doctor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReEditPsActivity extends BaseActivity implements TextWatcher {

	/**
	 * ReType only chooses the layout and title. Whether the old password is asked for, and which
	 * request is sent, is decided by fromAccountSet, where 1 means the change-password path.
	 */
	private int ReType,//1，重置密码；其他，修改密码
	fromAccountSet;//是否来自设置

	/**
	 * ps and rePs are refilled from the fields on each confirm click. The handler later writes ps
	 * to preferences, so ps must still hold the submitted value when the reply arrives.
	 */
	private String rePs = "", ps,
			password, oldPs,//输入的旧密码
			phone = "",
			imei = "",
			qcode,//验证码
			tenantcode;//租户编码

	private EditText et_ps;// 密码输入框
	private EditText et_re_ps;// 重复密码输入框
	private EditText old_ps;// 原始密码输入框
	private Button btn_confirm;// 确定按钮
	private LinearLayout ll_oldPs;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPageName("ReEditPsActivity");
		ReType = getIntent().getIntExtra("ReType", -1);
		if(1==ReType){
			this.setContentView(R.layout.re_edit_ps);
			this.setHeaderTitle("忘记密码");
		}else{
			this.setContentView(R.layout.changepwd);
			this.setHeaderTitle("修改密码");
		}
		this.hideRightBtn();
		// user_info holds the saved password that the change path checks the old password against,
		// and it receives the new credentials after success.
		preferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		qcode = getIntent().getStringExtra("yzm");
		phone = getIntent().getStringExtra("phone");
		tenantcode = getIntent().getStringExtra("tenantcode");
		fromAccountSet = getIntent().getIntExtra("accountSet",-1);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent with the reset request and saved as imei after a successful reset.
		imei = telephonyManager.getDeviceId();
		ViewFinder finder = new ViewFinder(this);
		ll_oldPs = (LinearLayout) finder.find(R.id.ll_oldps);
		old_ps = (EditText) finder.find(R.id.old_ps);
		et_ps = (EditText) finder.find(R.id.et_ps);
		et_re_ps = (EditText) finder.find(R.id.et_reps);
		old_ps.addTextChangedListener(this);
		et_ps.addTextChangedListener(this);
		et_re_ps.addTextChangedListener(this);
		btn_confirm = (Button) finder.find(R.id.btn_comfirm);
		btn_confirm.setEnabled(false);
		// The old-password row is made visible only for the change path; otherwise it keeps the
		// visibility the layout gives it.
		if(1==fromAccountSet){
			ll_oldPs.setVisibility(View.VISIBLE);
		}
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ps = et_ps.getText().toString();
				rePs = et_re_ps.getText().toString();
				
				String zhongwen="([\u4e00-\u9fa5]+)";
				Pattern pattern=Pattern.compile(zhongwen);
				Matcher matcher=pattern.matcher(ps);
				
				// Checks run in order and stop at the first failure. A five-character entry gets
				// the length message even if it contains Chinese. Six Chinese characters pass the
				// length check but fail the regex, which matches any run in the basic CJK range.
				if (ps.length() < 6) {
					UIHelper.ToastMessage(ReEditPsActivity.this,
							"密码为6-16个字母或者数字");
				} else if (matcher.find()) {
					UIHelper.ToastMessage(ReEditPsActivity.this,
							"不能有中文");
				}else if (!ps.equals(rePs)||"".equals(ps)) {
					UIHelper.ToastMessage(ReEditPsActivity.this,
							"两次输入的密码不一致，请重新输入！");
				} else { 
					if (fromAccountSet==1) {
						password = preferences.getString("password","");
						oldPs = old_ps.getText().toString();
						// The old password is compared locally with the stored value, so no
						// request is made when they differ.
						if (!password.equals(oldPs)) {
							UIHelper.ToastMessage(ReEditPsActivity.this,
									"原始密码不正确");
						}else{
							postPs();
							
						}
					} else {
						resetPs(); // 请求重置密码
					}
				}
			}
		});

	}
	
	private void postPs() {
		this.showDialog();
		// The network call runs off the main thread. The result reaches handler with what 0, while
		// an AppException goes through sendErrorMsg instead.
		new Thread() {
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext) getApplication();
				DtoResult result = null;
				try {
					result = ac.postPs(oldPs, ps);
					msg = handler.obtainMessage(0);
					msg.obj = result;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes below 20000 count as success. For example, 10000 saves ps and closes the page,
			// while 20001 shows the server's result text and leaves the page open.
			case 0:// 修改密码结果
				DtoResult result = (DtoResult) msg.obj;
				if(Integer.valueOf(result.getCode())<20000){
					preferences.edit().putString("password", ps).commit();
					finish();
					UIHelper.ToastMessage(getApplication(), "修改密码成功！");
				}else{
					UIHelper.ToastMessage(getApplication(),
							result.getResult().toString());
				}
				break;
			case 1:// 重新设置密码结果集
				
				DtoResult _dtr = (DtoResult) msg.obj;
				if(Integer.valueOf(_dtr.getCode())<20000){
					// The result object is turned back into JSON text and parsed as DtoUser. If
					// parsing fails, user stays null, so nothing is saved and the page stays open.
					String userStr = JSON.toJSONString(_dtr.getResult());
					DtoUser user = null;
					try {
						user = JsonUtils.fromJsonObj(userStr, DtoUser.class);
					} catch (AppException e) {
						e.xml(e);
						sendErrorMsg(this, e);
					}
					
					if (user != null) {
						preferences
								.edit()
								.putLong("userid",
										user.getUserid())
								.putString("username", phone)
								.putString("password", ps)
								.putString("imei",imei).commit();
						finish();
						UIHelper.ToastMessage(getApplication(), "重置密码成功！");

					}
				}else{
					UIHelper.ToastMessage(getApplication(),
							_dtr.getResult().toString());
				}
				break;
			default:
				break;
			}
			// Every message closes the progress dialog and is then passed to handleErrorMsg.
			dismissDialog();
			handleErrorMsg(msg);
		};
	};

	// 请求重置密码
	private void resetPs() {
		this.showDialog();
		new Thread() {
			public void run() {
				Message msg = null;
				AppContext ac = (AppContext) getApplication();
				DtoResult result = null;
				try {
					result = ac.resetPs(qcode, phone, ps, imei, tenantcode);
					msg = handler.obtainMessage(1);
					msg.obj = result;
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

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit of any of the three fields. The button is enabled only when every
		// field in use has six or more characters, so a length of 5 counts as too short. The
		// old-password field counts only on the change path.
		boolean sign = true;
		if (1 == fromAccountSet) {
			if (StringUtils.isEmpty(old_ps.getText().toString())
					|| StringUtils.isEmpty(et_ps.getText().toString())
					|| StringUtils.isEmpty(et_re_ps.getText().toString())
					|| old_ps.getText().toString().length() <= 5
					|| et_ps.getText().toString().length() <= 5
					|| et_re_ps.getText().toString().length() <= 5) {
				sign = false;
			}
		}else {
			if (StringUtils.isEmpty(et_ps.getText().toString()) || StringUtils.isEmpty(et_re_ps.getText().toString())
					|| et_ps.getText().toString().length() <= 5 || et_re_ps.getText().toString().length() <= 5) {
				sign = false;
			}
		}
		if(sign){
			btn_confirm.setEnabled(true);
		}else {
			btn_confirm.setEnabled(false);
		}
	}

}
