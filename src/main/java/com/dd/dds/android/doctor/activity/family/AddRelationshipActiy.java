/*
 * Lets the user pick a family relation from a fixed list and keeps it only if the backend accepts
 * it. A tap stores the relation in ship and starts a thread that asks the backend, whose answer
 * returns as handler message 0. On acceptance the screen finishes with result code 12 and ship as
 * an extra. On a refusal the server's text is shown and the list stays open for another pick.
 */
package com.dd.dds.android.doctor.activity.family;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;

/**
 * 选择成员关系：选中后向服务器确认该关系可用（是否已有此关联身份），
 * 可用时以结果码 12、extra "ship" 返回给完善资料页。
 */
public class AddRelationshipActiy extends BaseActivity {

	private static final String[] RELATIONS = { "父亲", "母亲", "配偶", "儿子", "女儿", "其他" };

	private ListView lv_relationship;
	private String ship = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 关联身份是否已存在
				DtoResult dr = (DtoResult) msg.obj;
				// "000000" parses to 0 and accepts, while a code of 20000 or more shows the
				// refusal.
				if (dr != null && Integer.valueOf(dr.getCode()) < 20000) {
					Intent intent = new Intent();
					intent.putExtra("ship", ship);
					setResult(12, intent);
					finish();
				} else if (dr != null) {
					UIHelper.ToastMessage(AddRelationshipActiy.this, dr.getResult().toString());
				}
				break;
			default:
				break;
			}
			// Runs for every message, so the dialog closes on acceptance, refusal or error alike.
			handleErrorMsg(msg);
			dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_relationship);
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("成员关系");
		getPageName("AddRelationshipActiy");
		hideRightBtn();
		lv_relationship = (ListView) findViewById(R.id.lv_relationship);
		lv_relationship.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, RELATIONS));
		lv_relationship.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before the thread starts because the thread sends ship and the handler
				// returns it.
				ship = RELATIONS[position];
				isExistRelationShip();
			}
		});
	}

	private void isExistRelationShip() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dr = ac.isExistRelationShip(ship);
					Message msg = handler.obtainMessage(0);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
}
