/*
 * Shows a paged, pull-to-refresh list of VoExtraregister records fetched from AppContext.getApply
 * with status 2. A worker thread performs each request and hands the list, or an error, to a
 * Handler. The handler appends to or replaces the shared list that the adapter displays. pageNow,
 * set by the refresh listener before a load and read again when the result arrives, decides
 * between replacing, appending and the empty-state view. Row buttons open ApplyAcceptActiy with
 * the record id or DoctorStationActivity for the doctor.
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

public class RefuseFragment extends BaseFragment {
	private MyPullRefreshListView acceptListView;
	/**
	 * Shared by reference with the adapter and only changed in place, so notifyDataSetChanged is
	 * enough for the adapter to see new rows.
	 */
	private List<VoExtraregister> list = new ArrayList<VoExtraregister>();
	/**
	 * Sent as the status argument of every getApply request from this fragment.
	 */
	private short status = 2;
	ApplyAdapter applyAdapter ;
	RefuseRefreshListener refuseRefreshListener ;
	/**
	 * Looked up by getPeriod(), which must therefore be 0, 1 or 2.
	 */
	private String[] period  = {"上午","下午","晚上"}; 
	private RelativeLayout ll_intro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apply_accept, container, false);
		initDialog();
		acceptListView = (MyPullRefreshListView) view
				.findViewById(R.id.apply_accept);
		ll_intro = (RelativeLayout) view.findViewById(R.id.ll_intro);
		refuseRefreshListener = new RefuseRefreshListener() ;
		acceptListView.setOnRefreshListener(refuseRefreshListener);
		// Hidden until a page of full size shows that more rows may exist.
		acceptListView.hideFootView();
		applyAdapter = new ApplyAdapter(list,getActivity().getLayoutInflater(),getActivity().getApplicationContext()) ;
		acceptListView.setAdapter(applyAdapter);
		getApply();
		return view;
	}
	
	
	/**
	 * onRefresh goes back to page 0; onMore moves one page forward before loading.
	 */
	class RefuseRefreshListener  implements MyPullRefreshListView.OnRefreshListener{

		public void onRefresh() {
			pageNow = 0 ; 
			getApply();
		}

		public void onMore() {
			pageNow++ ;
			getApply();
		}
		
	}
	
	private Integer pageNow= 0 ;
	private Integer pageSize = 10 ;
	/**
	 * getApply skips the progress dialog once onPause has run at least once.
	 */
	private int pauseCount = 0 ;
	private void getApply(){
		if(pauseCount==0){
			showDialog();
		}
		// The request runs on a new thread; its list or AppException is posted to handler instead
		// of touching views directly.
		new Thread(){
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoExtraregister> extraregisters = ac.getApply(status, pageNow, pageSize) ;
					Message msg = handler.obtainMessage(0) ;
					msg.obj = extraregisters ;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e) ;
				}
			}
		}.start();
	}
	/**
	 * The Handler is created with the fragment, so handleMessage runs on the thread that
	 * constructed it, where the views may be updated.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				List<VoExtraregister> results = (List<VoExtraregister>) msg.obj;
				if(results!=null && results.size()>0){
					// On page 0 fresh results replace the old rows; on later pages they are
					// appended.
					if(pageNow==0){
						list.clear();
					}
					// Compares against 10, the same as pageSize. For example, 4 rows means no
					// further page, so the footer hides, while 10 rows leaves load-more available.
					if(results.size() < 10){
						acceptListView.hideFootView();
					}else{
						acceptListView.showFootView();
					}
					list.addAll(results) ; 
				}
				// The intro view is shown only when page 0 is empty. Any other result hides it,
				// and the list view's own visibility is never changed here.
				if(pageNow==0 && (results==null || results.size()==0)){
					list.clear() ; 
					ll_intro.setVisibility(View.VISIBLE);
				}else{
					ll_intro.setVisibility(View.GONE);
				}
				// An empty later page keeps the existing rows, hides the footer and shows a toast.
				if(pageNow>0 && (results==null || results.size()==0)){
					acceptListView.hideFootView();
					UIHelper.ToastMessage(getActivity(), "没有更多数据");
				}
				applyAdapter.notifyDataSetChanged();
				// Both completions are called so that either pull-down or load-more can finish.
				acceptListView.onRefreshComplete();
				acceptListView.onMoreRefreshComplete();
			}
				break;
			case MSG_ERROR:
				// A failed load-more gives its page back, so the next one asks for it again.
				if (pageNow > 0) {
					pageNow--;
				}
				acceptListView.onMoreRefreshComplete();
				break;
			}
			// Called for every message, so the base class sees successful loads as well as errors.
			handleErrorMsg(msg);
		};
	};
	
	/**
	 * 列表适配器，复用convertView并使用ViewHolder
	 */
	class ApplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<VoExtraregister> contents ;
		Context context ;

		public ApplyAdapter(List<VoExtraregister> contents,LayoutInflater inflater ,Context context) {
			this.contents = contents ;
			this.inflater = inflater;
			this.context = context ;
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
			// A row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.apply_accept_item,
						parent, false);
			}

			final VoExtraregister applyEntity=(VoExtraregister)getItem(position);

			ImageView headShow = ViewHolder.get(convertView, R.id.iv_avatar);
			TextView tv_apply_time=ViewHolder.get(convertView, R.id.tv_apply_time);
			TextView userName=ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_loc = ViewHolder.get(convertView, R.id.tv_loc);
			ImageView btn_detail = ViewHolder.get(convertView, R.id.btn_detail);
			TextView visitTime = ViewHolder.get(convertView, R.id.tv_yytime);
        	TextView keshiname = ViewHolder.get(convertView, R.id.tv_keshiname);

        	keshiname.setText(applyEntity.getDepartmentName());
        	// Builds the avatar URL by joining the upload base path from AppContext to the
        	// record's head URL.
        	ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+applyEntity.getHeadUrl(), headShow, ImageLoadOptions.getOptions());
			userName.setText(applyEntity.getDoctorName());
			tv_loc.setText(applyEntity.getHospitalName());
			tv_apply_time.setText(DateUtil.formatTimestampOfString(applyEntity.getApplyDate()));
			// Requires a non-null visit time; the formatted date is followed by two spaces and the
			// period label.
			visitTime.setText("预约时间:"+DateUtil.formatTimeOfDossier(applyEntity.getVisitTime().getTime())+"  "+period[applyEntity.getPeriod()]);
			btn_detail.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ApplyAcceptActiy.class) ;
					intent.putExtra("extraregisterId", applyEntity.getExtraregisterId()) ;
					// Passes 2, the same code this fragment uses as its status.
					intent.putExtra("isAccept", 2) ;
					startActivity(intent);
				}
			});
			
			headShow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent  intent = new Intent(getActivity(),DoctorStationActivity.class);
					intent.putExtra("jumpType", 2);
					// The doctor id is sent as a Long, with the doctor name chained on the same
					// intent.
					intent.putExtra("doctorId", Long.valueOf(applyEntity.getDoctorId())).putExtra("doctorName", applyEntity.getDoctorName());
					startActivity(intent);
				}
			});
			
			// The row-level listener has an empty body, so only the avatar and detail button lead
			// anywhere.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			return convertView;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Once this is non-zero, later loads run without the progress dialog.
		pauseCount +=1 ;
		MobclickAgent.onPageEnd("RefuseFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Matches onPageEnd in onPause, so MobclickAgent tracks this page's visible time.
		MobclickAgent.onPageStart("RefuseFragment");
	}
	
}
