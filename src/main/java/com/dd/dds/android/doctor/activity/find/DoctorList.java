/*
 * Lists the doctors of one department, paged and searchable by name, either to pick a doctor (type
 * 1) or to view doctors and apply to them. onCreate reads the extras and wires the list, then
 * getDoctorList runs the query on a worker thread and posts the result to handler. handler merges
 * each page into list, which DoctorAdapter shares, and swaps in the ll_intro placeholder when
 * nothing is found. Only the search button updates name, so refresh and load-more reuse the last
 * search. onActivityResult reloads from page 0 on result code 10 and passes a picked doctor's name
 * back on code 11.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoDoctor;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.ClearEditText;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DoctorList extends BaseActivity {
	private List<VoDoctor> list = new ArrayList<VoDoctor>();
	DoctorListRefreshListener doctorRefreshListener;
	private DoctorAdapter doctorAdapter;
	private MyPullRefreshListView doctorListView;
	private int pageSize = 10;
	private int pageNow = 0;
	private long departId;
	/**
	 * Starts empty and is set only by the search button, after trimming.
	 */
	private String name="";
	private Button bt_find;
	private ClearEditText et_find;
	private RelativeLayout ll_intro;
	private int type;
	private int fromBasicInfoActiy;  //为1时表示从基本信息页进入
	/**
	 * Sent to the server as the last argument of getDoctorList: "1" when opened from basic info,
	 * otherwise "0".
	 */
	private String typeBasicInfoActiy="0";
	private String doctorname;
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		// Only what 0 has a case; every other message falls through to the completion calls below.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<VoDoctor> _departList = (List<VoDoctor>) msg.obj;
				if (_departList != null && _departList.size() > 0) {
					// Rows were found, so the list replaces the placeholder.
					ll_intro.setVisibility(View.GONE);
					doctorListView.setVisibility(View.VISIBLE);
					if (pageNow == 0) {
						list.clear();
					}
					if (_departList.size() < 10) {
						doctorListView.hideFootView();
					} else {
						doctorListView.showFootView();
					}
					list.addAll(_departList);
				}else if(pageNow > 0){
					pageNow = pageNow - 1;
					doctorListView.hideFootView();
					UIHelper.ToastMessage(DoctorList.this, "该科室下没有更多的医生了！");
				} else {
                    ll_intro.setVisibility(View.VISIBLE);
                    doctorListView.setVisibility(View.GONE);
				}
				doctorAdapter.notifyDataSetChanged();
				break;
			}
			// These calls run for every message, success or not, so the spinners and dialog always
			// stop.
			doctorListView.onRefreshComplete();
			doctorListView.onMoreRefreshComplete();
			dismissDialog();
			handleErrorMsg(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.departl_list);	
		getPageName("DoctorList");
		type=getIntent().getIntExtra("type", -1);
		// The right button, for typing a doctor name, appears only in picking mode.
		if(type==1){
			setRightBtnText("其他");
		}else{
			hideRightBtn();
		}
		setHeaderTitle("医生列表");
		
		fromBasicInfoActiy=getIntent().getIntExtra("fromBasicInfoActiy", -1);
		if(fromBasicInfoActiy==1){
			typeBasicInfoActiy="1";
		}else {
			typeBasicInfoActiy="0";
		}
		// The department id comes from DepartmentActivity and defaults to -1.
		departId=getIntent().getLongExtra("departid", -1);
		ll_intro=(RelativeLayout) findViewById(R.id.ll_intro);
		doctorListView = (MyPullRefreshListView) findViewById(R.id.depart_list);
		et_find=(ClearEditText) findViewById(R.id.et_find);
		// This screen reuses the department layout, so the search hint is replaced.
		et_find.setHint("搜索医生名称");
		bt_find=(Button) findViewById(R.id.bt_find);
		doctorRefreshListener=new DoctorListRefreshListener();
		doctorAdapter=new DoctorAdapter(list, getLayoutInflater(), this);
		doctorListView.hideFootView();
		doctorListView.setAdapter(doctorAdapter);
		doctorListView.setOnRefreshListener(doctorRefreshListener);
		getDoctorList();
		bt_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name=et_find.getText().toString().trim(); //去掉用户输入的空格
				pageNow = 0;
				getDoctorList();
			}
		});
	}

	 private void getDoctorList(){
		    showDialog();
	        new Thread() {
	        public void run() {
	            AppContext ac = getAppContext();
	            try {
	                // Uses the name field rather than the live text, so typed text only takes
	                // effect after the search button is pressed.
	                List<VoDoctor> list = ac.getDoctorList(departId,name,pageNow, pageSize,typeBasicInfoActiy);
	                Message msg = handler.obtainMessage(0);
	                msg.obj = list;
	                msg.sendToTarget();
	            } catch (AppException e) {
	                sendErrorMsg(handler, e);
	            }
	        }
	    }.start();
	}
	 
	/**
	 * Bound as the right button's handler; it opens EditNameActivity with type 2 and request code
	 * 3.
	 */
	public void onRefresh(View view){//右上角按钮：手动输入医生名称
			Intent intentdoc=new Intent(DoctorList.this,EditNameActivity.class).putExtra("type", 2);	
			startActivityForResult(intentdoc, 3);	
		}
	
	 class DoctorListRefreshListener implements MyPullRefreshListView.OnRefreshListener {

			@Override
			public void onRefresh() {
				// A pull restarts at page 0 and keeps the current name filter.
				pageNow = 0;
				getDoctorList();
			}

			@Override
			public void onMore() {
				// Advances the page before fetching; the handler steps it back if that page comes
				// back empty.
				pageNow = pageNow + 1;
				getDoctorList();
			}
		}
	 
	  
	 class DoctorAdapter extends BaseAdapter {

			private List<VoDoctor> contents;
			private LayoutInflater inflater;
			Context context;

			public DoctorAdapter(List<VoDoctor> contents,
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
				// A recycled row is reused as-is; every field below is set again so it shows no
				// stale values.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.doctorlist_item, parent,
							false);
				}

				final VoDoctor doctor = (VoDoctor) getItem(position);
				ImageView iv_avater=ViewHolder.get(convertView, R.id.tv_userhead);
				TextView name=ViewHolder.get(convertView, R.id.tv_name);
				TextView zc=ViewHolder.get(convertView, R.id.tv_zhicheng);
				TextView zg=ViewHolder.get(convertView, R.id.tv_zige);
				TextView dz=ViewHolder.get(convertView, R.id.tv_jianjie);
				Button btn_aaply_doctor=ViewHolder.get(convertView, R.id.btn_aaply_doctor);
				// INVISIBLE rather than GONE keeps the row layout the same in both modes.
				if(type==1){//选择模式下隐藏申请按钮
					btn_aaply_doctor.setVisibility(View.INVISIBLE);
				}else{//否则显示申请按钮
					btn_aaply_doctor.setVisibility(View.VISIBLE);
					
				}
				
				name.setText(doctor.getName());
				zc.setText(doctor.getTitle());
				zg.setText(doctor.getQualification());
				// Text appears only when both hospital and department are present; otherwise the
				// recycled view is cleared.
				if (doctor.getHospitalname()!=null && doctor.getDepartmentname()!= null) {
					dz.setText(doctor.getHospitalname()+" "+doctor.getDepartmentname());
				} else {
					dz.setText("");
				}
				// The image URL is the app's upload prefix joined to the doctor's portrait path.
				ImageLoader							                                                   
				.getInstance()                                                                                   
				.displayImage(                                                                                        
						AppContext.getInstance().getUploadfilepic() + doctor.getPortrait(),    
						iv_avater, ImageLoadOptions.getOptions());  
			    // Status 1 gets the "added" look; any other status gets the "apply" look.
			    if(doctor.getAttentionstatus().shortValue()==1){
			    	 btn_aaply_doctor.setBackground(getResources().getDrawable(R.drawable.doc_button_added));			    	 
			    	 btn_aaply_doctor.setClickable(false);
			    }else {
			    	 btn_aaply_doctor.setBackground(getResources().getDrawable(R.drawable.doc_button_applyfor));
			    	 btn_aaply_doctor.setClickable(true);
				}
				btn_aaply_doctor.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
				            
							// Status -1 opens AddDoctorActivity (request 0) with the serialized
							// doctor, and status 0 only shows a waiting hint; other values do
							// nothing.
							if (doctor.getAttentionstatus().shortValue() == -1) {
								Intent intent = new Intent(DoctorList.this, AddDoctorActivity.class).putExtra("userid", doctor.getUserid());
								Bundle bundle = new Bundle();
								bundle.putSerializable("doctor", doctor);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							} else if (doctor.getAttentionstatus().shortValue() == 0) {
								DialogUtils.showHintDialog(DoctorList.this, "申请已发送，正在等待医生通过审核");
							}
						}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In picking mode the doctor is returned with result code 11; otherwise
						// DoctorStationActivity opens with jumpType 3 and request code 15.
						if (type == 1) {
							Intent intent = new Intent();
							intent.putExtra("doctorId", doctor.getUserid());
							intent.putExtra("doctorname", doctor.getName());
							setResult(11, intent);
							finish();
						} else {
							Intent intent=new Intent(DoctorList.this, DoctorStationActivity.class);
							intent.putExtra("jumpType", 3);
							intent.putExtra("doctorId",doctor.getUserid());
							intent.putExtra("doctorName",doctor.getName());
							startActivityForResult(intent, 15);
						}
					}
				});
				return convertView;

			}

		}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);			
				// Any child activity that returns code 10 causes a reload from page 0, which
				// refreshes the statuses.
				if(resultCode==10){
				pageNow=0;
				getDoctorList();
				
			}
			// Passes back only the doctorname extra under code 11, then closes.
			if(resultCode==11){
				doctorname = data.getStringExtra("doctorname");
				Intent intent = new Intent();
				intent.putExtra("doctorname", doctorname);
				setResult(11, intent);
				finish();
			}
		}
	 
}
