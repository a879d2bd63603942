/*
 * Shows health records as a paged pull-to-refresh list that can be filtered by time range,
 * disease, hospital, department and doctor, and sorted in one of two orders. onCreate fetches the
 * filter options on a worker thread, and the handler builds the five-group filter menu from them
 * before running the first query. Later filter, sort, refresh and load-more actions reset or
 * advance pageNow and call queryData again. Worker threads only fetch data; the Handler applies
 * each result to the shared fields and views on the main thread, keyed by message codes 0, 1 and
 * 4. Delete and edit requests arrive over the Otto bus.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.adapter.HealthrecordAdapter;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoHRSearchItem;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.type.BaseType;
import com.dd.dds.android.doctor.expandtabview.ExpandTabView;
import com.dd.dds.android.doctor.expandtabview.ViewMiddle;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HealthRecordsActivity extends BaseActivity{
	private ListView listView;
	private RelativeLayout no_healthrecord,rl_select,rl_norecord;
	private LinearLayout ll_listView;
	ExpandTabView expandTabView;
	private MyPullRefreshListView lv_list;
	HealFileRefreshListener healFileRefreshListener;
	private HealthrecordAdapter healthrecordAdapter;
	/**
	 * Backs healthrecordAdapter: the handler clears it for page 0, appends later pages, then
	 * notifies the adapter.
	 */
	private List<VoHealthrecord> dateList=new ArrayList<>();
	// tabPage
	private ViewMiddle viewMiddle;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Filter groups for ViewMiddle, filled once by handler case 0 in this order: time, disease,
	 * hospital, department, doctor.
	 */
	List<List<BaseType>> list=new ArrayList<>();
	/**
	 * Zero-based page index; any filter, sort, pull-down or deletion resets it to 0, and only
	 * onMore increments it.
	 */
	private int pageNow=0;
	private int pageSize=10;
	private String startTime="";
	private String endTime="";
	private String diseasename="";
	private long hospitalId;
	private long departmentId;
	private long doctorId;
	private RelativeLayout rl_bytime;
	private TextView tv_bytime;
	private ImageView iv_bytime;
	/**
	 * "0" is sent when the first popup entry is chosen and "1" for any other entry; the default
	 * "1" matches selectPosition 1.
	 */
	private String orderby="1";
	private List<String> showList;
	private boolean flagiv=false;
	private int listItemHight;
	private PopupWindow popupWindow;
	private PopAdapter popadapter;
	/**
	 * Index of the popup entry that shows the check icon; it starts at 1 so it agrees with orderby
	 * "1".
	 */
	private int selectPosition=1;
	private List<BaseType> departments=new ArrayList<>();
	private List<BaseType> diseases=new ArrayList<>();
	private List<BaseType> hospitals=new ArrayList<>();
	private List<BaseType> doctors=new ArrayList<>();
	/**
	 * Id of the record named by the last delete or edit bus event.
	 */
	private long	hrid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_file_list);
		this.getPageName("HealthRecordsActivity");
		setRightImgBtn(R.drawable.add_icon);
		setHeaderTitle("我的健康档案");
		// Registered here and unregistered in onDestroy, so the @Subscribe methods receive
		// CallBackFlag events only while the activity exists.
		ParkAppBus.main.register(this);
		initDialog();
		AppManager.getAppManager().addActivity(this);
		showList=new ArrayList<>();
		orderby="1";
		initViews();
		// The fetched options arrive through the handler only after onCreate returns, so the
		// adapter set below is already attached when the first query result lands.
		getFileType();

		// Result code 14 is set up front, so the caller receives it however this screen finishes.
		setResult(14);
		healthrecordAdapter= new HealthrecordAdapter(this, dateList);
		lv_list.setAdapter(healthrecordAdapter);
	}


	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		rl_bytime=(RelativeLayout)finder.find(R.id.rl_bytime);
		tv_bytime=(TextView)finder.find(R.id.tv_bytime);
		iv_bytime=(ImageView)finder.find(R.id.iv_bytime);
		no_healthrecord=(RelativeLayout) finder.find(R.id.no_healthrecord);
		rl_norecord=(RelativeLayout) finder.find(R.id.rl_norecord);
		ll_listView=(LinearLayout) finder.find(R.id.ll_listView);
		lv_list=(MyPullRefreshListView)finder.find(R.id.lv_list);
		rl_select=(RelativeLayout)finder.find(R.id.ll_select);
		// The load-more footer stays hidden until a page of at least 10 records arrives.
		lv_list.hideFootView();
		healFileRefreshListener=new HealFileRefreshListener();
		lv_list.setOnRefreshListener(healFileRefreshListener);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// Placeholder built on the still-empty group list; handler case 0 replaces it with a
		// filled one.
		viewMiddle = new ViewMiddle(this,list);
		mViewArray.add(viewMiddle);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("筛查类别");
		// The order matters: PopAdapter maps index 0 to orderby "0" and index 1 to "1".
		showList.add("更新时间");
		showList.add("就诊时间");
		rl_bytime.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
				// The arrow points up while the popup is open; poponDismissListener turns it back
				// down.
				iv_bytime.setImageResource(R.drawable.health_icon_up);
                showPopupWindow(rl_bytime);
            }
        });
	}

	private void getFileType() {
		showDialog();
		// The network call runs off the main thread; success is posted as message 0, and failures
		// go through sendErrorMsg.
		new Thread(){
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {
					VoHRSearchItem searchItems= ac.getFileType();
					Message msg = handler.obtainMessage(0);
					msg.obj = searchItems;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();

	}
	
	//删除健康档案
	private void deleteHealthRecords() {
		showDialog();
		new Thread(){
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					// The server's reply is posted as message 4, where its code decides whether
					// the list is reloaded.
					DtoResult dtoResult = ac.deleteHealthRecords(hrid);
					Message msg = handler.obtainMessage(4);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Each map entry becomes a BaseType with the key as id and the value as name, in the map's
	 * iteration order. An empty map gives an empty list, and a null map throws
	 * NullPointerException at entrySet.
	 */
	public static List<BaseType> map2list(Map<Long,String> maps) {
		List<BaseType> users = new ArrayList<BaseType>();
		Iterator<Map.Entry<Long,String>> iterator = maps.entrySet().iterator();
		while (iterator.hasNext()) {
			BaseType baseType=new BaseType();
			Map.Entry<Long,String> entry = iterator.next();
			baseType.setId(entry.getKey());
			baseType.setName(entry.getValue());
			users.add(baseType);
		}
		return users;
	}

	private void queryData() {
		showDialog();
		new Thread(){
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					// Reads the filter fields as the main thread last set them; the result is
					// posted as message 1.
					List<VoHealthrecord> healthrecords = ac.queryData(diseasename, hospitalId, departmentId, doctorId, startTime, endTime, pageNow, pageSize,orderby);
					Message msg = handler.obtainMessage(1);
					msg.obj = healthrecords;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Built in a field initializer, so it is bound to the main looper. Every background result is
	 * applied here.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:{
					VoHRSearchItem _list= (VoHRSearchItem) msg.obj;
					departments=map2list(_list.getDepartments());
					diseases=HealthRecordsActivity.this.map2list(_list.getDiseases());
					doctors=map2list(_list.getDoctors());
					hospitals=map2list(_list.getHospitals());
					// The inner cases have no break, so control starts at case 0 and falls through
					// all five. They append the time, disease, hospital, department and doctor
					// groups in that order, and i ends at 5.
					int i=0;
					switch (i) {
						case 0:{
							// Onrefresh maps the time entries back by their display text, not by
							// their ids 0 to 4.
							List<BaseType> list1=new ArrayList<>();
							BaseType type11=new BaseType(0,"所有时间");
							BaseType type22=new BaseType(1,"最近一个月");
							BaseType type33=new BaseType(2,"最近三个月");
							BaseType type44=new BaseType(3,"近半年");
							BaseType type55=new BaseType(4,"近一年");
							list1.add(type11);
							list1.add(type22);
							list1.add(type33);
							list1.add(type44);
							list1.add(type55);
							list.add(list1);i++;
						}
						case 1:{
							BaseType type0;
							List<BaseType> list2=new ArrayList<>();
								// Each leading "all" entry carries id 0, the same value the id
								// filters hold when unset.
								type0=new BaseType(0,"所有疾病");
								list2.add(type0);
								for(BaseType bt1:diseases){
									// Disease names are trimmed because onRefresh sends the
									// displayed text itself as the diseasename filter.
									BaseType type1=new BaseType(bt1.getId(),bt1.getName().trim());
									list2.add(type1);
								}

								list.add(list2);i++;
						}
						case 2:{
							List<BaseType> list3=new ArrayList<>();
							BaseType typehs=new BaseType(0,"所有医院");
							list3.add(typehs);
							for(BaseType bt2:hospitals){
								BaseType type2=new BaseType(bt2.getId(),bt2.getName());
								list3.add(type2);
							}
						list.add(list3);i++;
						}case 3:{
							List<BaseType> list4=new ArrayList<>();
							BaseType typehdp=new BaseType(0,"所有部门");
							list4.add(typehdp);
							for(BaseType bt3:departments){
								BaseType type3=new BaseType(bt3.getId(),bt3.getName());
								list4.add(type3);
							}
							list.add(list4);i++;
						}case 4:{
							List<BaseType> list5=new ArrayList<>();
							BaseType typehdc=new BaseType(0,"所有医生");
							list5.add(typehdc);
							for(BaseType bt4:doctors){
								BaseType type4=new BaseType(bt4.getId(),bt4.getName());
								list5.add(type4);
							}
							list.add(list5);i++;
						}
					}
					// Rebuilt with the filled groups. Clearing mViewArray leaves only this
					// instance, so getPositon returns 0 for it.
					viewMiddle = new ViewMiddle(HealthRecordsActivity.this,list);
					mViewArray.clear();
					mViewArray.add(viewMiddle);
					ArrayList<String> mTextArray = new ArrayList<String>();
					mTextArray.add("筛查类别");
					expandTabView.setValue(mTextArray, viewMiddle);
					expandTabView.setTitle("筛查类别", 0);
					viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

						@Override
						public void getValue(String showText,int i,long id) {
							onRefresh(viewMiddle, showText,i,id);
						}
					});
					// The first query runs with no time range and the default values of the other
					// filters.
					endTime="";
					startTime="";


					queryData();
				}
					break;
				case 1:{
					// A reply restores the list layout in case an earlier empty first page
					// replaced it with the empty-state view.
					rl_select.setVisibility(View.VISIBLE);
					rl_norecord.setVisibility(View.VISIBLE);
					ll_listView.setVisibility(View.VISIBLE);
					no_healthrecord.setVisibility(View.GONE);
					List<VoHealthrecord> _List = (List<VoHealthrecord>) msg.obj;
					// A null reply and an empty one are both handled as no data.
					if(_List!=null&&_List.size()>0){
						if (pageNow == 0) {
							dateList.clear();
						}

						// A full page means more may follow. For example, 10 records show the
						// footer, while 7 hide it because a short page is the last.
						if (_List.size() < 10) {

							lv_list.hideFootView();
						}else{
							lv_list.showFootView();
						}

						dateList.addAll(_List);
					}else{
						// An empty first page swaps the list and filter bar for the empty-state
						// view.
						if (pageNow == 0) {
							dateList.clear();
							rl_select.setVisibility(View.GONE);
							rl_norecord.setVisibility(View.GONE);
							ll_listView.setVisibility(View.GONE);
							no_healthrecord.setVisibility(View.VISIBLE);
							// The toast appears only when every filter is set: time range,
							// disease, hospital, department and doctor. Otherwise the empty view
							// shows with no message.
							if(!"".equals(endTime)&&!"".equals(startTime)&&!"".equals(diseasename)&&0L!=hospitalId&&0L!=departmentId&&0L!=doctorId){
								UIHelper.ToastMessage(HealthRecordsActivity.this,"此条件无记录");
							}
						}else{
							// An empty later page means there are no more records, so the footer
							// is hidden.
							lv_list.hideFootView();
							UIHelper.ToastMessage(HealthRecordsActivity.this,"没有更多的健康档案");
						}
					}
					healthrecordAdapter.notifyDataSetChanged();
					// Both completion calls run whichever gesture started the load, so neither
					// indicator is left spinning.
					lv_list.onRefreshComplete();
					lv_list.onMoreRefreshComplete();
				}
				break;
				case 3:{//加载数据
					List<VoHealthrecord> _healthList = (List<VoHealthrecord>) msg.obj;
					if(_healthList.size()>0){
						if (pageNow == 0) {
							dateList.clear();
						}

						// Shows the footer only when exactly 10 records arrive; 9 or 11 both hide
						// it.
						if (_healthList.size() <10) {
							lv_list.hideFootView();
						}else if( _healthList.size()>10){
							lv_list.hideFootView();
						}
						else{
							lv_list.showFootView();
						}
						dateList.addAll(_healthList);
					}
					healthrecordAdapter.notifyDataSetChanged();
					lv_list.onRefreshComplete();
					lv_list.onMoreRefreshComplete();
				}
				break;
				case 4:{
					DtoResult result = (DtoResult) msg.obj;
					// "000000" marks success: every filter is reset and page 0 is reloaded, so the
					// list matches the server after the removal.
					if(result.getCode().equals("000000")){
						UIHelper.ToastMessage(HealthRecordsActivity.this, "删除成功");
						startTime="";
						endTime="";
						diseasename="";
						hospitalId=0;
						departmentId=0;
						doctorId=0;
						pageNow=0;
						queryData();

					}else {
						UIHelper.ToastMessage(HealthRecordsActivity.this, "删除失败");
					}
				}
				default:
					break;
			}
			// Runs after every message, successful ones included.
			handleErrorMsg(msg);
		}
	};

	/**
	 * 下拉刷新与加载更多
	 */
	class HealFileRefreshListener implements MyPullRefreshListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			// Pull-down clears every filter as well as reloading from the first page.
			pageNow=0;
			startTime="";
			endTime="";
			diseasename="";
			hospitalId=0;
			departmentId=0;
			doctorId=0;
			queryData();
		}

		@Override
		public void onMore() {
			// Requests the next page with the current filters; handler case 1 appends it to
			// dateList.
			pageNow++;
			queryData();
		}

	}

	/**
	 * Maps the chosen entry onto a filter field by the name of group i. For example, in group
	 * "医院", choosing "所有医院" sets hospitalId to 0, and any other entry sets it to that entry's id.
	 */
	private void onRefresh(View view, String showText,int i,long id) {
		initDialog();
		expandTabView.onPressBack();
		int position = getPositon(view);
		String typeName=viewMiddle.getGroups().get(i).getName();
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		if(typeName.equals("医院")){
			if(showText.equals("所有医院")){
				hospitalId=0;
			}else {
				hospitalId=id;
			}
		}else if(typeName.equals("疾病")){
			if(showText.equals("所有疾病")) {
				diseasename = "";
			}else{
				diseasename = showText;
			}
		}else if(typeName.equals("科室")){
			if(showText.equals("所有科室")) {
				departmentId =0;
			}else{
				departmentId =id;
			}
		}else if(typeName.equals("医生")){
			if(showText.equals("所有医生")) {
				doctorId =0;
			}else{
				doctorId =id;
			}
		}else{
			// The range ends now and starts N days earlier, both as millisecond strings. For 30
			// days the offset is 3600*24*30*1000 = 2,592,000,000 ms. That exceeds int's
			// 2,147,483,647, so the L suffix keeps the arithmetic in long.
			long sysTime=System.currentTimeMillis();
			endTime=System.currentTimeMillis()+"";
			if(showText.equals("最近一个月")){
				long oneMonth=3600L*24*30*1000;
				startTime=(sysTime-oneMonth)+"";
			}else if(showText.equals("最近三个月")){
				long oneMonth=3600L*24*90*1000;
				startTime=(sysTime-oneMonth)+"";
			}else if(showText.equals("近半年")){
				long oneMonth=3600L*24*180*1000;
				startTime=(sysTime-oneMonth)+"";
			}else if(showText.equals("近一年")){
				// "近一年" uses 360 days, an offset of 31,104,000,000 ms.
				long oneMonth=3600L*24*360*1000;
				startTime=(sysTime-oneMonth)+"";
			}else{
				endTime="";
				startTime="";
			}
		}
		// Any filter change restarts at the first page.
		pageNow=0;
		queryData();
	}


	@Override
	public void onRefresh(View v) {
		super.onRefresh(v);
		Intent intent=new Intent(HealthRecordsActivity.this,AddHealthRecordActiy.class);
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add and update screens share request 11. Only result code 12 reloads the list, using
		// the current filters and the current pageNow.
		if(resultCode==12){
			queryData();

		}
	}
	@Subscribe
	public void callBackDelete(CallBackFlag backFlag){
		// Both subscribers receive every CallBackFlag and filter by type: 1 means delete and 2
		// means edit. Events with a null id are ignored.
		if(backFlag.getId()!=null&&backFlag.getType()==1){
			hrid=backFlag.getId();
			deleteHealthRecords();
		}
	}
	@Subscribe
	public void callBackUpdate(CallBackFlag backFlag){
		if(backFlag.getId()!=null&&backFlag.getType()==2){
			hrid=backFlag.getId();
			Intent intent=new Intent(HealthRecordsActivity.this,UpdateNewRecordActiy.class);
			// The record id is passed as the long extra "hrid".
			intent.putExtra("hrid", hrid);
			startActivityForResult(intent, 11);
		}
	}
	/**
	 * 返回视图在mViewArray中的位置，找不到时返回-1
	 */
	private int getPositon(View tView) {
		// Views are compared by identity, not equals; -1 tells onRefresh to leave the tab titles
		// alone.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	public void showPopupWindow(View parent) {
		// 加载popupWindow的布局文件
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.time_list, null);
		listView = (ListView) layout.findViewById(R.id.time_list);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The adapter is created on the first show; later shows pass showList again through
		// update.
		if (popadapter == null) {
			popadapter = new PopAdapter(HealthRecordsActivity.this, showList);
			listView.setAdapter(popadapter);
		} else {
			popadapter.update(showList);
		}

		if (popupWindow == null) {
			// The popup is created once at a third of the screen width and reused on every later
			// show.
			popupWindow = new PopupWindow(layout, manager.getDefaultDisplay().getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.setOutsideTouchable(true);
		// Dims the window while the popup is open; onDismiss restores full opacity.
		backgroundAlpha(0.8f);
		int i =-manager.getDefaultDisplay().getWidth() / 3+popupWindow.getWidth();
		// Drops the popup below the sort button, shifted 50 px to the left.
		popupWindow.showAsDropDown(parent,-50, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ParkAppBus.main.unregister(this);
	}

	// 设置透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 自定义popupwindow关闭事件控制透明度
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Undoes the dimming and the arrow change made when the popup opened.
			backgroundAlpha(1.0f);
			iv_bytime.setImageResource(R.drawable.health_icon_down);
		}

	}


	class PopAdapter extends BaseAdapter {
		private Context con;
		private List<String> list;
		// xml转view
		private LayoutInflater inflater = null;

		public PopAdapter(Context con, List<String> list) {
			this.con = con;
			this.list = list;
			inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void update(List<String> data) {
			// Swaps the list reference and redraws the rows.
			list = data;
			notifyDataSetChanged();
		}

		public final class MyHolder {
			TextView te_all = null;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.time_list_item, parent, false);
			}

			final String intro = list.get(position);
			TextView te_all=ViewHolder.get(convertView, R.id.tv_timename);
			ImageView iv_green_icon=ViewHolder.get(convertView,R.id.iv_green_icon);
			// Only the entry matching selectPosition shows the check icon.
			if(selectPosition==position){
				iv_green_icon.setVisibility(View.VISIBLE);
			}else{
				iv_green_icon.setVisibility(View.INVISIBLE);
			}
			te_all.setText(intro);
			// The listener is set again on every bind because a recycled convertView may now stand
			// for a different position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Choosing an entry sets its label and sort order, restarts at page 0,
						// reloads and closes the popup.
						tv_bytime.setText(list.get(position));
						if(position==0) {
							orderby="0";
						}else{
							orderby = "1";
						}
						selectPosition=position;
						pageNow=0;
						iv_bytime.setImageResource(R.drawable.health_icon_down);
						queryData();
						popupWindow.dismiss();
				}
			});
			return convertView;
		}
	}
}
