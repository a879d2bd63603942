/*
 * Lists hospitals matching a typed name, one page at a time, in a pull-to-refresh list. A row
 * either hands the chosen hospital back or opens its departments. The type extra decides both the
 * searchType sent with the query and what a row tap does. onCreate loads the first page at once.
 * The search button, pull-down and load-more set hospitalname and pageNow, then findHosptail
 * fetches a page on a worker thread and posts it to handler. handler merges each reply into list,
 * the list HospAdapter draws.
 */
package com.dd.dds.android.doctor.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoHospital;
import com.dd.dds.android.doctor.utils.CharacterParser;
import com.dd.dds.android.doctor.utils.PinyinComparator;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FindHosptailActivity extends BaseActivity {

	// 查找
	private Button bt_find;
	// 输入框
	ClearEditText mClearEditText;

	ChOnHospRefreshListener chOnHospRefreshListener;
	private HospAdapter hospAdapter;
	private MyPullRefreshListView hospList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private List<DtoHospital> list = new ArrayList<DtoHospital>();
	private String hospitalname = "";
	private int pageSize = 10;
	private int pageNow = 0;
	private int type;
	private String searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findhospital);
		getPageName("FindHosptailActivity");
		AppManager.getAppManager().addActivity(this);
		setHeaderTitle("医院列表");
		// A missing extra gives -1, which is treated like any type other than 1: searchType
		// becomes "1" and rows open DepartmentActivity.
		type = getIntent().getIntExtra("type", -1);
		if(type==1){
			searchType="0";
		}else{
			searchType="1";
		}
		hideRightBtn();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		hospList = (MyPullRefreshListView) findViewById(R.id.list_hosptail);
		chOnHospRefreshListener = new ChOnHospRefreshListener();
		hospList.setOnRefreshListener(chOnHospRefreshListener);
		hospList.hideFootView();
		// The adapter gets the same list object that handler fills, so notifyDataSetChanged is
		// enough to redraw it.
		hospAdapter = new HospAdapter(list, getLayoutInflater(),
				getApplicationContext());
		hospList.setAdapter(hospAdapter);
		mClearEditText = (ClearEditText) findViewById(R.id.et_find);
		bt_find = (Button) findViewById(R.id.bt_find);
		// 初始化列表
		findHosptail();
		bt_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hospitalname = mClearEditText.getText().toString();
				// Clearing and redrawing right away empties the screen while the new search runs.
				list.clear();
				hospAdapter.notifyDataSetChanged();
				pageNow = 0;
				findHosptail();
			}
		});
	}

	private void findHosptail() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// searchType, hospitalname and pageNow are read when the thread runs, not when
					// it starts, so a change in between alters the request. The local list shadows
					// the field, and the field itself changes only in handler on the main thread.
					List<DtoHospital> list = ac.findHospList(-1l, searchType,
							hospitalname, pageNow, pageSize, "1");

					// 发送消息，通知handler在主线程中更新UI
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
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
				List<DtoHospital> _hospList = (List<DtoHospital>) msg.obj;
				if (_hospList != null && _hospList.size() > 0) {
					if (pageNow == 0) {
						list.clear();// 先清除原有数据
					}
					// Here the check is on this page alone: exactly 10 rows show the footer for
					// more, and fewer rows hide it.
					if (_hospList.size() < 10) {
						hospList.hideFootView();
					} else {
						hospList.showFootView();
					}
					list.addAll(_hospList);
				} else {
					hospList.hideFootView();
					UIHelper.ToastMessage(FindHosptailActivity.this, "没有更多符合查询条件的医院");
				}
				hospAdapter.notifyDataSetChanged();
				hospList.onRefreshComplete();
				hospList.onMoreRefreshComplete();
				break;
			case MSG_ERROR:
				// A failed load-more gives its page back, so the next one asks for it again.
				if (pageNow > 0) {
					pageNow--;
				}
				hospList.onMoreRefreshComplete();
				break;
			}
			// These run after every message, so the dialog closes on success and on failure.
			// handleErrorMsg receives each message, message 0 included.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	class HospAdapter extends BaseAdapter {

		private List<DtoHospital> contents;
		private LayoutInflater inflater;
		Context context;

		public HospAdapter(List<DtoHospital> contents, LayoutInflater inflater,
				Context context) {
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<DtoHospital> list) {
			// From here on the adapter draws the passed list, not the list field that handler
			// fills.
			this.contents = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hospital_item, parent,
						false);
			}

			final DtoHospital hospListEntity = (DtoHospital) getItem(position);
			TextView level = ViewHolder.get(convertView, R.id.tv_dengji);
			TextView hospName = ViewHolder.get(convertView, R.id.tv_hospname);
			hospName.setText(hospListEntity.getName());
			level.setText(hospListEntity.getLevel());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 means picking: the chosen id and name go back with result code 12,
					// and this screen closes.
					if (type == 1) {
						Intent intent = new Intent();
						intent.putExtra("hospId", hospListEntity.getHospitalid());
						intent.putExtra("hospitalname",
								hospListEntity.getName());
						setResult(12, intent);
						finish();
					} else {
						Intent intent = new Intent(FindHosptailActivity.this,
								DepartmentActivity.class);
						intent.putExtra("hospitalid",
								hospListEntity.getHospitalid());
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}

	class ChOnHospRefreshListener implements MyPullRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			pageNow = 0;
			findHosptail();
		}

		@Override
		public void onMore() {
			// If this fetch fails, handler's error branch decrements pageNow again.
			pageNow++;
			findHosptail();
		}
	}

}
