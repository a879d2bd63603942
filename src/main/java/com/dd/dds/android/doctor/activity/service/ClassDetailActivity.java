/*
 * Shows one course's detail screen: the course id from the launching Intent drives a background
 * metadata request, a WebView page load and a favorite toggle. Each network call runs on its own
 * new Thread and posts its result to the shared handler, with what 0 for detail, 1 for collect and
 * 2 for un-collect. The handler updates the views on the main thread, then dismisses the progress
 * dialog and passes the message to handleErrorMsg. The collect flag and collectnum are first set
 * by the detail load, and successful toggles then adjust them locally instead of reloading.
 */
package com.dd.dds.android.doctor.activity.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.Iterator;
import java.util.Map;

/**
 * 课堂详情
 */
@SuppressLint("JavascriptInterface")
public class ClassDetailActivity extends BaseActivity 
{		
	/**
	 * Read from the "courseid" extra, with -1 when the extra is absent; it keys every request and
	 * the web page URL.
	 */
	private Long courseid;
	private String fbsj;
	private String File_Cur;
	private TextView tv_title,tv_fbsj,tv_weiguan,tv_shoucang,tv_gjz1,tv_gjz2,tv_gjz3,tv_detail,tv_text;
	/**
	 * Decides whether a tap on ll_collect favorites or un-favorites the course; it stays false
	 * until the detail arrives.
	 */
	private boolean collect;
	private LinearLayout ll_collect;
	private TextView is_collect;
	private RelativeLayout rl_label;
	
