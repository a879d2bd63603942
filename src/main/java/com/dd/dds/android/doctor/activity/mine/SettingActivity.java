/*
 * Settings menu that opens the sub-screens and signs the user out. onCreate reads userid and
 * mainuserid from the user_info preferences, and a positive mainuserid disables the account and
 * message rows. Exit asks for confirmation; logout then calls the server on a worker thread and
 * posts the DtoResult to the handler as what 0. The handler either tears the session down and
 * returns to LoginActivity, or, when the reply carries a user, rewrites the stored user fields and
 * opens MainActivity. A failed logout call clears local state and exits the app without going
 * through the handler.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.PushService;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.LoginActivity;
import com.dd.dds.android.doctor.activity.MainActivity;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.DtoUser;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.view.ViewFinder;

@SuppressLint("ShowToast")
public class SettingActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rl_record_set, rl_account_set, rl_msg_set, rl_about;
	private Button bt_exit;
	private SharedPreferences preferences;
	private long userid;
	private Long mainuserid;
	private String imei;
	CallBackFlag backFlag = new CallBackFlag();
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		getPageName("SettingActivity");
		hideRightBtn();

		preferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		userid = preferences.getLong("userid", -1);
		// Defaults to 0 when the key is absent, which initViews treats as having no main user.
		mainuserid = preferences.getLong("mainuserid", 0);
		imei = preferences.getString("imei", "");
		setHeaderTitle("设置");
		AppManager.getAppManager().addActivity(SettingActivity.this);
		initViews();
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);

		rl_record_set = finder.find(R.id.rl_record_set);
		rl_record_set.setOnClickListener(this);
		rl_account_set = finder.find(R.id.rl_account_set);
		rl_account_set.setOnClickListener(this);
		rl_msg_set = finder.find(R.id.rl_msg_set);
		rl_msg_set.setOnClickListener(this);
		rl_about = finder.find(R.id.rl_about);
		rl_about.setOnClickListener(this);
		bt_exit = finder.find(R.id.bt_exit);
		bt_exit.setOnClickListener(this);
		// Only a strictly positive id disables the rows, so the 0 default leaves them enabled.
		if (mainuserid > 0) {
			rl_account_set.setEnabled(false);
			rl_msg_set.setEnabled(false);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_set:
			Intent record_set = new Intent(SettingActivity.this,
					RecordSetActivity.class);
			startActivity(record_set);
			break;

		case R.id.rl_account_set:
			Intent account_set = new Intent(SettingActivity.this,
					AccountSetActivity.class);
			startActivity(account_set);
			break;

		case R.id.rl_msg_set:
			Intent msg_set = new Intent(SettingActivity.this,
					MsgSetActivity.class);
			startActivity(msg_set);
			break;

		case R.id.rl_about:
			Intent about = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(about);
			break;

		case R.id.bt_exit:
			// logout runs only from the dialog's positive button; the negative button just
			// dismisses the dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(
					SettingActivity.this);
			builder.setMessage("确定退出？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							logout();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			

			break;

		default:
			break;
		}
	}

	private void logout() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.logout();
					Message msg = handler.obtainMessage(0);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					JPushInterface.stopPush(getApplicationContext());
					closeChat();
					preferences.edit().putLong("userid", 0).commit();
					AppManager.getAppManager().AppExit(SettingActivity.this);

				}
			}
		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult _DtoResult = (DtoResult) msg.obj;
				// The sign-out path needs both a null result and code "000000"; any other reply
				// goes to the else branch.
				if (_DtoResult.getResult() == null
						&& _DtoResult.getCode().equals("000000")) {

					JPushInterface.stopPush(getApplicationContext());
					closeChat();
					// Writing 0 instead of removing the key means later reads get 0, not the -1
					// default used in onCreate.
					preferences.edit().putLong("userid", 0).commit();
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					intent.putExtra("FromSettingActivity", 1);
					startActivity(intent);

					// The login screen is started first, then every activity tracked by AppManager
					// is finished; this activity was added to it in onCreate.
					AppManager.getAppManager().finishAllActivity();
				} else {
					// The code must be numeric text because Integer.valueOf parses it. For
					// example, code "000000" with a non-null result parses to 0, which is below
					// 20000, so that reply is treated as a user record.
					if (_DtoResult.getResult() != null
							&& Integer.valueOf(
									_DtoResult.getCode().toString()).intValue() < 20000) {
						DtoUser user = null;
						// Converts the untyped result to fastjson text and parses that text into a
						// DtoUser.
						String userStr = JSON.toJSONString(_DtoResult
								.getResult());
						try {
							user = JsonUtils.fromJsonObj(userStr,
									DtoUser.class);
						} catch (AppException e1) {
							AppException.xml(e1);
							sendErrorMsg(handler, e1);
						}
						// If parsing failed, user stays null, so nothing is stored and no screen
						// opens.
						if (user != null) {
							// A null portrait, main user or name is stored as "" or 0, and the
							// account name is saved under both accountname and username.
							preferences
									.edit()
									.putLong("userid", user.getUserid())
									.putString(
											"useravatar",
											user.getPortrait() == null ? ""
													: user.getPortrait())
									.putLong(
											"mainuserid",
											user.getMainuser() == null ? 0
													: user.getMainuser())
									.putString("userphone", user.getMobile())
									.putString("accountname",
											user.getAccountname())
									.putString("username",
											user.getAccountname())
									.putString("password", user.getPassword())
									.putString("name",
											user.getName() == null ? ""
													: user.getName()).commit();

							// Unlike the sign-out path, no activities are finished before
							// MainActivity starts.
							Intent intent = new Intent(getApplication(),
									MainActivity.class);

							startActivity(intent);
						}

					}
				}
				break;
			default:
				break;
			}
			// Runs for every message after the switch.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	/**
	 * Unsubscribes the push channel named "p1_" plus the userid read in onCreate, then closes the
	 * chat connection with no callback; both logout paths call this before zeroing the stored
	 * userid.
	 */
	@SuppressWarnings("deprecation")
	private void closeChat() {
		// 接收消息退订&取消
		PushService.unsubscribe(SettingActivity.this, "p1_" + userid);
		// 聊天系统关闭连接
		ChatManager.getInstance().closeWithCallback(null);
	}

}
