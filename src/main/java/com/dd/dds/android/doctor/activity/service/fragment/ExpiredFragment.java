/*
 * Lists extra-register records requested with status 3, one page at a time, with pull-down refresh
 * and load-more paging. getApply does the network call on a background thread and hands the result
 * to handler as a message. handler merges it into the list that ApplyAdapter reads, switches
 * between the list and the empty-state layout, and clears the refresh indicators.
 * ExpiredRefreshListener must set pageNow before calling getApply, because the worker reads
 * pageNow when it sends the request.
 */
package com.dd.dds.android.doctor.activity.service.fragment;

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
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseFragment;
import com.dd.dds.android.doctor.activity.find.DoctorStationActivity;
import com.dd.dds.android.doctor.activity.service.ApplyAcceptActiy;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoExtraregister;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExpiredFragment extends BaseFragment{
	
	private MyPullRefreshListView acceptListView;
	ExpiredRefreshListener expiredRefreshListener;
	

	/**
	 * Same object the adapter holds; it is only cleared or appended to, never reassigned.
	 */
	private List<VoExtraregister> list = new ArrayList<VoExtraregister>();
	/**
	 * Empty-state view, made visible only when the first page has no records.
	 */
	private RelativeLayout ll_intro;
	ApplyAdapter applyAdapter;
	/**
	 * Status filter sent with every request from this fragment.
	 */
	private short status = 3;
	/**
	 * Indexed by getPeriod() when binding a row, so only 0 to 2 are valid.
	 */
	private String [] period = {"上午","下午","晚上"};
	/**
	 * Page index; 0 marks a fresh load whose result replaces the list.
	 */
	private Integer pageNow = 0;
	/**
	 * Requested page size; handler's footer test uses the literal 10, which matches this.
	 */
	private Integer pageSize = 10;
	/**
	 * Incremented by onPause; while it is 0, getApply shows the loading dialog.
	 */
	private int i = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apply_accept, container, false);
		// The views and adapter must exist before getApply, because the result handler updates
		// them directly.
		initDialog();
		acceptListView = (MyPullRefreshListView) view.findViewById(R.id.apply_accept);
		ll_intro = (RelativeLayout) view.findViewById(R.id.ll_intro);
		expiredRefreshListener = new ExpiredRefreshListener();
		acceptListView.setOnRefreshListener(expiredRefreshListener);
		// The footer stays hidden until a full page arrives.
		acceptListView.hideFootView();
		applyAdapter = new ApplyAdapter(list, getActivity().getLayoutInflater(),
				getActivity().getApplicationContext());
		acceptListView.setAdapter(applyAdapter);
		getApply();
		return view;
	}
	
	
	/**
	 * Success sends message 0 with the fetched list as obj; an AppException is passed to
	 * sendErrorMsg instead.
	 */
	private void getApply() {
		if(i == 0) {
			showDialog();
		}
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoExtraregister> extraregisters = ac.getApply(status,pageNow,pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = extraregisters;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}

		}.start();
	}
	
	
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				
				List<VoExtraregister> applyList = (List<VoExtraregister>) msg.obj;
				//listview隐藏布局
				ll_intro.setVisibility(View.GONE);
				acceptListView.setVisibility(View.VISIBLE);
				// A non-empty page 0 replaces the list, and later pages append; e.g. a first page
				// of 10 items shows the footer, since 10 is not below 10.
				if (applyList != null && applyList.size() > 0) {
					if(pageNow==0){
						list.clear();
					}
					if(applyList.size()<10){
						acceptListView.hideFootView();
					}else{
						acceptListView.showFootView();
					}
					list.addAll(applyList);
				} else {
					// Nothing on page 0 swaps in the intro layout; nothing on a later page hides
					// the footer and shows a no-more-data toast.
					if(pageNow==0){
						list.clear();
						//listview隐藏布局
						ll_intro.setVisibility(View.VISIBLE);
						acceptListView.setVisibility(View.GONE);
					}else {
						acceptListView.hideFootView();
						UIHelper.ToastMessage(getActivity(), "没有更多数据");
					}
				}
				// Both refresh states are ended, since either gesture could have started this
				// load.
				applyAdapter.notifyDataSetChanged();	
				acceptListView.onRefreshComplete();
				acceptListView.onMoreRefreshComplete();
				break;
			case MSG_ERROR:
				// A failed load-more gives its page back, so the next one asks for it again.
				if (pageNow > 0) {
					pageNow--;
				}
				acceptListView.onMoreRefreshComplete();
				break;
			}
			// Called once per message after the switch, on success and error alike.
			handleErrorMsg(msg);
		}
	};
	
	/**
	 * Pull-down restarts at page 0; load-more moves to the next page before fetching.
	 */
	class ExpiredRefreshListener implements MyPullRefreshListView.OnRefreshListener{
		public void onRefresh() {
			pageNow = 0;
			getApply();
		}
		public void onMore() {
			pageNow++;
			getApply();
		}
	}
	
	/**
	 * Wraps the fragment's list directly, so notifyDataSetChanged is enough to show new data.
	 */
	class ApplyAdapter extends BaseAdapter {
		private List<VoExtraregister> contents;
		private LayoutInflater inflater;
		Context context;

		public ApplyAdapter(List<VoExtraregister> contents,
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
			// A row view is inflated only when no recycled one is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.apply_accept_item,
						parent, false);
			}
			final VoExtraregister applyEntity = (VoExtraregister) getItem(position);
			ImageView headShow = ViewHolder.get(convertView, R.id.iv_avatar);
			TextView tv_apply_time = ViewHolder.get(convertView,R.id.tv_apply_time);
			TextView userName = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_loc = ViewHolder.get(convertView, R.id.tv_loc);
			ImageView btn_detail = ViewHolder.get(convertView, R.id.btn_detail);
			TextView visitTime = ViewHolder.get(convertView, R.id.tv_yytime);
			TextView keshiname = ViewHolder.get(convertView, R.id.tv_keshiname);
			keshiname.setText(applyEntity.getDepartmentName());
			//加载头像
			ImageLoader.getInstance().displayImage(AppContext.getInstance()
					.getUploadfilepic() + applyEntity.getHeadUrl(), headShow,
					ImageLoadOptions.getOptions());
			userName.setText(applyEntity.getDoctorName());
			tv_loc.setText(applyEntity.getHospitalName());
			tv_apply_time.setText(DateUtil.formatTimestampOfString(applyEntity.getApplyDate()));
			// Shows the visit date plus the period label picked by getPeriod(); e.g. 2 picks the
			// third label.
			visitTime.setText("预约时间:"+DateUtil.formatTimeOfDossier(applyEntity.getVisitTime().getTime())+"  "+period[applyEntity.getPeriod()]);
			
			// Opens ApplyAcceptActiy with the record id and isAccept 4, and no visit time extra.
			btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ApplyAcceptActiy.class);
					intent.putExtra("extraregisterId", applyEntity.getExtraregisterId());
					intent.putExtra("isAccept", 4);
					startActivity(intent);
				}
			});
			// Tapping the avatar opens DoctorStationActivity with jumpType 2 and the record's
			// doctor id and name.
			headShow.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DoctorStationActivity.class);
					intent.putExtra("jumpType",2);
					intent.putExtra("doctorId", Long.valueOf(applyEntity.getDoctorId()))
							.putExtra("doctorName", applyEntity.getDoctorName());
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After the first pause, reloads skip the loading dialog.
		i++;
		MobclickAgent.onPageEnd("ExpiredFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ExpiredFragment");
	}
}
