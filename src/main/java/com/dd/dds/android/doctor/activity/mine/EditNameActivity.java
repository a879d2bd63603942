/*
 * Edits one text value and returns it to the screen that opened it. The int extra "type" (0 to 9)
 * selects the title, hint, length filter and prefill in onCreate, and selects the matching
 * validation in onRefresh. A valid value is returned in one of two ways: setResult with a
 * type-specific code and extra key, or, for types 1 to 3, an EditNameToBasicInfo event posted on
 * ParkAppBus.main. Types 4 and 8 first check the value with the server on a worker thread and then
 * finish from the handler. The clear button shows while trimmed text is non-empty.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.find.EditNameToBasicInfo;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.utils.Verification;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNameActivity extends BaseActivity {
	private EditText et_name;
	private ImageButton mClear;
	private TextView tv_hosptro;
	/**
	 * Mode read from the intent; a missing extra gives -1, which matches no branch in onCreate or
	 * onRefresh, so nothing is validated or returned.
	 */
	private int type;
	/**
	 * Trimmed text, captured on every non-empty change.
	 */
	private String userName = "";
	/**
	 * Only read for type 3, where it is copied into the posted event.
	 */
	private long cityid;// 城市id

	private String nameValue = "";
	/**
	 * One event object, reused for types 1 to 3. Its type field marks the source: hospital posts
	 * 1, department posts 2, doctor name posts 3.
	 */
	EditNameToBasicInfo toBasicInfo = new EditNameToBasicInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);
		this.setRightBtnText("保存");

		type = this.getIntent().getIntExtra("type", -1);
		ViewFinder vf = new ViewFinder(this);
		et_name = (EditText) vf.find(R.id.userName);
		mClear = (ImageButton) vf.find(R.id.clearName);
		tv_hosptro = (TextView) vf.find(R.id.tv_hosptro);
		// A null extra becomes "" so that the equals checks below cannot throw.
		nameValue = this.getIntent().getStringExtra("namevalue") == null ? ""
				: this.getIntent().getStringExtra("namevalue");
		et_name.setText(nameValue);
		// Character set handed to DigitsKeyListener for type 4; any key outside it is ignored.
		final String number = getResources().getString(R.string.nochinses);
		if (type == 0) {
			this.setHeaderTitle("姓名");
			et_name.setHint("姓名");
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) }); // 能输入12个字符
			super.getPageName("EditNameActivity");
		} else if (type == 1) {
			this.setHeaderTitle("填写科室");
			et_name.setHint("请输入您的科室名称");
			tv_hosptro.setVisibility(View.VISIBLE);
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) }); // 能输入256个字符
			super.getPageName("EditKeShiNameActivity");
		} else if (type == 2) {
			this.setHeaderTitle("输入医生姓名");
			et_name.setHint("输入医生姓名");
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) }); // 能输入32个字符
			super.getPageName("EditDoctoNameActivity");
		} else if (type == 3) {
			this.setHeaderTitle("填写医院");
			et_name.setHint("请输入您的医院名称");
			tv_hosptro.setVisibility(View.VISIBLE);
			cityid = this.getIntent().getLongExtra("cityid", -1);
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });//256
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
			super.getPageName("EditHospActivity");
		} else if (type == 4) {// 用户名
			this.setHeaderTitle("用户名");
			et_name.setHint("用户名");
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) }); // 能输入20个字符
			// Combined with the 20-character filter, typing is limited to the resource's
			// characters as well as to the length.
			et_name.setKeyListener(DigitsKeyListener.getInstance(number));
			super.getPageName("EditUserNameActivity");
		} else if (type == 5) {// 完善诊断
			this.setHeaderTitle("完善诊断结果");
			et_name.setHint("点击完善诊断结果");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			String diagnose = this.getIntent().getStringExtra("diagnose");
			if (diagnose != null && !diagnose.equals("") && diagnose != "") {
				et_name.setText(diagnose);
				et_name.setSelection(diagnose.length());
			}
		} else if (type == 6) {// 完善身份证号
			this.setHeaderTitle("完善身份证号");
			et_name.setHint("填写身份证号");
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
		} else if (type == 7) {// 完善邮箱信息
			this.setHeaderTitle("完善邮箱信息");
			et_name.setHint("填写邮箱号");
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
		} else if (type == 8) {// 邀请码
			this.setHeaderTitle("邀请码");
			et_name.setHint("填写邀请码（医生的医点码）");
			// Numeric keyboard and a 6-character cap; onRefresh then demands exactly 6 characters.
			et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		} else if (type == 9) {// 紧急联系电话
			this.setHeaderTitle("紧急联系电话");
			et_name.setHint("紧急联系电话");
			if (!nameValue.equals("") && nameValue != "") {
				et_name.setText(nameValue);
				et_name.setSelection(nameValue.length());
			}
		}
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed length decides visibility, so a field holding only spaces keeps the
				// clear button hidden.
				int Length = et_name.getText().toString().trim().length();
				if (Length > 0) {
					mClear.setVisibility(View.VISIBLE);
					userName = et_name.getText().toString().trim();
					// Moves the cursor to the trimmed length, for example to 2 for "ab ".
					et_name.setSelection(userName.length());
					// Every change posts its own hide 5000 ms later. The button can therefore
					// vanish 5 seconds after the earliest queued change, even while typing
					// continues.
					mClear.postDelayed(new Runnable() {
						@Override
						public void run() {
							mClear.setVisibility(View.INVISIBLE);
						}
					}, 5000);
				} else {
					mClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting "" fires onTextChanged with length 0, which hides the button.
				et_name.setText("");
			}
		});
	}

	/**
	 * Validates by type. On success it finishes with a result code or a bus event; on failure it
	 * shows a toast and stays open. For types 4 and 8 the final result comes later, from the
	 * handler.
	 */
	@Override
	public void onRefresh(View view) {
		String content = et_name.getText().toString();
		// Accepts only ASCII letters and the CJK range, at least one character: "张三" and "Tom"
		// match, "Tom1" and "张 三" do not. The matcher is built once and used by types 0 and 2.
		String regex = "^[a-zA-Z\u4e00-\u9fa5]+$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(content);
		Intent intent = new Intent();
		
		if (type == 0) {
			// Untrimmed length must be between 2 and 12; the input filter already stops anything
			// above 12.
			if (et_name.getText().toString().length() < 2|| et_name.getText().toString().length() > 12) {
				UIHelper.ToastMessage(this, "姓名长度在2-12之间");
			} else {
				if (!mat.matches()) {
					UIHelper.ToastMessage(this, "只能输入中英文");
				} else {
					intent.putExtra("name", et_name.getText().toString());
					this.setResult(16, intent);
					finish();
				}
			}
		} else if (type == 1) {
			// Either all CJK or all ASCII letters and digits, with no mixing: "内科" and "ENT2"
			// pass, "内科A" fails.
			String regex2 = "^([一-龥]+|[a-zA-Z0-9]+)$";
			boolean b2 = et_name.getText().toString().matches(regex2);
			if (b2) {
				intent.putExtra("keshiname", et_name.getText().toString());
				// -1 is sent as the id alongside the typed department name.
				intent.putExtra("ksId", -1);
				this.setResult(10, intent);
				toBasicInfo.setType(2);
				toBasicInfo.setValue(et_name.getText().toString());
				ParkAppBus.main.post(toBasicInfo);
				finish();
			} else {
				UIHelper.ToastMessage(this, "科室名称不能输入符号");
			}
		} else if (type == 2) {
			if (!mat.matches()) {
				UIHelper.ToastMessage(this, "只能输入中英文");
			} else {
				intent.putExtra("doctorname", et_name.getText().toString());
				this.setResult(11, intent);
				toBasicInfo.setType(3);
				toBasicInfo.setValue(et_name.getText().toString());

				ParkAppBus.main.post(toBasicInfo);
				finish();
			}
		} else if (type == 3) {
			// Type 3 sets no result; the value reaches its receiver only through the bus event,
			// which carries cityid.
			String regex2 = "^([一-龥]+|[a-zA-Z0-9]+)$";
			boolean b2 = et_name.getText().toString().matches(regex2);
			if (b2) {
				toBasicInfo.setType(1);
				toBasicInfo.setId(cityid);
				toBasicInfo.setValue(et_name.getText().toString());
				ParkAppBus.main.post(toBasicInfo);
				finish();
			} else {
				UIHelper.ToastMessage(this, "医院名称不能输入符号");
			}
		}else if(type == 4) {//用户名修改
			// Checks length 6 to 20 and letters and digits locally before the server check in
			// yzYhm.
			if (et_name.getText().toString().length() < 6|| et_name.getText().toString().length() > 20) {
				UIHelper.ToastMessage(this, "用户名长度在6-20位");
			} else {
				String regex3 = "^[a-zA-Z0-9]+$";
				boolean b3 = et_name.getText().toString().matches(regex3);
				if(!b3) {
					UIHelper.ToastMessage(this, "只能输入英文和数字");
				}else {
					yzYhm();
				}
			}
		} else if (type == 5) {// 完善诊断
			String diagnose = et_name.getText().toString();
			Intent zhenduan = new Intent();
			zhenduan.putExtra("diagnose", diagnose);
			// Returns any text, even an empty one, with code 10, the same code type 1 uses.
			setResult(10, zhenduan);
			finish();
		} else if (type == 6) {//完善身份证号
			if (Verification.checkIdCard(et_name.getText().toString())) {
				Intent idCard = new Intent().putExtra("idcard", et_name.getText().toString());
				setResult(19, idCard);
				finish();
			} else {
				UIHelper.ToastMessage(this, "您填写的身份证号码有误，请重新输入!");
			}
		} else if (type == 7) {//完善邮箱信息
			if (Verification.checkEmail(et_name.getText().toString())) {
				Intent email = new Intent().putExtra("email", et_name.getText().toString());
				setResult(20, email);
				finish();
			} else {
				UIHelper.ToastMessage(this, "邮箱格式不正确!");
			}
		} else if (type == 8) {
			// Checks length only; digits are enforced by the input type set in onCreate.
			if (et_name.getText().toString().length() == 6) {
				yzYqm();
			} else {
				UIHelper.ToastMessage(this, "邀请码为6位数字");
			}
		} else if (type == 9) {//紧急联系电话
			// The empty check comes first so that blank input gets its own message rather than the
			// format error.
			if(!et_name.getText().toString().equals("")) {
				if (Verification.checkMoblieOrTele(et_name.getText().toString())) {
					Intent contact = new Intent().putExtra("contact", et_name.getText().toString());
					setResult(9, contact);
					finish();
				} else {
					UIHelper.ToastMessage(this, "请填写正确的紧急联系电话或手机号");
				}
			}else {
				UIHelper.ToastMessage(this, "紧急联系电话不能为空");
			}
		}
	}

	/**
	 * 验证邀请码
	 */
	private void yzYqm() {
		// The dialog shown here is dismissed in handleMessage once the what=2 result or an error
		// arrives.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.yzYqm(et_name.getText().toString());
					Message message = handler.obtainMessage(2);
					message.obj = dResult;
					message.sendToTarget();
				} catch (AppException e) {
					// The error goes to the same handler, and handleErrorMsg deals with it there.
					sendErrorMsg(handler, e);
				}
			}
		}.start();

	}

	/**
	 * Created on the main thread, so worker results are handled on the UI thread: what 1 is the
	 * username check, what 2 is the invitation code check.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DtoResult dto = null;
			switch (msg.what) {
			case 1:// 用户名
				dto = (DtoResult) msg.obj;
				// Success is a code below 20000. Username returns code 15 with "accountname";
				// otherwise the server's result text is toasted.
				if (Integer.valueOf(dto.getCode()) < 20000) {
					Intent intent = new Intent();
					intent.putExtra("accountname", et_name.getText().toString());
					setResult(15, intent);
					finish();
				} else {
					UIHelper.ToastMessage(getApplicationContext(), dto
							.getResult().toString());
				}
				break;
			case 2:
				dto = (DtoResult) msg.obj;
				// The test is inverted compared with case 1: exactly 20000 counts as success here,
				// returning "yqm" with code 21.
				if (Integer.valueOf(dto.getCode()) > 20000) {
					UIHelper.ToastMessage(EditNameActivity.this, dto
							.getResult().toString());
				} else {
					Intent intent = new Intent();
					intent.putExtra("yqm", et_name.getText().toString());
					setResult(21, intent);
					finish();
				}
				break;
			}
			// Runs for every message, including error messages and what=1, for which no dialog was
			// shown.
			dismissDialog();
			EditNameActivity.this.handleErrorMsg(msg);
		}
	};

	/**
	 * 验证用户名
	 */
	private void yzYhm() {
		// Unlike yzYqm, this shows no progress dialog before starting the request.
		new Thread() {
			public void run() {
				try {
					AppContext ac = (AppContext) getApplication();
					DtoResult dr = ac.yzYhm(et_name.getText().toString());
					Message message = handler.obtainMessage(1);
					message.obj = dr;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();

	}
}
