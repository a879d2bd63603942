/*
 * Shows the user's account balance and links to recharge, the ledger screen and the Alipay binding
 * screen. The balance is fetched by AppContext.retrieveRByUserid on a worker thread and posted to
 * the main-thread handler, which formats it with a yuan suffix. The fetch runs on creation and
 * again when the recharge screen returns result code 12.
 */
package com.dd.dds.android.doctor.activity.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoAccountDetail;
import com.dd.dds.android.doctor.utils.Utility;

/**
 * 我的账户
 */
public class MyAccountActiy extends BaseActivity implements OnClickListener {
	private RelativeLayout rl_alipay, rl_cast, rl_recharge;
	private TextView tv_money;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				VoAccountDetail _va = (VoAccountDetail) msg.obj;
				if (_va != null) {
					tv_money.setText(Utility
							.handledouble(_va.getTotal().doubleValue()) + "元");
				}
			}
			handleErrorMsg(msg);
			dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("我的账户");
		getPageName("MyAccountActiy");
		hideRightBtn();
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_cast = (RelativeLayout) findViewById(R.id.rl_cast);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		rl_alipay.setOnClickListener(this);
		rl_cast.setOnClickListener(this);
		rl_recharge.setOnClickListener(this);
		
		retrieveRByUserid();
	}

	private void retrieveRByUserid() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					VoAccountDetail dr = ac.retrieveRByUserid();
					Message msg = handler.obtainMessage(0);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_recharge:
			Intent intentRecharge = new Intent(this,RechargeActiy.class);
			// Request code 11 is not checked in onActivityResult; only the result code decides
			// whether the balance is reloaded.
			startActivityForResult(intentRecharge, 11);
			break;
		case R.id.rl_cast:
			Intent intentCast = new Intent(this,MoneyDetailActiy.class);
			startActivity(intentCast);
			break;
		case R.id.rl_alipay:
			Intent intentAlipay = new Intent(this,AlipayBindingActiy.class);
			startActivity(intentAlipay);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 triggers a fresh balance fetch; any other code keeps the balance
		// already shown.
		if (resultCode == 12) {
			retrieveRByUserid();
		}
	}
}
