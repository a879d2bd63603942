/*
 * Lists the user's collected doctor classes as a paged pull-to-refresh list. When the first page
 * is empty, an intro layout is shown instead. getClassList calls getmDoctorClass on a worker
 * thread with a 0-based pageNow and posts the result to a main-thread handler. The handler fills
 * the shared list, decides whether the load-more footer appears, and refreshes the adapter. The
 * activity registers on the ParkAppBus.main bus in onCreate and unregisters in onDestroy. A
 * ClassdetailToCollection event of type 1 reloads from the first page. Tapping a row opens
 * ClassDetailActivity for that course.
 */
package com.dd.dds.android.doctor.activity.mine;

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
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.service.ClassDetailActivity;
import com.dd.dds.android.doctor.activity.service.ClassdetailToCollection;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述:我的收藏界面
 */
public class MycollectionActivity extends BaseActivity
{ 
	/**
     *  收藏的医生课堂列表
     */

	private MyPullRefreshListView classList;

	/**
     *  医生课堂适配器
     */

	private ClassAdapter classAdapter;
	/**
	 * The adapter holds this same list by reference, and only the handler changes it, on the main
	 * thread.
	 */
	private List<DtoDoctorClass> list = new ArrayList<DtoDoctorClass>();
	private int pageSize = 10;
	/**
	 * A 0-based page index. onRefresh and the type-1 bus event reset it to 0, and onMore
	 * increments it before fetching.
	 */
	private int pageNow = 0;

	private RelativeLayout ll_intro;

