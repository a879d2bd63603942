/*
 * Reads an account from the text field, requests Alipay authorization on a worker thread and shows
 * the outcome in a text view and a toast. bind opens a progress dialog and posts the SDK's result
 * map to handler as message 0. handler runs on the UI thread, shows the result and closes the
 * dialog.
 */
package com.dd.dds.android.doctor.activity.alipay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;

import java.util.Map;

/**
 * 绑定支付宝账户：输入账号，经支付宝授权绑定，显示绑定结果。
 */
public class AlipayBindingActiy extends BaseActivity {

	private EditText et_zfb;// 支付宝账号
	private TextView tips;// 绑定结果提示
	private Button btn_comfirm;// 绑定按钮
	private String account = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 支付宝授权结果
				@SuppressWarnings("unchecked")
				Map<String, String> authResult = (Map<String, String>) msg.obj;
				String text;
				// Only a resultStatus of "9000" is shown as success. Any other status, or a null
				// map, shows failure followed by the map's memo text, which is empty when the map
				// is null.
				if (authResult != null && "9000".equals(authResult.get("resultStatus"))) {
					text = "绑定成功";
				} else {
					text = "绑定失败：" + (authResult == null ? "" : authResult.get("memo"));
				}
				tips.setText(text);
				UIHelper.ToastMessage(AlipayBindingActiy.this, text);
				break;
			default:
				break;
			}
			dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_binding);
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("绑定支付宝");
		getPageName("AlipayBindingActiy");
		hideRightBtn();
		et_zfb = (EditText) findViewById(R.id.et_zfb);
		tips = (TextView) findViewById(R.id.tips);
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		btn_comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				account = et_zfb.getText().toString().trim();
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(AlipayBindingActiy.this, "请输入支付宝账号");
				} else {
					bind();
				}
			}
		});
	}

	// 支付宝授权（须在子线程调用）
	private void bind() {
		showDialog();
		new Thread() {
			public void run() {
				AuthTask authTask = new AuthTask(AlipayBindingActiy.this);
				// The account becomes the single account= parameter, so typing abc sends
				// account=abc. The call returns only when authorization finishes, which is why it
				// runs on this thread.
				Map<String, String> result = authTask.authV2("account=" + account, true);
				Message msg = handler.obtainMessage(0);
				msg.obj = result;
				msg.sendToTarget();
			}
		}.start();
	}
}
