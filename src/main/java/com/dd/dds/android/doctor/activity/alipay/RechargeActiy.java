/*
 * Checks the typed or preset amount and pays it through Alipay, then asks the backend to record
 * the recharge and raise the balance. The confirm button calls pay(), which fixes orderNo and
 * starts a thread whose payment result comes back as handler message 0. A success starts a second
 * thread whose backend answer comes back as message 1. The orderNo and inputMoney fields carry the
 * same order from the payment to the backend call.
 */
package com.dd.dds.android.doctor.activity.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;

import java.util.Map;

/**
 * 账户充值：选择或输入金额，经支付宝付款；付款成功后生成充值项目并增加余额，
 * 以结果码 12 返回（我的账户、付款页据此重新读取余额）。付款未成功时余额不变。
 */
public class RechargeActiy extends BaseActivity implements OnClickListener {

	/** 付款成功时传给服务器的同步支付结果 */
	private static final short RECHARGE_PAID = 1;

	private EditText et_money;// 充值金额
	private TextView tips;// 充值结果提示
	private Button btn_comfirm;// 充值按钮
	private String inputMoney = "";
	private String orderNo = "";
	private long userid;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 支付宝付款结果
				@SuppressWarnings("unchecked")
				Map<String, String> payResult = (Map<String, String>) msg.obj;
				// Only resultStatus "9000" counts as paid; a null map or any other status keeps
				// the balance unchanged.
				if (payResult != null && "9000".equals(payResult.get("resultStatus"))) {
					createRechargeItemAndAddRemaindsum();
					// Returning here skips the dismissDialog below, so the progress dialog stays
					// up until the backend's answer arrives as message 1.
					return;
				}
				tips.setText("支付未完成，余额未变");
				UIHelper.ToastMessage(RechargeActiy.this, "支付未完成，余额未变");
				break;
			case 1:// 充值结果
				DtoResult dr = (DtoResult) msg.obj;
				// Codes are numeric strings: "000000" parses to 0 and succeeds, while "020044"
				// parses to 20044 and shows the server's text instead.
				if (dr != null && Integer.valueOf(dr.getCode()) < 20000) {
					UIHelper.ToastMessage(getApplication(), "充值成功");
					setResult(12);
					finish();
				} else if (dr != null) {
					tips.setText(dr.getResult().toString());
					UIHelper.ToastMessage(RechargeActiy.this, dr.getResult().toString());
				}
				break;
			default:
				break;
			}
			// Every message that reaches this point, errors included, ends the progress dialog.
			handleErrorMsg(msg);
			dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("充值");
		getPageName("RechargeActiy");
		hideRightBtn();
		SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// With no stored user, 0 is used and ends up in the order number.
		userid = preferences.getLong("userid", 0l);
		et_money = (EditText) findViewById(R.id.et_money);
		tips = (TextView) findViewById(R.id.tips);
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		// 预设金额按钮：tag 为金额，点击后填入金额框
		findViewById(R.id.btn_money10).setOnClickListener(this);
		findViewById(R.id.btn_money20).setOnClickListener(this);
		findViewById(R.id.btn_money50).setOnClickListener(this);
		findViewById(R.id.btn_money100).setOnClickListener(this);
		btn_comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney = et_money.getText().toString().trim();
				// Allows at most two decimals: "12.5" passes, "12.345" fails, and "0" or "0.00"
				// fail the positive check.
				if (!inputMoney.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(inputMoney) <= 0) {
					UIHelper.ToastMessage(RechargeActiy.this, "请输入正确的充值金额");
				} else {
					tips.setText("");
					pay();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each preset button's tag holds its amount as text, so a tap only fills the field and
		// still needs confirming.
		et_money.setText((String) v.getTag());
	}

	// 支付宝付款（须在子线程调用）
	private void pay() {
		showDialog();
		// The millisecond clock followed by the user id, for example 1234567 and 42 giving
		// "123456742".
		orderNo = System.currentTimeMillis() + "" + userid;
		final String orderInfo = "out_trade_no=" + orderNo + "&total_fee=" + inputMoney + "&subject=账户充值";
		// payV2 blocks until the Alipay screen finishes, so it runs off the main thread and posts
		// its result map back.
		new Thread() {
			public void run() {
				PayTask payTask = new PayTask(RechargeActiy.this);
				Map<String, String> result = payTask.payV2(orderInfo, true);
				Message msg = handler.obtainMessage(0);
				msg.obj = result;
				msg.sendToTarget();
			}
		}.start();
	}

	// 生成充值项目并增加余额
	private void createRechargeItemAndAddRemaindsum() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Passes the orderNo and inputMoney that pay() used, with RECHARGE_PAID as the
					// payment result.
					DtoResult dr = ac.createRechargeItemAndAddRemaindsum(orderNo, inputMoney, RECHARGE_PAID);
					Message msg = handler.obtainMessage(1);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
}
