/*
 * Shows the signed-in user's doctors as a paged pull-to-refresh list. When no doctors come back, a
 * "find doctor" prompt is shown instead. Each fetch runs getmDoctor on a worker thread and posts
 * the result as a what=0 message to the handler. The handler runs on the main thread and fills the
 * shared list, toggles the footer and empty views, and records in preferences whether any doctor
 * is followed. Pull-down, returning from FindDoctorActivity and the first load all fetch page 1.
 * Load-more fetches the next page, and rows open DoctorStationActivity.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.dd.dds.android.doctor.activity.find.DoctorStationActivity;
import com.dd.dds.android.doctor.activity.find.FindDoctorActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoDoctor;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的医生界面
 */

public class MyDoctorActivity extends BaseActivity {
	/** 我的医生列表 */
	private MyPullRefreshListView myDoctorList;

	/**
	 * One listener serves both gestures: pull-down reloads page 1 and load-more asks for the next
	 * page.
	 */
	ChOnDoctorRefreshListener ChOnDoctorRefreshListener;

	/** 没有医生时显示的布局 */
	private RelativeLayout rl_no_doctor;

	/** 发现医生 */
	private TextView tv_finddoctor;

	/** 我的医生适配器 */
	private MyDoctorAdapter myDoctorAdapter;
	/**
	 * The adapter holds this same list by reference, so the handler's clear and addAll calls
	 * followed by notifyDataSetChanged are what refresh the rows.
	 */
	private List<DtoDoctor> list = new ArrayList<DtoDoctor>();
	private int pageSize = 10;
	/**
	 * A 1-based page index sent with each request. Refresh and onActivityResult reset it to 1, and
	 * onMore increments it.
	 */
	private int pageNow = 1;
	private String s_findoctorString = "<font color='#cccccc'>专业咨询，点击</font><font color='#00c60b'>查找医生</font>";
	/**
	 * Holds getCounts() of the first item of the latest non-empty page. It is compared with
	 * pageNow to decide whether the load-more footer stays visible.
	 */
	private Short counts = 1;
	/**
	 * The user_info store. The handler writes attentiondoctor as true for any non-empty page and
	 * false when page 1 comes back empty.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_doctor_list);
		getPageName("MyDoctorActivity");
		AppManager.getAppManager().addActivity(this);

		setHeaderTitle("我的医生");
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		setRightBtn(R.drawable.history_icon);
		myDoctorList = (MyPullRefreshListView) findViewById(R.id.doctor_list);
		rl_no_doctor = (RelativeLayout) findViewById(R.id.rl_no_doctor);
		tv_finddoctor = (TextView) findViewById(R.id.tv_finddoctor);
		tv_finddoctor.setText(Html.fromHtml(s_findoctorString));

		myDoctorList = (MyPullRefreshListView) findViewById(R.id.doctor_list);
		ChOnDoctorRefreshListener = new ChOnDoctorRefreshListener();
		myDoctorList.setOnRefreshListener(ChOnDoctorRefreshListener);
		// The footer stays hidden until a response shows that counts differs from the current
		// page.
		myDoctorList.hideFootView();
		myDoctorAdapter = new MyDoctorAdapter(list, getLayoutInflater(), getApplicationContext());
		myDoctorList.setAdapter(myDoctorAdapter);
		getmDoctorList();

		tv_finddoctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDoctorActivity.this, FindDoctorActivity.class);
				// Request code 1. onActivityResult reloads page 1 for any code and result, so the
				// list is refetched after returning from the search.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 描述:获取医生列表
	 */
	private void getmDoctorList() {

		// The dialog opened here is dismissed by handleMessage for both the success message and
		// the error message.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					// 获取数据
					List<DtoDoctor> list = ac.getmDoctor(pageNow, pageSize);
					// Views and the shared list are only touched on the main thread, so the result
					// is posted as what=0 instead of being applied here.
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
	 * The handler is built during field initialisation on the main thread, so handleMessage runs
	 * on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取数据成功进行界面的跟新操作
				List<DtoDoctor> _doctorList = (List<DtoDoctor>) msg.obj;
				if (_doctorList != null && _doctorList.size() > 0) {
					counts = _doctorList.get(0).getCounts();
					rl_no_doctor.setVisibility(View.GONE);
					myDoctorList.setVisibility(View.VISIBLE);
					// hideRightBtn below hides the history button; a list with doctors shows it again.
					findViewById(R.id.rl_refresh).setClickable(true);
					findViewById(R.id.rl_refresh).setVisibility(View.VISIBLE);
					preferences.edit().putBoolean("attentiondoctor", true).apply();
					// Page 1 replaces the list contents, and later pages are appended.
					if (pageNow == 1) {
						list.clear();
					}
					// The Short is unboxed before the comparison. For example, with counts 3 the
					// footer shows on pages 1 and 2 and is hidden once onMore has raised pageNow
					// to 3.
					if (counts == pageNow) {
						myDoctorList.hideFootView();
					} else {
						myDoctorList.showFootView();
					}
					list.addAll(_doctorList);
				} else {
					// An empty first page switches to the no-doctor layout. An empty later page
					// only hides the footer and shows a toast.
					if (pageNow == 1) {
						preferences.edit().putBoolean("attentiondoctor", false).apply();
						list.clear();
						hideRightBtn();
						rl_no_doctor.setVisibility(View.VISIBLE);
						myDoctorList.setVisibility(View.GONE);
					} else {
						myDoctorList.hideFootView();
						UIHelper.ToastMessage(MyDoctorActivity.this, "没有更多我的医生");
					}
				}
				// 更新医生列表
				myDoctorAdapter.notifyDataSetChanged();
				// 停止刷新动画
				myDoctorList.onRefreshComplete();
				// Both completion calls run whichever gesture started the fetch, so neither the
				// pull-down animation nor the load-more animation is left running.
				myDoctorList.onMoreRefreshComplete();
				break;
			}
			dismissDialog();
			// This runs after the switch for every message, so error messages posted by
			// sendErrorMsg are handled once the dialog is closed.
			handleErrorMsg(msg);
		}
	};

	@Override
	public void onRefresh(View view) {
		// This is the base-class hook that takes a View, separate from the list's no-argument
		// onRefresh(). It opens the consultation history.
		Intent intent = new Intent(this, ConsultHistoryActivity.class);
		startActivity(intent);
	}

	class ChOnDoctorRefreshListener implements MyPullRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			pageNow = 1;
			getmDoctorList();
		}

		@Override
		public void onMore() {
			// The increment happens before the fetch, so the request asks for the page after the
			// last one loaded.
			pageNow++;
			getmDoctorList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pageNow = 1;
		getmDoctorList();
	}

	/**
	 *
	 * Class Name: MyDoctorAdapter
	 * <p>
	 * 我的医生列表适配器
	 */
	class MyDoctorAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DtoDoctor> contents;
		Context context;

		public MyDoctorAdapter(List<DtoDoctor> contents, LayoutInflater inflater, Context context) {
			// The reference is stored without copying, so it is the activity's list field itself.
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
			// A layout is inflated only when no recycled row is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_doctor_item,
						parent, false);
			}

			final DtoDoctor mDoctorListEntity = (DtoDoctor) getItem(position);
			ImageView doctorIcon = ViewHolder.get(convertView,
					R.id.img_userhead);
			TextView name = ViewHolder.get(convertView, R.id.tv_name);
			TextView zc = ViewHolder.get(convertView, R.id.tv_zhicheng);
			TextView zg = ViewHolder.get(convertView, R.id.tv_zige);
			TextView jianjie = ViewHolder.get(convertView, R.id.tv_jianjie);

			name.setText(mDoctorListEntity.getName());
			String rolename = mDoctorListEntity.getRolename();
			// With title "A" and rolename "B" the row reads "A、B". With an empty rolename only the
			// title is shown.
			if (!StringUtils.isEmpty(rolename)) {
				zc.setText(mDoctorListEntity.getTitle() + "、" + rolename);
			} else {
				zc.setText(mDoctorListEntity.getTitle());
			}
			zg.setText(mDoctorListEntity.getQualification());
			// The hospital and department text is shown only when both values are non-null.
			// Otherwise it is cleared, so a recycled row does not keep the previous doctor's text.
			if (mDoctorListEntity.getHospitalname() != null
					&& mDoctorListEntity.getDepartmentname() != null) {
				jianjie.setText(mDoctorListEntity.getHospitalname() + " "
						+ mDoctorListEntity.getDepartmentname());
			} else {
				jianjie.setText("");
			}
			// The image URL is the app's upload base path with the portrait value appended.
			ImageLoader.getInstance()
					.displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ mDoctorListEntity.getPortrait(), doctorIcon,
							ImageLoadOptions.getOptions());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MyDoctorActivity.this,
							DoctorStationActivity.class);
					// Each click sends jumpType 3 with the doctor's id and name.
					intent.putExtra("jumpType", 3);
					intent.putExtra("doctorId", mDoctorListEntity.getUserid());
					intent.putExtra("doctorName", mDoctorListEntity.getName());
					// toAvatar is added only when a portrait exists.
					if (mDoctorListEntity.getPortrait() != null) {
						intent.putExtra("toAvatar",
								mDoctorListEntity.getPortrait());
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
