/*
 * Shows doctor classes as a paged pull-to-refresh list. pageNow and pageSize select the page, a
 * background thread fetches it, and the handler merges the result into list, the same object the
 * adapter reads. A pull-down resets to page 0 and replaces the rows; "more" fetches the next page
 * and appends it. The footer stays visible only after a page comes back exactly full. Tapping a
 * row opens NewClassDetailActivity with that row's courseid.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * component 			DoctorClassActivity
 *
 */
public class DoctorClassActivity extends BaseActivity
{
	private MyPullRefreshListView classList;
	/**
	 * The adapter holds this same list object, so the handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<DtoDoctorClass> list = new ArrayList<DtoDoctorClass>();
	private ClassAdapter classAdapter;
	private int pageSize = 10;
	/**
	 * Zero-based page index that is sent with pageSize to getDoctorClass.
	 */
	private int pageNow = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_class_list);
		getPageName("DoctorClassActivity");
		
		// 把本activity的实例放入统一activity管理类中
		AppManager.getAppManager().addActivity(this);
		
		setHeaderTitle("医生课堂");
		hideRightBtn();
		
		
		// The request starts before classList and classAdapter are assigned; its reply is queued
		// on the main thread and cannot run until onCreate returns.
		getClassList();
		
		classList = (MyPullRefreshListView) findViewById(R.id.class_list);
		ChOnClassRefreshListener = new ChOnClassRefreshListener();
		classList.setOnRefreshListener(ChOnClassRefreshListener);
		// The footer stays hidden until a full page arrives.
		classList.hideFootView();
		
		classAdapter = new ClassAdapter(list, getLayoutInflater(),getApplicationContext());
		classList.setAdapter(classAdapter);
	}
	
	private void getClassList()
	{	
		showDialog();
		
		new Thread()
        {
        	@Override
			public void run()
        	{				
    			AppContext ac = getAppContext();				
    			try 
    			{
    				//获取医生课堂列表				
    				List<DtoDoctorClass> classList = ac.getDoctorClass(pageNow,pageSize);
    				Message msg = handler.obtainMessage(0);
    				msg.obj =  classList;
					msg.sendToTarget();	
    			}
    			catch (AppException e)
    			{
    				sendErrorMsg(handler, e);
    			} 					
        	}
        }.start();					
	}
	
	ChOnClassRefreshListener ChOnClassRefreshListener;
	 
	/**
	 * onRefresh restarts from page 0, and onMore advances pageNow before fetching, so each request
	 * asks for exactly one page.
	 */
	class ChOnClassRefreshListener implements MyPullRefreshListView.OnRefreshListener
	{
		@Override
		public void onRefresh() 
		{
			pageNow = 0;
			getClassList();			
		}
		
		public void onMore() {
			pageNow ++;
			getClassList();
		}
		
	} 
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case 0:
				List<DtoDoctorClass> _classList = (List<DtoDoctorClass>) msg.obj;
				// On page 0 the old rows are cleared first, so a refresh replaces them rather than
				// appending.
				if(_classList != null && _classList.size() > 0)
				{					
					if(pageNow==0){
						list.clear();
					}
					
					// The footer is shown only when the page size matches exactly; for example, 10
					// of 10 keeps "more" available, while 7 hides it.
					if(_classList.size() < pageSize)
	        		{
						classList.hideFootView();
	        		}
	        		else if(_classList.size() > pageSize)
	        		{
	        			classList.hideFootView();
	        		}
	        		else
	        		{
	        			classList.showFootView();
	        		}
					
					list.addAll(_classList);
				}
				else
				{
					// An empty first page empties the list, while an empty later page hides the
					// footer and toasts that there are no more classes.
					if(pageNow==0){
						list.clear();
					}else{
						classList.hideFootView();
						UIHelper.ToastMessage(DoctorClassActivity.this, "没有更多医生课堂");
					}
				}
				
				classAdapter.notifyDataSetChanged();
				
				// Both the pull and the load-more indicators are ended for every reply, whichever
				// gesture started it.
				classList.onRefreshComplete();
				classList.onMoreRefreshComplete();
				
				break;
			}
			
			dismissDialog();
			handleErrorMsg(msg);
		}
	};
	
	/**
	 * Renders each class as a row with an image, title, brief, publish time and up to three
	 * keywords.
	 */
	class ClassAdapter extends BaseAdapter 
	{
		private List<DtoDoctorClass> contents;
		private LayoutInflater inflater;
		private String fbsj;
		
		Context context;
		
		public ClassAdapter(List<DtoDoctorClass> contents, LayoutInflater inflater,Context context)
		{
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
			// The position doubles as the row id.
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated only when there is no recycled view to reuse.
			if(convertView==null)
				convertView = inflater.inflate(R.layout.doctor_class_item, parent, false);
			
			final DtoDoctorClass classListEntity = (DtoDoctorClass) contents.get(position);
			ImageView classIcon = ViewHolder.get(convertView, R.id.dc_img);	
			RelativeLayout layout = ViewHolder.get(convertView, R.id.linearLayout1);
			TextView title = ViewHolder.get(convertView, R.id.dc_title);
			TextView content = ViewHolder.get(convertView, R.id.dc_text);
			TextView tv_gjz1 = ViewHolder.get(convertView, R.id.tv_gjz1);
			TextView tv_gjz2 = ViewHolder.get(convertView, R.id.tv_gjz2);
			TextView tv_gjz3 = ViewHolder.get(convertView, R.id.tv_gjz3);
			TextView tv_fbsj = ViewHolder.get(convertView, R.id.tv_fbsj);
			
			// 获取图片地址，并显示
			String urladdress = AppContext.getInstance().getUploadfilepic();
			// Image URL is the upload base address followed by the class path.
			urladdress += classListEntity.getPath();
			ImageLoader.getInstance().displayImage(urladdress,classIcon,ImageLoadOptions.getOptions2());
			
			title.setText(classListEntity.getName());
			String briefString = classListEntity.getBrief() == null?"":classListEntity.getBrief();
			content.setText(briefString);
			// 获取发布时间
			if(classListEntity.getCreateDate() != null)
				fbsj = DateUtil.formatTimeOfMessage(classListEntity.getCreateDate().getTime());
			else
				fbsj = "时间不详";
			tv_fbsj.setText(fbsj);
			
			// 获取关键字
			if(classListEntity.getDiseases() != null)
			{
				// Every keyword slot that is not filled is set INVISIBLE, because a recycled row
				// would otherwise keep the tags of the class it showed earlier; INVISIBLE keeps
				// the slot's space in the layout.
				layout.setVisibility(View.VISIBLE);
			      Map<Long,String> map = classListEntity.getDiseases() ;
			       
			       Iterator<Long> iter = map.keySet().iterator(); //得到key的集
			      
			       if(iter.hasNext()){  //如果有一个元素
				   	   Long type=iter.next();
				   	   tv_gjz1.setText(map.get(type));
				   	   tv_gjz1.setVisibility(View.VISIBLE);
				   	   if(iter.hasNext()){ // 有两个元素
				   		   Long type1=iter.next();
				   		   tv_gjz2.setText(map.get(type1));
	   		   	   		   tv_gjz2.setVisibility(View.VISIBLE);
		   		   	   		if(iter.hasNext()){ //有三个元素
		   		   	   			Long type2=iter.next();
		   		   	   			tv_gjz3.setText(map.get(type2));
		   		   	   			tv_gjz3.setVisibility(View.VISIBLE);		   		   	   		
		   		   	   		}else{
		   		   	   			tv_gjz3.setVisibility(View.INVISIBLE);
		   		   	   		
		   		   	   		}
				   		 
				   	   }else{
				   		   tv_gjz2.setVisibility(View.INVISIBLE);
			   	 	       tv_gjz3.setVisibility(View.INVISIBLE);
			   	     
			   	   }
			       }else{
			   
			   	   tv_gjz1.setVisibility(View.INVISIBLE);
			   	   tv_gjz2.setVisibility(View.INVISIBLE);
			   	   tv_gjz3.setVisibility(View.INVISIBLE);
			   	   
			   	   
			       }
			}
			
			else{
				tv_gjz1.setVisibility(View.INVISIBLE);
			   	tv_gjz2.setVisibility(View.INVISIBLE);
			   	tv_gjz3.setVisibility(View.INVISIBLE);
			   	 
			}
			
			// The listener is replaced on each bind, so the final entity it captures is always the
			// class the row currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DoctorClassActivity.this, NewClassDetailActivity.class);
					intent.putExtra("courseid", classListEntity.getCourseid());
		    		startActivity(intent);
				}
			});
			return convertView;
		}

		
	}

}
