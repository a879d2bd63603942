/*
 * Sends a free-text feedback message to the server. The save button is enabled only while the text
 * is non-empty, which afterTextChanged checks after each edit. A second watcher, EditTextListener,
 * updates the character counter. On click the text is stored in suggest, a worker thread calls
 * AppContext.saveSuggest, and the result arrives as a what=0 message whose code decides whether
 * the screen closes.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.utils.EditTextListener;

public class FeedBackActivity extends BaseActivity implements TextWatcher {
	private EditText et_feedback;
	private TextView tv_feedbacknum;
	private Button btn_save;
	private String suggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		AppContext.initParasm(this);
		setContentView(R.layout.feedback);
		super.getPageName("FeedBackActivity");
		setHeaderTitle("意见反馈");
		hideRightBtn();
		btn_save = (Button) findViewById(R.id.btn_save);
		// Starts disabled because the field is empty; afterTextChanged turns it on as soon as text
		// exists.
		btn_save.setEnabled(false);// 禁用
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback.addTextChangedListener(this);
		tv_feedbacknum = (TextView) findViewById(R.id.tv_feedbacknum);

		/** 意见反馈的字数限制 */
		et_feedback.addTextChangedListener(new EditTextListener(et_feedback,
				getApplicationContext(), tv_feedbacknum));
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured on the UI thread before the worker starts, so the thread sends this
				// snapshot.
				suggest = et_feedback.getText().toString();
				saveSuggest();
			}

			private void saveSuggest() {
				showDialog();
				new Thread() {
					public void run() {
						AppContext ac = getAppContext();
						try {
							DtoResult rs = ac.saveSuggest(suggest);
							Message message = handler.obtainMessage(0);
							message.obj = rs;
							message.sendToTarget();
						} catch (AppException e) {
							sendErrorMsg(handler, e);
						}
					}
				}.start();
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DtoResult rs = null;
			switch (msg.what) {
			case 0:
				rs = (DtoResult) msg.obj;
				if (rs != null) {
					// A code below 20000 finishes the screen, and the toast on the next line still
					// shows the server text. Higher codes only toast and leave the feedback in
					// place for another try.
					if (Integer.valueOf(rs.getCode()) < 20000)
						finish();
					UIHelper.ToastMessage(FeedBackActivity.this, rs.getResult().toString());
				} else {
					// A null result closes the screen without a toast.
					finish();
				}
				break;
			}
			dismissDialog();
			// Runs after every message, so errors sent through sendErrorMsg are also handled here.
			FeedBackActivity.this.handleErrorMsg(msg);
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!StringUtils.isEmpty(et_feedback.getText().toString())) {
			btn_save.setEnabled(true);
		} else {
			btn_save.setEnabled(false);
		}
	}
}
