/*
 * Lets the signed-in doctor send a request, with a typed reason, to another doctor given by the
 * "doctor" and "userid" intent extras. onCreate shows the target's name, hospital, department and
 * avatar. The TextWatcher keeps the send button enabled only while the reason box has text. A
 * click copies the reason into a field and starts addAttention, which calls AppContext on a
 * background thread and posts the result or error to handler on the main thread. handler sets
 * result 10, toasts and finishes on success.
 */
package com.dd.dds.android.doctor.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoDoctor;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddDoctorActivity extends BaseActivity implements TextWatcher {
	private ImageView iv_avatar;
	private TextView tv_name;

	private TextView tv_jianjie;
	private EditText et_reason;
	private Button btn_send;
	private VoDoctor doctor = null;
	private Long userid;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		AppContext.initParasm(this);

		setContentView(R.layout.add_doctor);
		getPageName("AddDoctorActivity");
		setHeaderTitle("申请医生");
		hideRightBtn();

		// Falls back to -1 when the caller supplies no "userid".
		userid = (long) getIntent().getLongExtra("userid", -1);
		doctor = (VoDoctor) getIntent().getSerializableExtra("doctor");

		initViews();
		// "doctor" must be supplied, since its getters are called with no null check.
		tv_name.setText(doctor.getName());

		tv_jianjie.setText(doctor.getHospitalname() + " "
				+ doctor.getDepartmentname());
		// The avatar URL is the app's upload-file prefix followed by the doctor's portrait path.
		ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()
				+ doctor.getPortrait(), iv_avatar, ImageLoadOptions.getOptions());
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = finder.find(R.id.iv_avatar);
		tv_name = finder.find(R.id.tv_name);

		tv_jianjie = finder.find(R.id.tv_jianjie);
		et_reason = finder.find(R.id.et_reason);
		et_reason.addTextChangedListener(this);
		btn_send = finder.find(R.id.btn_send);
		// Disabled at start so an empty reason cannot be sent until afterTextChanged sees text.
		btn_send.setEnabled(false);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reason is read here on the UI thread; the worker thread in addAttention only
				// reads the field.
				reason = et_reason.getText().toString();
				addAttention();
			}
		});
	}

	private void addAttention() {
		showDialog();

		// The network call runs off the main thread; its result reaches the UI only through
		// handler messages.
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.addAttention(reason, userid);
					Message msg = handler.obtainMessage(0);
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

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Checks the whole box after every edit, so deleting back to empty disables the button
		// again.
		if (!StringUtils.isEmpty(et_reason.getText().toString())) {
			btn_send.setEnabled(true);

		} else {
			btn_send.setEnabled(false);
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult result_ = (DtoResult) msg.obj;
				// Only code "010022" counts as success and sets result code 10 for the caller; any
				// other code still finishes the screen, with no toast and no result set.
				if (result_.getCode().equals("010022")) {
					setResult(10);
					UIHelper.ToastMessage(AddDoctorActivity.this, "提交申请发送成功！");

				}
				finish();
				break;
			default:
				break;
			}
			// Runs for every message, so the dialog from addAttention is closed for both results
			// and errors; handleErrorMsg then gets the same message.
			dismissDialog();
			handleErrorMsg(msg);
			return;
		}
	};

}