	/**
	 * One listener serves both gestures: pull-down refetches page 0 and load-more requests
	 * pageNow+1.
	 */
	ChOnClassRefreshListener ChOnClassRefreshListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_class_list);
		getPageName("DoctorClassActivity");
		// Registering here is paired with the unregister call in onDestroy, so the subscriber
		// below receives events only while the activity exists.
		ParkAppBus.main.register(this);
		AppManager.getAppManager().addActivity(this);

		setHeaderTitle("我的收藏");

		hideRightBtn();
		// The fetch starts before the views and adapter are assigned. This works because the
		// result is handled on the main thread only after onCreate returns.
		getClassList();
		classList = (MyPullRefreshListView) findViewById(R.id.class_list);
		ll_intro = (RelativeLayout) findViewById(R.id.ll_intro);
		
		ChOnClassRefreshListener = new ChOnClassRefreshListener();
		classList.setOnRefreshListener(ChOnClassRefreshListener);
		// The footer starts hidden and is shown only after a full page arrives.
		classList.hideFootView();
		classAdapter = new ClassAdapter(list, getLayoutInflater(),
				getApplicationContext());
		
		classList.setAdapter(classAdapter);

	}

	/**
     * 描述:获取收藏的医生课堂列表
     */
	private void getClassList()
	{

		showDialog();
		new Thread() {
			public void run()
			{
				AppContext ac = getAppContext();
				try
				{
					// 获取收藏列表
					List<DtoDoctorClass> list = ac.getmDoctorClass(pageNow,
							pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();

				}
				catch (AppException e)
				{
					// The error is sent to the same handler, which dismisses the dialog and then
					// calls handleErrorMsg.
					sendErrorMsg(handler, e);

				}
			}
		}.start();
	}

	/**
	 * The handler is created during field initialisation on the main thread, so its messages run
	 * on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:// 获取数据成功进行界面的跟新操作
					List<DtoDoctorClass> _classList = (List<DtoDoctorClass>) msg.obj;
					if (_classList != null && _classList.size() > 0)
					{
						ll_intro.setVisibility(View.GONE);
						classList.setVisibility(View.VISIBLE);
						// Page 0 replaces the list contents, and later pages are appended.
						if (pageNow == 0)
						{
							list.clear();
						}
						// The footer is shown only when exactly 10 items arrive. For example, 10
						// items show it, while 7 or 12 items hide it.
						if (_classList.size() < 10)
						{
							classList.hideFootView();
						}
						else if (_classList.size() > 10)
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
						// An empty first page shows the intro layout. An empty later page only
						// hides the footer and shows a toast.
						if (pageNow == 0)
						{
							 list.clear();
							 ll_intro.setVisibility(View.VISIBLE);
							 classList.setVisibility(View.GONE);
						}
						else
						{
							classList.hideFootView();
							UIHelper.ToastMessage(MycollectionActivity.this, "没有更多收藏了");
						}
					}
					// 更新收藏列表
					classAdapter.notifyDataSetChanged();
					// 停止刷新动画
						classList.onRefreshComplete();
						// Both completion calls run whichever gesture triggered the load.
						classList.onMoreRefreshComplete();
					break;
			}
			dismissDialog();
			// This runs after the switch for every message, so errors from sendErrorMsg are
			// handled once the dialog is closed.
			handleErrorMsg(msg);
		}
	};

	class ChOnClassRefreshListener implements MyPullRefreshListView.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{
			pageNow = 0;
			getClassList();
		}

		@Override
		public void onMore()
		{
			// The increment happens before the fetch, so the request asks for the next page.
			pageNow++;
			getClassList();
		}
	}

	/**
     *
     * Class Name: ClassAdapter
     * <p>
     * Description: 列表
     * </p>
     */
	class ClassAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<DtoDoctorClass> contents;
		Context context;

		public ClassAdapter(List<DtoDoctorClass> contents,
				LayoutInflater inflater, Context context)
		{
			// The list reference is stored without copying, so it is the activity's own list.
			this.contents = contents;
			this.inflater = inflater;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return contents.size();
		}

		@Override
		public Object getItem(int position)
		{
			return contents.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// A layout is inflated only when no recycled row is passed in.
				convertView = inflater.inflate(R.layout.doctor_class_item,
						parent, false);
			}

			final DtoDoctorClass classListEntity = contents.get(position);
			ImageView classIcon = ViewHolder.get(convertView, R.id.dc_img);
			RelativeLayout layout = ViewHolder.get(convertView,
					R.id.linearLayout1);
			TextView title = ViewHolder.get(convertView, R.id.dc_title);
			TextView content = ViewHolder.get(convertView, R.id.dc_text);

			TextView tv_gjz1 = ViewHolder.get(convertView, R.id.tv_gjz1);
			TextView tv_gjz2 = ViewHolder.get(convertView, R.id.tv_gjz2);
			TextView tv_gjz3 = ViewHolder.get(convertView, R.id.tv_gjz3);

			TextView tv_fbsj = ViewHolder.get(convertView, R.id.tv_fbsj);
			// The image URL is the upload base path with the class's path appended.
			ImageLoader.getInstance().displayImage(
					AppContext.getInstance().getUploadfilepic()
							+ classListEntity.getPath(), classIcon,
					ImageLoadOptions.getOptions2());
			title.setText(classListEntity.getName());
			content.setText(classListEntity.getBrief() == null ? ""
					: classListEntity.getBrief());
			// When createDate is null, the fallback text "时间不详" is shown instead of a formatted
			// time.
			String fbsj = "时间不详";
			if (classListEntity.getCreateDate() != null)
			{
				// The date is turned into epoch milliseconds before formatting.
				fbsj = DateUtil.formatTimeOfMessage(classListEntity
						.getCreateDate().getTime());
			}
			tv_fbsj.setText(fbsj);
			// Up to three disease names fill the tag views, in the map's key iteration order.
			// Every branch sets the visibility of all three tags, so a recycled row never keeps
			// stale tags. For example, two diseases show tags 1 and 2 and hide tag 3.
			if (classListEntity.getDiseases() != null)
			{
				layout.setVisibility(View.VISIBLE);
				Map<Long, String> map = classListEntity.getDiseases();
				Iterator<Long> values = map.keySet().iterator();
				if (values.hasNext())
				{
					tv_gjz1.setText(map.get(values.next()));
					tv_gjz1.setVisibility(View.VISIBLE);
					if (values.hasNext())
					{
						tv_gjz2.setText(map.get(values.next()));
						tv_gjz2.setVisibility(View.VISIBLE);
						if (values.hasNext())
						{
							tv_gjz3.setText(map.get(values.next()));
							tv_gjz3.setVisibility(View.VISIBLE);
						}
						else
						{
							// 隐藏
							tv_gjz3.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						// 隐藏
						tv_gjz2.setVisibility(View.INVISIBLE);
						// INVISIBLE keeps the tag's space in the layout, while GONE would remove
						// it.
						tv_gjz3.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					// 隐藏
					tv_gjz1.setVisibility(View.INVISIBLE);
					tv_gjz2.setVisibility(View.INVISIBLE);
					tv_gjz3.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// 隐藏
				tv_gjz1.setVisibility(View.INVISIBLE);
				tv_gjz2.setVisibility(View.INVISIBLE);
				tv_gjz3.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(MycollectionActivity.this,
							ClassDetailActivity.class);
					intent.putExtra("courseid", classListEntity.getCourseid());
					// Request code 11 is used here. This class has no onActivityResult, so it
					// reloads only through the ClassdetailToCollection subscriber.
					startActivityForResult(intent, 11);
				}
			});
			return convertView;
		}
	}
	@Subscribe
	public void callback(ClassdetailToCollection backFlag){
		// Only type 1 reloads. It resets pageNow to the first page before fetching.
		if(backFlag.getType()==1){
			pageNow = 0;
			getClassList();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregistering here stops bus events from reaching a destroyed activity.
		ParkAppBus.main.unregister(this);
	}
}
