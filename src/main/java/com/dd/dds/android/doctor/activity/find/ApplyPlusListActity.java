/*
 * Lists the practice points and visit times of one doctor so the user can pick a time and request
 * an extra registration. onCreate shows the doctor header from intent extras, empties the shared
 * static list, attaches ApplyPlusAdapter and starts MyThread, which fetches the practice points
 * for doctorId. The static handler receives message 0, copies the result into that same list and
 * refreshes the adapter. Each practice-point row nests a ListView driven by PracListAdapter, whose
 * apply button opens ApplyDetailActity with the chosen visit time. Static fields tie the handler,
 * the thread and the current instance together, and onDestroy releases them only for that
 * instance.
 */
package com.dd.dds.android.doctor.activity.find;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoDoctorPracticepoint;
import com.dd.dds.android.doctor.dto.VoVisittime;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.Utility;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ApplyPlusListActity extends BaseActivity {

	/**
	 * Views, list, adapter, doctorId and the instance are static so the static handler and
	 * MyThread can reach them. They belong to the most recently created instance until it is destroyed.
	 */
	private static ImageView iv_avatar;
	private static TextView tv_name;
	private static TextView tv_zc;
	private static TextView tv_zg;
	private  static TextView tv_focus;
	private static ImageView img_focus;
	
	static ApplyPlusAdapter applyPlusAdapter;
	MyPullRefreshListView myPullRefreshListView;
	/**
	 * The adapter is built on this same list object, so the handler's clear and addAll show up in
	 * the adapter after notifyDataSetChanged.
	 */
	static List<VoDoctorPracticepoint> list = new ArrayList<VoDoctorPracticepoint>();
	private  static long doctorId;
	private String headpath;
	private String doctorname;
	private String zc;
	private String zg;
	private static ApplyPlusListActity applyPlusListActity;
	
	private static Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// Messages arriving after the current instance is destroyed are dropped here, since
			// onDestroy nulls this reference.
			if (applyPlusListActity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				List<VoDoctorPracticepoint> _list = (List<VoDoctorPracticepoint>) msg.obj;
				// An empty result leaves the list untouched; because onCreate already cleared it,
				// the screen then shows no rows.
				if (_list.size() >0) {
					list.clear();
					list.addAll(_list);
				}
				applyPlusAdapter.notifyDataSetChanged();
				System.out.println(_list.size());
				break;
			}			
			// Every message ends by closing the progress dialog; this handler never calls
			// handleErrorMsg, so an error message only closes the dialog.
			applyPlusListActity.dismissDialog();
			
			return;
		}
	};
	
	MyThread myThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyplus_list);
		getPageName("ApplyPlusListActity");
		// Set before anything else so the static handler and onDestroy can tell which instance is
		// current.
		applyPlusListActity = this;
		setHeaderTitle("申请加号");
		hideRightBtn();
		initViews();
		
		// Stored in the static field that MyThread reads; it is set here before the thread starts.
		doctorId = getIntent().getLongExtra("doctorId", -1);
		headpath=getIntent().getStringExtra("headpath");
		doctorname=getIntent().getStringExtra("doctorname");
		zc=getIntent().getStringExtra("zc");
		zg=getIntent().getStringExtra("zg");
		
		ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+ headpath, iv_avatar, ImageLoadOptions.getOptions());
		tv_name.setText(doctorname);
		tv_zc.setText(zc);
		tv_zg.setText(zg);
		
		
		// Clears rows left in the static list by an earlier instance before the new adapter is
		// attached.
		list.clear();
		myPullRefreshListView = (MyPullRefreshListView)findViewById(R.id.applyplus_list);
		myPullRefreshListView.hideFootView();
		applyPlusAdapter=new ApplyPlusAdapter(list, ApplyPlusListActity.this);
		myPullRefreshListView.setAdapter(applyPlusAdapter);
		
		// The thread holds only a weak reference, so it does not keep a closed screen in memory
		// during the request.
		myThread = new MyThread(applyPlusListActity);
		myThread.start();
		showDialog();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a newer instance has already replaced this one, its static views and adapter are left
		// alone.
		if (applyPlusListActity == this) {
			// Drops any queued results so none is delivered after the views are cleared.
			handler.removeCallbacksAndMessages(null);
			iv_avatar = null;
			tv_name = null;
			tv_zc = null;
			tv_zg = null;
			applyPlusAdapter = null;
			applyPlusListActity = null;
		}
	}
	
	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = finder.find(R.id.iv_avatar);
		tv_name = finder.find(R.id.tv_name);
		tv_zc = finder.find(R.id.tv_zc);
		tv_zg = finder.find(R.id.tv_zg);
	}
	
	public static class MyThread extends Thread {  
	        WeakReference<ApplyPlusListActity>mThreadActivityRef;  
	       public  MyThread(ApplyPlusListActity activity) {  
	           mThreadActivityRef = new WeakReference<ApplyPlusListActity> (activity);  
	       }  
	       @Override  
	       public void run() {  
	           // only load while the activity is still alive
	           if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {  
		            AppContext ac =AppContext.getInstance();
					try {
						// Aliveness is checked only before this call; if the screen closes while
						// it runs, the handler's null check discards the result.
						List<VoDoctorPracticepoint> list = ac.getApplyPlusList(doctorId);
						Message msg = handler.obtainMessage(0);
						msg.obj = list;
						msg.sendToTarget();
					} catch (AppException e) {
						// The reference is read again because the activity may have been collected
						// during the request.
						ApplyPlusListActity activity = mThreadActivityRef.get();
						if (activity != null) {
							activity.sendErrorMsg(handler, e);
						}
					}
	           }  
	       }  
	  }  
	
	
	private void  getDoctorDetail(){
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.getDoctordetail((short) 0, doctorId);
					Message msg = handler.obtainMessage(1);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler,e);
				}
			}
		}.start();
	}
	
	class ApplyPlusAdapter extends BaseAdapter{
		private List<VoDoctorPracticepoint> contents;
		Context context;
		public ApplyPlusAdapter(List<VoDoctorPracticepoint> contents,
				Context context) {
			super();
			this.contents = contents;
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
			if(convertView==null){
				// Inflated with the parent for layout params but not attached, as an adapter row
				// must be.
				convertView = LayoutInflater.from(context).inflate(R.layout.applyplus_item, parent, false);
			}
			TextView hosp=ViewHolder.get(convertView, R.id.tv_hosp);
			TextView ks=ViewHolder.get(convertView, R.id.tv_ks);
			VoDoctorPracticepoint dp =contents.get(position);
			hosp.setText(dp.getHospitalname());
			ks.setText(dp.getDepartmentname());
			List<VoVisittime> visittimes = dp.getVisittime();
			
			ListView listView = ViewHolder.get(convertView, R.id.prac_list);
			// A fresh inner adapter is bound on every call, so a recycled row always shows the
			// current practice point's visit times.
			listView.setAdapter(new PracListAdapter(visittimes, context));
			Utility.setListViewHeightBasedOnChildren(listView);
			return convertView;
		}
	}
	
	class PracListAdapter extends BaseAdapter{
		private List<VoVisittime> contents;
		Context context;
		public PracListAdapter(List<VoVisittime> contents, Context context) {
			super();
			this.contents = contents;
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
			// Same index scheme as the detail screen: 0 is Sunday, so getWeek must be 0 to 6.
			String[] weeks = {"周日","周一", "周二", "周三", "周四", "周五", "周六"};
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.prac_item, parent, false);
				
			}
			TextView time=ViewHolder.get(convertView, R.id.time);
			TextView week=ViewHolder.get(convertView, R.id.week);
			TextView morning=ViewHolder.get(convertView, R.id.morning);
			TextView num=ViewHolder.get(convertView, R.id.num);
			Button btn_apply=ViewHolder.get(convertView, R.id.btn_apply);
			// Final so the click listener below captures this row's visit time.
			final  VoVisittime visittime =contents.get(position);
			time.setText(visittime.getDate());
			week.setText(weeks[visittime.getWeek()]);
			// Period 0 and 1 get their own labels; any other value, e.g. 2 or 5, shows 晚上.
			if(visittime.getPeriod()==0){
				morning.setText("上午");
			}else if(visittime.getPeriod()==1){
				morning.setText("下午");
			}else{morning.setText("晚上");}
			num.setText("加号数： "+visittime.getRemain());
			// Any non-zero remaining count enables the button; only exactly 0 disables it.
			if(visittime.getRemain()!=0){
				ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.green);
				num.setTextColor(csl);
				btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.apply_for_button));
				btn_apply.setEnabled(true);
			}else{
				btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.apply_for_no_button));
				btn_apply.setEnabled(false);
			
			}
			// The listener is set again on every bind, so a recycled button opens the visit time
			// of its current row.
			btn_apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ApplyPlusListActity.this, ApplyDetailActity.class);
					Bundle bundle= new Bundle();
					bundle.putSerializable("visittime", visittime);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	
}
