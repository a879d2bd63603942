/*
 * Shows a three-way radio choice for a permission setting and keeps it in sync with the server
 * through AppContext. onCreate wires the views, then getCheckState fetches the stored profile on a
 * worker thread, and the handler's what-0 branch records its dictionaryid and value and checks the
 * matching button. Any check change maps the chosen button to value 0, 1 or 2, and changeState
 * sends that value with the cached dictionaryid; the what-1 branch reports the outcome. The first
 * flag keeps the first save result silent, since checking the loaded button can itself fire the
 * listener and a save.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoProfile;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.List;

@SuppressLint("HandlerLeak")
public class RecordSetActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private RadioButton rb_alldoctor, rb_doctormine, rb_minedoctor;
	/**
	 * Server id of the loaded setting; it stays 0 until the what-0 reply arrives, so a change made
	 * before then is sent with id 0.
	 */
	private long dictionaryid;
	private Short value;
	private boolean first = true;

	/**
	 * Sent unchanged as the query argument of getCheckState.
	 */
	private Short type = (short) 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_set);
		getPageName("RecordSetActivity");
		hideRightBtn();
		setHeaderTitle("健康档案权限");
		initViews();
		getCheckState();
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		radioGroup = finder.find(R.id.radioGroup);
		rb_alldoctor = finder.find(R.id.rb_alldoctor);
		rb_doctormine = finder.find(R.id.rb_doctormine);
		rb_minedoctor = finder.find(R.id.rb_minedoctor);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Any id other than the first two buttons falls to 2, and the new value is sent to the
			// server at once.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_alldoctor) {
					value = 0;
				} else if (checkedId == R.id.rb_doctormine) {
					value = 1;
				} else {
					value = 2;
				}
				changeState();
			}

		});

	}

	private void changeState() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.changeState(dictionaryid, value);
					// Results go back through the handler so they are handled on the UI thread;
					// what 1 marks a save result.
					Message msg = handler.obtainMessage(1);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	private void getCheckState() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoProfile> _Profiles = ac.getCheckState(type);
					Message msg = handler.obtainMessage(0);
					msg.obj = _Profiles;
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
			case 0:
				List<VoProfile> _Profiles = (List<VoProfile>) msg.obj;
				if (_Profiles != null && !_Profiles.isEmpty()) {

					dictionaryid = _Profiles.get(0).getDictionaryid();
					value = _Profiles.get(0).getValue();
					// Mirrors the listener mapping: 0 and 1 check their own buttons, and any other
					// value, such as 2, checks rb_minedoctor.
					if (value == 0) {
						rb_alldoctor.setChecked(true);
					} else if (value == 1) {
						rb_doctormine.setChecked(true);
					} else {
						rb_minedoctor.setChecked(true);
					}
				} else {
					UIHelper.ToastMessage(RecordSetActivity.this, "获取状态失败");

				}
				break;
			case 1:
				DtoResult dtoResult = (DtoResult) msg.obj;
				if (dtoResult.getCode().equals("000000")) {
					// first becomes false on either branch, so only results after the first one
					// raise a toast.
					if (!first) {
						UIHelper.ToastMessage(RecordSetActivity.this, "修改完成");
					}
					first = false;
				} else {
					if (!first) {
						UIHelper.ToastMessage(RecordSetActivity.this, "修改失败");
					}
					first = false;

				}

				break;

			default:
				break;
			}
			// Runs for every message after the switch, including error messages.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

}
