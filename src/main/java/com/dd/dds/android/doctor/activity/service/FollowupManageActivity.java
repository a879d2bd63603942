/*
 * Lists follow-up records in two tabs, pending (listtype 0) and expired (listtype 1), one page of
 * pageSize rows at a time. getFollowupList fetches on a worker thread with the current listtype
 * and pageNow and posts the result to handler. On the main thread, handler replaces the rows when
 * pageNow is 0 or appends them otherwise, toggles the empty view and the load-more footer, and
 * dismisses the progress dialog. Tab clicks, pull-to-refresh and load-more all set pageNow, and
 * tab clicks also set listtype, before calling getFollowupList. followupList is the same list the
 * adapter draws, and tapping a row opens FollowDetailActiy with that record and the current
 * listtype.
 */
package com.dd.dds.android.doctor.activity.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoChatSetting;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访管理界面
 */
public class FollowupManageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as the page size, but the handler's footer test uses a literal 10, so both must change
	 * together.
	 */
	private int pageSize = 10;
	/**
	 * Zero-based; a response that arrives while this is 0 replaces the list instead of extending
	 * it.
	 */
	private int pageNow = 0;// 页码信息
	private short listtype = 0;// 0 待随访列表 1 已过期
	CallBackFlag backFlag = new CallBackFlag();
	private MyPullRefreshListView lv_list;
	/**
	 * Shared by reference with the adapter, so it must be changed in place and never reassigned;
	 * notifyDataSetChanged then redraws it.
	 */
	private List<VoChatSetting> followupList = new ArrayList<VoChatSetting>();
	private FollowupAdapter followupadapter;
	private RelativeLayout ll_intro;
	private TextView imgbtn_followup;
	private TextView imgbtn_expired;
	private FollowupRefreshListener refreshListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPageName("FollowupManageActivity");
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.followup_manage);
		setHeaderTitle("随访管理");
		hideRightBtn();
		initViews();
		getFollowupList();// 加载随访信息
		backFlag.setType(4);
		ParkAppBus.main.post(backFlag);
	}

	private void getFollowupList() {
		// The dialog shown here is dismissed by handler after both success and error.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				List<VoChatSetting> list = null;
				try {
					// listtype and pageNow are read when the thread runs, not when it is started.
					list = ac.getFollowupList(listtype, pageNow, pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					// On AppException no what-0 message is sent here; the failure goes to
					// sendErrorMsg with handler.
					sendErrorMsg(handler, e);
				}
			};
		}.start();
	}

	private void initViews() {
		ViewFinder finder=new ViewFinder(this);
		lv_list = (MyPullRefreshListView)finder.find(R.id.lv_list);
		ll_intro = (RelativeLayout) finder.find(R.id.ll_intro);
		imgbtn_followup = (TextView) finder.find(R.id.imgbtn_followup);
		imgbtn_followup.setOnClickListener(this);
		imgbtn_expired = (TextView) finder.find(R.id.imgbtn_expired);
		imgbtn_expired.setOnClickListener(this);
		imgbtn_followup.setPadding(0, 0, 0, 0);
		imgbtn_expired.setPadding(0, 0, 0, 0);
		imgbtn_followup.setText("待随访");
		imgbtn_expired.setText("已过期");
		refreshListener = new FollowupRefreshListener();
		followupadapter = new FollowupAdapter(followupList, getLayoutInflater(), this);
		lv_list.setAdapter(followupadapter);
		lv_list.setOnRefreshListener(refreshListener);
		// The footer starts hidden until a full page arrives.
		lv_list.hideFootView();
	}

	/**
	 * Built on the thread that constructs the activity, so handleMessage runs there and may touch
	 * views; the worker thread never touches them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					List<VoChatSetting> list = (List<VoChatSetting>) msg.obj;
					if (list != null && list.size() > 0) {
						ll_intro.setVisibility(View.GONE);
						lv_list.setVisibility(View.VISIBLE);
						if (pageNow == 0) {
							followupList.clear();
						}
						// A short page marks the end: 7 rows hides the footer, while exactly 10
						// shows it so the user can ask for more.
						if (list.size() < 10) {
							// 隐藏加载更多
							lv_list.hideFootView();
						} else {
							lv_list.showFootView();
						}
						followupList.addAll(list);
					} else {
						// An empty first page shows the intro view; an empty later page only shows
						// a toast and keeps the rows already loaded.
						if (pageNow == 0) {
							ll_intro.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
							followupList.clear();
						} else {
							UIHelper.ToastMessage(FollowupManageActivity.this, "没有更多数据");
						}
					}
					followupadapter.notifyDataSetChanged();
					lv_list.onRefreshComplete();
					lv_list.onMoreRefreshComplete();
					break;
				case MSG_ERROR:
					// A failed load-more gives its page back, so the next one asks for it again.
					if (pageNow > 0) {
						pageNow--;
					}
					lv_list.onMoreRefreshComplete();
					break;
			}
			// Runs for every message, so the dialog closes on success as well as on error, and
			// handleErrorMsg also receives the what-0 message.
			dismissDialog();
			handleErrorMsg(msg);
		}

	};

	/**
	 * Tab switch: restyles both tabs with the selected one in green, sets listtype, empties the
	 * list and fetches page 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_followup:
				imgbtn_followup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_pressed));
				imgbtn_expired.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unpressed));
				imgbtn_followup.setTextColor(Color.rgb(0x00, 0xC6, 0x0B));
				imgbtn_expired.setTextColor(Color.rgb(0x99, 0x99, 0x99));
				imgbtn_followup.setPadding(0, 0, 0, 0);
				imgbtn_expired.setPadding(0, 0, 0, 0);
				listtype = 0;
				pageNow = 0;
				// Resetting pageNow to 0 makes the response replace rows instead of appending.
				followupList.clear();
				followupadapter.notifyDataSetChanged();
				getFollowupList();
				break;
			case R.id.imgbtn_expired:
				imgbtn_followup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unpressed));
				imgbtn_expired.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_pressed));
				imgbtn_followup.setTextColor(Color.rgb(0x99, 0x99, 0x99));
				imgbtn_expired.setTextColor(Color.rgb(0x00, 0xC6, 0x0B));
				imgbtn_followup.setPadding(0, 0, 0, 0);
				imgbtn_expired.setPadding(0, 0, 0, 0);
				listtype = 1;
				pageNow = 0;
				followupList.clear();
				followupadapter.notifyDataSetChanged();
				getFollowupList();
				break;
		}
	}

	/**
	 * Reads contents, which is the activity's followupList, each time a row is drawn.
	 */
	class FollowupAdapter extends BaseAdapter {
		private List<VoChatSetting> contents;
		private LayoutInflater inflater;
		Context context;

		public FollowupAdapter(List<VoChatSetting> contents, LayoutInflater inflater, Context context) {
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
			// Recycled rows are reused, but every field and the click listener are rewritten
			// below, so nothing from an earlier record remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.followup_manage_item, parent, false);
			}
			final VoChatSetting applyEntity = contents.get(position);
			ImageView headShow = ViewHolder.get(convertView, R.id.iv_avatar);
			TextView name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
			TextView time = ViewHolder.get(convertView, R.id.tv_time);
			// 加载头像信息
			ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic() + applyEntity.getDoctorportrait(), headShow, ImageLoadOptions.getOptions());
			name.setText(applyEntity.getDoctorname());
			tv_content.setText(applyEntity.getContent());
			time.setText(DateUtil.formatTimeOfMessage(applyEntity.getSenddate().getTime()));
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 跳转到随访详情界面
					Intent intent = new Intent(FollowupManageActivity.this, FollowDetailActiy.class);
					intent.putExtra("VoChatSetting", applyEntity);
					// Passes the tab that is current at tap time as a short, which the detail
					// screen reads with getShortExtra.
					intent.putExtra("listtype", listtype);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class FollowupRefreshListener implements MyPullRefreshListView.OnRefreshListener {
		/**
		 * Pull-to-refresh reloads from page 0, which makes the handler replace the rows.
		 */
		public void onRefresh() {
			// 重新加载数据
			pageNow = 0;
			getFollowupList();
		};

		@Override
		public void onMore() {
			// Advances the page before fetching; a failed fetch lowers it again in the MSG_ERROR
			// case.
			pageNow++;
			getFollowupList();
		}
	}
}
