/*
 * Profile screen. On creation it loads the current account's details on a background thread and
 * fills the name, account name and avatar through a main-thread handler. Taps on each row open
 * other screens. getClientMsg shows a progress dialog and then posts either message 0 carrying a
 * VoClientDetail, or the exception through sendErrorMsg. The handler closes the dialog for every
 * message it receives. When a child screen returns result code 12, the details are reloaded. The
 * avatar path is also saved in the "user_info" preferences under "useravatar".
 */
package com.dd.dds.android.doctor.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.AboutActivity;
import com.dd.dds.android.doctor.activity.mine.BasicMsgActivity;
import com.dd.dds.android.doctor.activity.mine.ConsultHistoryActivity;
import com.dd.dds.android.doctor.activity.mine.FeedBackActivity;
import com.dd.dds.android.doctor.activity.mine.SettingActivity;
import com.dd.dds.android.doctor.dto.VoClientDetail;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_mine,rl_reference_record,rl_collection,rl_opinion,rl_setting,rl_about,rl_addnotes;
	private ImageView iv_avatar;
	private TextView tv_name,tv_acountname;
	private String userId;
	private String accountname, name;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		getPageName("MineActivity");
		initDialog();
		AppManager.getAppManager().addActivity(this);
		AppContext.initParasm(MineActivity.this);
		preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		// When no id is stored, the default -1 becomes the string "-1".
		userId = preferences.getLong("userid", -1) + "";
		initViews();
		getClientMsg();
	}

	/** 获取个人信息 */
	private void getClientMsg() {
		// The dialog opened here is closed in handleMessage once the worker thread posts its
		// result or error.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// getIntro runs on this worker thread rather than the main thread; its result
					// is handed to the UI only through the handler.
					VoClientDetail doctorDetail = ac.getIntro();
					Message msg = handler.obtainMessage(0);
					msg.obj = doctorDetail;
					msg.sendToTarget();
				} catch (final AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** 初始化界面 */
	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = (ImageView) finder.find(R.id.iv_avatar);
		tv_name = (TextView) finder.find(R.id.tv_name);
		tv_acountname = (TextView) finder.find(R.id.tv_acountname);
		
		rl_mine = (RelativeLayout)finder.find(R.id.rl_mine);
		rl_mine.setOnClickListener(this);
		rl_addnotes = (RelativeLayout)finder.find(R.id.rl_addnotes);
		rl_addnotes.setOnClickListener(this);
		rl_reference_record = (RelativeLayout)finder.find(R.id.rl_consult_history);
		rl_reference_record.setOnClickListener(this);
		rl_collection = (RelativeLayout)finder.find(R.id.rl_collection);
		rl_collection.setOnClickListener(this);
		rl_opinion = (RelativeLayout)finder.find(R.id.rl_opinion);
		rl_opinion.setOnClickListener(this);
		rl_setting = (RelativeLayout)finder.find(R.id.rl_setting);
		rl_setting.setOnClickListener(this);
		rl_about = (RelativeLayout)finder.find(R.id.rl_about);
		rl_about.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				
				// Only message 0 fills the views. An empty or null name or account name leaves the
				// previous text in place.
				VoClientDetail _Detail = (VoClientDetail) msg.obj;
				if (_Detail != null) {
					if (_Detail.getName() != null && !"".equals(_Detail.getName())) {
						name = _Detail.getName();
						tv_name.setText(name);
					}
					if (_Detail.getAccountname() != null && !"".equals(_Detail.getAccountname())) {
						accountname =  _Detail.getAccountname();
						tv_acountname.setText("用户名:"+accountname);
					}
					if (_Detail.getPortrait() != null) {
						// The avatar URL is the upload base address followed by the portrait path.
						// The same path is saved with commit, which writes synchronously on the
						// main thread.
						ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()
								+ _Detail.getPortrait(), iv_avatar,ImageLoadOptions.getOptions());
						preferences.edit()
								.putString("useravatar",
										_Detail.getPortrait())
								.commit();
					}
				}
				break;
			}
			// Runs after the switch for every message, so the dialog closes on success as well as
			// after an error.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode, so any child that returns 12 triggers a
		// reload. Here only BasicMsgActivity is started for a result (request 11).
		switch (resultCode) {
		case 12:
			getClientMsg();
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mine:
			Intent intent = new Intent(MineActivity.this,
					BasicMsgActivity.class);
			// Passes type 0 to the details screen. The consult history and collection rows below
			// pass type 1 to their screens.
			intent.putExtra("type", 0);
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_addnotes:
			Intent addnotes = new Intent(MineActivity.this, ApplyFragActiy.class);
			startActivity(addnotes);
			break;
		case R.id.rl_consult_history:
			Intent consult = new Intent(MineActivity.this,ConsultHistoryActivity.class).putExtra("type", 1);//咨询历史
			startActivity(consult);
			break;
		case R.id.rl_collection:
			Intent collection = new Intent(MineActivity.this,DoctorClassActivity.class).putExtra("type", 1);
			startActivity(collection);
			break;
		case R.id.rl_opinion:
			Intent feedback = new Intent(MineActivity.this,FeedBackActivity.class);
			startActivity(feedback);
			break;
		case R.id.rl_setting:
			Intent setting = new Intent(MineActivity.this,SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.rl_about:
			Intent about = new Intent(MineActivity.this,AboutActivity.class);
			startActivity(about);
			break;
		}
	}

}