	/**
	 * Favorite count shown in tv_shoucang; it is stored from the detail, then changed by one on
	 * each successful toggle.
	 */
	private Long collectnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_class_detail);

		getPageName("ClassDetailActivity");
		
		//获取课程id
		Intent intent = this.getIntent();
		// getLongExtra returns a primitive long, which is autoboxed into the Long field.
		courseid = intent.getLongExtra("courseid", -1);
		AppManager.getAppManager().addActivity(this);

		setHeaderTitle("课堂详情");
		
		File_Cur = AppContext.IMAGE_PATH;
		hideRightBtn();
		// initViews builds the page URL from courseid, so the id must be read first, and the views
		// must be bound before any handler message can write to them.
		initViews();
		getClassDetail();
	}
	
	/**
	 * The result reaches the handler as what 0, or as an error message through sendErrorMsg.
	 */
	private void getClassDetail()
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
    				//获取课堂详情				
    				DtoDoctorClass doctorClass = ac.getClassDetail(courseid);
    				// obtainMessage binds the message to handler, so sendToTarget delivers it on
    				// the main thread where the views may be touched.
    				Message msg = handler.obtainMessage(0);
    				msg.obj =  doctorClass;
					msg.sendToTarget();	
    			}
    			catch (AppException e)
    			{
    				sendErrorMsg(handler, e);
    			} 					
        	}
        }.start();			
	}
	
	/**
	 * Un-favorites the course; the server reply arrives as what 2.
	 */
	private void deleteClass()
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
    				//取消收藏				
    				DtoResult dtoresult = ac.noCollect(courseid);
    				Message msg = handler.obtainMessage(2);
    				msg.obj =  dtoresult;
					msg.sendToTarget();	 
    			}
    			catch (AppException e)
    			{
    				sendErrorMsg(handler, e);
    			} 					
        	}
        }.start();
	}
	
	/**
	 * Favorites the course; the server reply arrives as what 1.
	 */
	private void collectClass()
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
    				//收藏课堂				
    				DtoResult dtoresult = ac.isCollect(courseid);
    				Message msg = handler.obtainMessage(1);
    				msg.obj =  dtoresult;
					msg.sendToTarget();	 
    			}
    			catch (AppException e)
    			{
    				sendErrorMsg(handler, e);
    			} 					
        	}
        }.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Whichever case runs, and also for messages no case matches, the dialog is dismissed and
		// the message is then given to handleErrorMsg.
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 0:
				DtoDoctorClass doctorClass = (DtoDoctorClass)msg.obj;
				if(doctorClass != null)
				{
					tv_title.setText(doctorClass.getName());
					// Kept so that later toggles can adjust the shown count without another
					// request.
					collectnum = doctorClass.getFavoritecount();
					tv_weiguan.setText("围观："+doctorClass.getPv());
					tv_shoucang.setText("收藏："+doctorClass.getFavoritecount().toString());
					
					// 设置收藏  1已收藏 其他 未收藏
					if(doctorClass.getFavoritestatus() == 1l){
						is_collect.setText("已收藏");
						collect = true;
					}else{
						is_collect.setText("未收藏");
						collect = false;
					}
					
					// 获取发布时间
					if(doctorClass.getCreateDate() != null)
					fbsj = DateUtil.formatLongtoString(doctorClass.getCreateDate().getTime());
					else
						fbsj = "时间不详";
					tv_fbsj.setText(fbsj);
					
					//设置关键字 
					if(doctorClass.getDiseases() != null)
					{
						// Up to three keywords are shown, in the map's key iteration order; for
						// example, a map with five entries fills only the first three slots, and a
						// map with two leaves tv_gjz3 as the layout set it.
						rl_label.setVisibility(View.VISIBLE);
					      Map<Long,String> map = doctorClass.getDiseases() ;
					       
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
				   		   	   		}
						   	   }
					       }
					}else{
						rl_label.setVisibility(View.GONE);
					}
					
				}
				break;
			case 1:			
				DtoResult dtoResult = (DtoResult)msg.obj;
				// Only this exact result code is treated as success; any other code shows a
				// failure toast and leaves the count and flag unchanged.
				if("010024".equals(dtoResult.getCode()))
				{
					ClassdetailToCollection classdetailToCollection = new ClassdetailToCollection();
					classdetailToCollection.setType(1);
					// Posts an event of type 1 on ParkAppBus.main so that subscribers elsewhere
					// can react to the change.
					ParkAppBus.main.post(classdetailToCollection);
					UIHelper.ToastMessage(getApplication(), "收藏成功");
					// Example: a shown count of 7 becomes 8 locally.
					collectnum +=1;
					tv_shoucang.setText("收藏："+collectnum.toString());
					is_collect.setText("已收藏");
					collect = true;
				}else{
					UIHelper.ToastMessage(getApplication(), "收藏失败".toString());
				}
				
				break;
			case 2:
				DtoResult dtoresult2 = (DtoResult)msg.obj;
				// Un-favoriting checks a different success code, but it posts the same type 1
				// event.
				if("010025".equals(dtoresult2.getCode()))
				{
					ClassdetailToCollection classdetailToCollection = new ClassdetailToCollection();
					classdetailToCollection.setType(1);
					ParkAppBus.main.post(classdetailToCollection);
					UIHelper.ToastMessage(getApplication(), "取消收藏成功".toString());
					is_collect.setText("未收藏");
					// Example: a shown count of 8 drops back to 7.
					collectnum -=1;
					tv_shoucang.setText("收藏："+collectnum.toString());
					collect = false;
					
				}else{
					UIHelper.ToastMessage(getApplication(), "取消收藏失败".toString());
				}
				break;
			}
			dismissDialog();
			handleErrorMsg(msg);
		}
	};
	
	// 初始化 视图函数设置
	private void initViews()
	{
		ViewFinder finder  = new ViewFinder(this);
		rl_label =(RelativeLayout) finder.find(R.id.rl_label);
		is_collect = (TextView)finder.find(R.id.is_collect);
		tv_title = (TextView)finder.find(R.id.tv_title);
		tv_fbsj = (TextView)finder.find(R.id.tv_fbsj);
		tv_weiguan = (TextView)finder.find(R.id.tv_weiguan);
		tv_shoucang = (TextView)finder.find(R.id.tv_shoucang);
		tv_gjz1 = (TextView)finder.find(R.id.tv_gjz1);
		tv_gjz2 = (TextView)finder.find(R.id.tv_gjz2);
		tv_gjz3 = (TextView)finder.find(R.id.tv_gjz3);
		ll_collect = (LinearLayout)finder.find(R.id.ll_collect);
		// The action depends on collect, so a tap before the detail arrives always tries to
		// favorite.
		ll_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!collect){
					collectClass();
				}else{
					deleteClass();
				}
				
			}
		});
		
		//设置详细的网页显示
		web_view = (WebView) finder.find(R.id.web_view);
		// JavaScript is enabled for the course page that is loaded below.
		web_view.getSettings().setJavaScriptEnabled(true);
		// The base address comes from getDownapkurl and the course id is appended as a query; for
		// example, id 42 ends in detailedclass.jsp?id=42.
		url = AppContext.getInstance().getDownapkurl()
				+ "page/mms/detailedclass.jsp?id=" + courseid.toString();
		
		web_view.loadUrl(url);
		
		
	}
	// 图片加载
	Html.ImageGetter imageGetter ;
	String content;	
	private String url;
	private WebView web_view;
	private ImageView img_class;

}
