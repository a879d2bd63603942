/*
 * Shows a paged, searchable list of departments, used either to pick a department and return it to
 * the caller or to browse into that department's doctors. onCreate reads the launch extras to
 * choose a header, a searchType and whether the right button shows, then starts the first load.
 * retrieveDepartmentListByhospitalidAndName queries on a worker thread and posts the result to
 * handler, which merges each page into list, the same list DepartAdapter draws from. Refresh and
 * the search button reset pageNow to 0, and load-more advances it. When the first page comes back
 * empty, or the right button is tapped, EditNameActivity opens with request code 3, and
 * onActivityResult hands the typed name back to the caller.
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
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoDepartment;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends BaseActivity {

	/**
	 * The adapter holds this same reference, so the screen is updated by clear/addAll on it
	 * followed by notifyDataSetChanged; reassigning the field would detach it from the adapter.
	 */
	private List<VoDepartment> list = new ArrayList<VoDepartment>();
	DepartRefreshListener departRefreshListener;
	private DepartAdapter departAdapter;
	private int pageSize = 10;
	/**
	 * Zero-based page index, read by the worker thread when it builds the request.
	 */
	private int pageNow = 0;
	private MyPullRefreshListView departList;
	private ClearEditText et_find;
	private Button bt_find;
	private long keshiId;
	private String keshiname;
	private String hospitalname;
	/**
	 * Sent to the server as-is: "0" when picking, "-2" when opened from basic info, "1" when
	 * browsing a hospital.
	 */
	private String searchType;
	private long hospitalId;
	private int type;
	private int fromBasicInfoActiy;
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<VoDepartment> _departList = (List<VoDepartment>) msg.obj;
				// Page 0 replaces the list, and later pages are appended to it.
				if (_departList != null && _departList.size() > 0) {
					if (pageNow == 0) {
						list.clear();
					}
					// The threshold matches pageSize, so a short page is treated as the last one:
					// 10 rows keep the load-more footer, while 7 rows hide it.
					if (_departList.size() < 10) {
						departList.hideFootView();
					} else {
						departList.showFootView();
					}
					list.addAll(_departList);
				} else {
					// An empty first page leaves nothing to choose, so the user is sent straight
					// to typing a department name.
					if (pageNow == 0) {
						Intent intentks = new Intent(DepartmentActivity.this,
								EditNameActivity.class).putExtra("type", 1);
						startActivityForResult(intentks, 3);
					} else {
						departList.hideFootView();
						UIHelper.ToastMessage(getApplicationContext(),
								"没有更多科室");
					}
				}
				departAdapter.notifyDataSetChanged();
				// Both completion calls run because either a pull or a load-more may have started
				// this load.
				departList.onRefreshComplete();
				departList.onMoreRefreshComplete();
				break;
			default:
				// Any other message is an error; a load-more page that failed is asked for again
				// next time.
				if (pageNow > 0) {
					pageNow = pageNow - 1;
				}
				departList.onRefreshComplete();
				departList.onMoreRefreshComplete();
				break;
			}
			// Closes the dialog that retrieveDepartmentListByhospitalidAndName opened, whether the
			// load succeeded or failed.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.departl_list);
		getPageName("DepartmentActivity");
		type=getIntent().getIntExtra("type", -1);
		fromBasicInfoActiy=getIntent().getIntExtra("fromBasicInfoActiy", -1);
		hospitalname=getIntent().getStringExtra("hospitalname");
		// Picking mode needs type 1 and must not come from basic info; the basic-info case is
		// checked next, and anything else is hospital browsing.
		if((type==1)&&(fromBasicInfoActiy!=1)){//说明是选择科室
			setHeaderTitle("选择科室");
			searchType="0";
			setRightBtnText("其他");
		}else if(fromBasicInfoActiy==1) { //从基本信息页进入
			setHeaderTitle("选择科室");
			searchType = "-2";
			setRightBtnText("其他");
		}else { //说明是从医院列表到科室
			setHeaderTitle(hospitalname);
			searchType="1";
			hideRightBtn();
		}
		// Defaults to -1 when the caller passes no hospital.
		hospitalId=getIntent().getLongExtra("hospitalid", -1);
		departList=(MyPullRefreshListView) findViewById(R.id.depart_list);
		et_find=(ClearEditText) findViewById(R.id.et_find);
		bt_find=(Button) findViewById(R.id.bt_find);
		
		departRefreshListener=new DepartRefreshListener();
		departList.setOnRefreshListener(departRefreshListener);
		// The footer stays hidden until a full page arrives.
		departList.hideFootView();
		departAdapter = new DepartAdapter(list, getLayoutInflater(), this);
		departList.setAdapter(departAdapter);
		
		// First load: page 0 with whatever the search box holds, normally empty.
		retrieveDepartmentListByhospitalidAndName();
		
		bt_find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search starts again from page 0, so its results replace the list rather
				// than add to it.
				pageNow = 0;
				retrieveDepartmentListByhospitalidAndName();
			}
		});
		
	}

	private void retrieveDepartmentListByhospitalidAndName() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// This local list shadows the field, and it is only passed to the handler,
					// never touched here.
					List<VoDepartment> list = ac
							.retrieveDepartmentListByhospitalidAndName(
									hospitalId,searchType,
									et_find.getText().toString(), pageNow,
									pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					// Failures are posted to the same handler, where the non-zero branch ends the
					// refresh animations.
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
     
	/**
	 * Takes a View so it can be bound as the right button's click handler; it opens manual entry
	 * with request code 3.
	 */
	public void onRefresh(View view){//右上角按钮：手动输入科室名称
		Intent intentks = new Intent(DepartmentActivity.this,
				EditNameActivity.class).putExtra("type", 1);
		startActivityForResult(intentks, 3);
	}
	
	class DepartRefreshListener implements MyPullRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			pageNow = 0;
			retrieveDepartmentListByhospitalidAndName();
		}

		@Override
		public void onMore() {
			// The page is advanced before the fetch, and the handler's error branch steps it back.
			pageNow = pageNow + 1;
			retrieveDepartmentListByhospitalidAndName();
		}

	}

	class DepartAdapter extends BaseAdapter {

		private List<VoDepartment> contents;
		private LayoutInflater inflater;
		Context context;

		public DepartAdapter(List<VoDepartment> contents,
				LayoutInflater inflater, Context context) {
			super();
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;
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
				convertView = inflater.inflate(
						R.layout.depart_item, parent,
						false);
			}

			final VoDepartment department = (VoDepartment) getItem(position);
			TextView departName = ViewHolder.get(convertView, R.id.tv_depart);
			departName.setText(department.getName());
			
			// The listener is rebound on every call so that a recycled row captures its current
			// department.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only type 1 returns the row to the caller, under result code 10 with ksId
					// and keshiname; other modes open DoctorList for the department.
					if (type == 1) {
						Intent intent = new Intent();
						intent.putExtra("ksId",department.getDepartmentid());
						intent.putExtra("keshiname",department.getName());
						setResult(10, intent);
						finish();
					} else {
						Intent intent=new Intent(DepartmentActivity.this, DoctorList.class);
						intent.putExtra("departid", department.getDepartmentid());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A name typed in EditNameActivity comes back with ksId -1, since it matches no listed
		// department.
		if (resultCode == 10) {
			keshiname = data.getStringExtra("keshiname");
			Intent intent = new Intent();
			intent.putExtra("keshiname", keshiname);
			intent.putExtra("ksId", -1);
			setResult(10, intent);
			finish();
		} else if (resultCode == 0) {
			Intent intent = new Intent();
			intent.putExtra("keshiname", "");
			intent.putExtra("ksId", -1);
			setResult(10, intent);
			finish();
		}
	}

}
