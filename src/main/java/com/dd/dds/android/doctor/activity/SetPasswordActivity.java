/*
 * Checks a new password, creates the account on a worker thread and handles the reply on the UI
 * thread. The text watcher enables the confirm button and the click handler validates the input.
 * register then posts message 0, or an error, to handler. On success the user id, phone and
 * password are saved to the user_info preferences, and only then are all tracked activities
 * finished and the login screen started.
 */
package com.dd.dds.android.doctor.activity;

import android.content.Context;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.regex.Pattern;

/**
 * 注册第二步：设置密码并创建账号（由 RegisterActivity 在验证码通过后打开，
 * 传入 phone、invitecode、tenantcode）。注册成功后回到登录页，手机号和密码已填好。
 */
public class SetPasswordActivity extends BaseActivity implements TextWatcher {

	/**
	 * The intent extras read in onCreate replace these empty defaults; an extra missing from the
	 * intent becomes null.
	 */
	private String phone = "", //注册手机号
			invitecode = "", //邀请码
			tenantcode = "", //租户编码
			ps = "", rePs = "",
			imei = "",
			os = "1";//手机系统，1 为 Android（同注册页的 mobiletype）

	private EditText et_ps;// 密码输入框
	private EditText et_re_ps;// 重复密码输入框
	private Button btn_confirm;// 确定按钮
	SharedPreferences preferences;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 注册结果
				DtoResult result = (DtoResult) msg.obj;
				// A result code below 20000 counts as success. For example, 10000 goes on to save
				// the user, while 20001 shows the server's result text as a toast.
				if (result != null && Integer.valueOf(result.getCode()) < 20000) {
					// The result object is serialised back to JSON and parsed as DtoUser. If
					// parsing fails, user stays null, so nothing is saved and the error goes to
					// sendErrorMsg.
					String userStr = JSON.toJSONString(result.getResult());
					DtoUser user = null;
					try {
						user = JsonUtils.fromJsonObj(userStr, DtoUser.class);
					} catch (AppException e) {
						AppException.xml(e);
						sendErrorMsg(handler, e);
					}
					if (user != null) {
						SharedPreferences.Editor editor = preferences.edit();
						// The user id is stored only when the reply carries one; the phone number
						// is also saved as the username.
						if (user.getUserid() != null) {
							editor.putLong("userid", user.getUserid());
						}
						editor.putString("username", phone)
								.putString("password", ps)
								.putString("userphone", phone)
								.putString("imei", imei).commit();
						UIHelper.ToastMessage(getApplication(), "注册成功，请登录");
						toLoginActivity();
					}
				} else if (result != null) {
					UIHelper.ToastMessage(SetPasswordActivity.this, result.getResult().toString());
				}
				break;
			default:
				break;
			}
			// Runs after every message this handler receives, closing the progress dialog that
			// register opened.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputpsw);
		getPageName("SetPasswordActivity");
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("设置密码");
		hideRightBtn();
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		phone = getIntent().getStringExtra("phone");
		invitecode = getIntent().getStringExtra("invitecode");
		tenantcode = getIntent().getStringExtra("tenantcode");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();

		ViewFinder finder = new ViewFinder(this);
		et_ps = (EditText) finder.find(R.id.et_ps);
		et_re_ps = (EditText) finder.find(R.id.et_reps);
		btn_confirm = (Button) finder.find(R.id.btn_comfirm);
		et_ps.addTextChangedListener(this);
		et_re_ps.addTextChangedListener(this);
		btn_confirm.setEnabled(false);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ps = et_ps.getText().toString();
				rePs = et_re_ps.getText().toString();
				// The checks run in order: at least 6 characters, no CJK ideographs (U+4E00 to
				// U+9FA5), then equality of the two fields. Only the first failing check is
				// reported.
				if (ps.length() < 6) {
					UIHelper.ToastMessage(SetPasswordActivity.this, "密码为6-16个字母或者数字");
				} else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(ps).find()) {
					UIHelper.ToastMessage(SetPasswordActivity.this, "不能有中文");
				} else if (!ps.equals(rePs)) {
					UIHelper.ToastMessage(SetPasswordActivity.this, "两次输入的密码不一致，请重新输入！");
				} else {
					register();
				}
			}
		});
	}

	// 创建账号
	private void register() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// The request runs off the UI thread. Its result, which may be null, travels
					// to handler as msg.obj.
					DtoResult result = ac.register(phone, ps, imei, invitecode, os, tenantcode);
					Message msg = handler.obtainMessage(0);
					msg.obj = result;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	// 回到登录页（登录页从 user_info 读出刚保存的手机号和密码）
	private void toLoginActivity() {
		Intent intent = new Intent(getApplication(), LoginActivity.class);
		startActivity(intent);
		// Login is started before everything is finished, so a screen stays visible. The new
		// LoginActivity is not in the stack yet, so it survives finishAllActivity.
		AppManager.getAppManager().finishAllActivity();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// 两个输入框都有 6 位以上时才能点确定
	@Override
	public void afterTextChanged(Editable s) {
		// Enables confirm only when both fields hold 6 or more characters; lengths of 6 and 5 keep
		// it disabled. The click handler still checks the content and that the two fields match.
		if (StringUtils.isEmpty(et_ps.getText().toString()) || StringUtils.isEmpty(et_re_ps.getText().toString())
				|| et_ps.getText().toString().length() <= 5 || et_re_ps.getText().toString().length() <= 5) {
			btn_confirm.setEnabled(false);
		} else {
			btn_confirm.setEnabled(true);
		}
	}
}
