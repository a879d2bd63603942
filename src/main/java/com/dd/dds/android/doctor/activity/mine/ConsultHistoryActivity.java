/*
 * Shows the user's consultation chat history as a pull-to-refresh list and opens a chat when a row
 * is tapped. getConsultList loads page pageNow on a background thread and posts the rows to
 * handler. The handler merges them into the list the adapter renders, switches between the list
 * and an intro panel, and dismisses the progress dialog. Pull-to-refresh resets pageNow to 0 and
 * load-more raises it by one. Tapping a row joins that row's instant-messaging conversation and
 * starts the chat screen for a result; result code 12 reloads from page 0.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
import com.dd.dds.android.doctor.activity.find.FindDoctorActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.VoChat;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.FaceTextUtils;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConsultHistoryActivity extends BaseActivity{
	/**
	 * The adapter is built on this same list object, so the handler's edits show up once
	 * notifyDataSetChanged is called.
	 */
	private List<VoChat> list = new ArrayList<VoChat>();
	private ConsultHistoryAdapter consulthistoryAdapter;
	private MyPullRefreshListView consultList;
	ChOnConsultRefreshListener ChOnClassRefreshListener;
	/**
	 * Page index sent to the server: 0 on refresh, plus 1 per load-more. pageSize stays 0 in this
	 * class and is passed through as is.
	 */
	private int pageNow = 0;
	private int pageSize = 0;
	private Timer timer;
	private UnReadCount unReadCount;
	private Set<VoChat> set = new HashSet<VoChat>();
	private int i = 0;
	//用户相关
	private int adapterCount;
	private SharedPreferences preferences;//用户信息XML对象
	private String userid;
	private boolean isAttentiondoctor;
	private TextView tv_finddoctor;
	private RelativeLayout ll_intro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_history);
		
		getPageName("ConsultHistoryActivity");
		
		setHeaderTitle("咨询历史");
		hideRightBtn();
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The stored long becomes text, so a missing id gives "0". It is later used to build the
		// chat client id.
		userid = preferences.getLong("userid", 0)+"";
		// Decides whether the find-doctor link opens the user's doctors or the doctor search.
		isAttentiondoctor = preferences.getBoolean("attentiondoctor", false);
		
		consultList = (MyPullRefreshListView) findViewById(R.id.consult_list);
		tv_finddoctor = (TextView) findViewById(R.id.tv_finddoctor);
		tv_finddoctor.setText(Html.fromHtml(s_findoctorString));
		ll_intro = (RelativeLayout) findViewById(R.id.ll_intro);
		
		ChOnClassRefreshListener = new ChOnConsultRefreshListener();
		consultList.setOnRefreshListener(ChOnClassRefreshListener);
		consultList.hideFootView();
		
		// Passes the activity's list itself, not a copy, which is what lets the handler drive the
		// adapter.
		consulthistoryAdapter = new ConsultHistoryAdapter(list, getLayoutInflater(), getApplicationContext()); 
		consultList.setAdapter(consulthistoryAdapter);
		//请求咨询聊天历史数据
		getConsultList();
		
		tv_finddoctor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isAttentiondoctor) {
					Intent intent = new Intent(ConsultHistoryActivity.this, MyDoctorActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(ConsultHistoryActivity.this, FindDoctorActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Drops later duplicates and keeps first-seen order, using VoChat equals/hashCode. For
	 * example, [a, b, a] gives [a, b].
	 */
	public static List<VoChat> removeDuplicateWithOrder(List<VoChat> list) { 
        Set<VoChat> set = new HashSet<VoChat>(); 
        List<VoChat> newList = new ArrayList<VoChat>(); 
        for (Iterator<VoChat> iter = list.iterator(); iter.hasNext();) { 
            VoChat element = iter.next(); 
            if (set.add(element)) 
                newList.add(element); 
        } 
     
        return newList; 
    } 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 获取聊天历史数据
	 * 
	 */
	private void getConsultList() { 
		// The dialog is dismissed in handler once the load finishes or fails.
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();				
				try {				
					// The network call runs off the main thread. The rows reach the UI only
					// through handler, as a message with what 0.
					List<VoChat> list = ac.getConsultList(pageNow, pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					// On failure no what-0 message is sent, so the list is left unchanged.
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	


/**
 * Created with the activity on the main thread, so handleMessage may touch views and the shared
 * list.
 */
private Handler handler = new Handler() {
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:		//获取聊天历史数据的
			List<VoChat> _classList = (List<VoChat>) msg.obj;
			// A non-empty response replaces the list on page 0 and is appended to it on later
			// pages. An empty response clears the list only on
			// page 0; on later pages the current rows stay.
			if (_classList != null && _classList.size() > 0) {
				if (pageNow == 0) list.clear();
				list.addAll(_classList);
			}else if (pageNow == 0) {
				list.clear();
			}
			consulthistoryAdapter.notifyDataSetChanged();
			consultList.onRefreshComplete();
			consultList.onMoreRefreshComplete();
			
			// The intro panel replaces the list only when page 0 came back empty. An empty
			// load-more page keeps the existing rows visible.
			if(list.size() == 0 && pageNow == 0){
				ll_intro.setVisibility(View.VISIBLE);
				consultList.setVisibility(View.GONE);
			}else{
				ll_intro.setVisibility(View.GONE);
				consultList.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Runs for every message, error messages included, so the dialog never stays open after a
		// failed load.
		dismissDialog();
		handleErrorMsg(msg);
	}
};

	/**
	 * 最近联系人列表
	 *
	 */
		class ConsultHistoryAdapter extends BaseAdapter {
	
			/**
			 * The same list object as the activity's list field.
			 */
			private List<VoChat> contents;
	
			private LayoutInflater inflater;
	
			Context context;
	
			public ConsultHistoryAdapter(List<VoChat> contents,
					LayoutInflater inflater,Context _context) {
	
				this.contents = contents;
	
				this.inflater = inflater;
				
				this.context = _context;
			}
	
			/**
			 * Replaces the rows in place, which also changes the activity's list.
			 */
			public void setData(List<VoChat> list) {
	
				contents.clear();
	
				contents.addAll(list);
	
				notifyDataSetChanged();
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
	
				// The row position doubles as the item id.
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.recent_chat_item,
							parent, false);
				}
				
				adapterCount ++;
				
				final VoChat chatEntity = contents.get(position);
				final ImageView headShow = ViewHolder.get(convertView, R.id.iv_userhead);
				TextView userName = ViewHolder.get(convertView, R.id.tv_nickname);
				// 科室
				TextView keshi = ViewHolder.get(convertView, R.id.tv_keshi); 
				//消息数量
				TextView count = ViewHolder.get(convertView, R.id.tv_msgcount);
				//消息内容
				TextView content = ViewHolder.get(convertView, R.id.tv_content);
				//消息时间 或 状态
				TextView time = ViewHolder.get(convertView, R.id.tv_time);
				//状态
				TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
	
				keshi.setText(chatEntity.getDepartmentname() == null ? "" : chatEntity.getDepartmentname());
				userName.setText(chatEntity.getNickname() == null ? "" : chatEntity.getNickname());
				
				// Tags the avatar view with the same URL that displayImage loads below.
				headShow.setTag(AppContext.getInstance().getUploadfilepic()+chatEntity.getPortrait());
				
				// Matching is by plain substring and image types are checked first. Content like
				// "a.png" shows as [图片], and content containing both "png" and "mp3" also shows as
				// [图片].
				if(chatEntity.getContent().contains("jpg") || chatEntity.getContent().contains("png")){
					
					content.setText("[图片]");
				}else if(chatEntity.getContent().contains("mp3") || chatEntity.getContent().contains("wav")){
					content.setText("[语音]");
				}else{
					SpannableString spannableString = FaceTextUtils
							.toSpannableString(context, chatEntity.getContent());
					content.setText(EmotionHelper.replace(ChatManager.getContext(), spannableString.toString()));
				}
				
				//判断状态一结束或者进行中
				if (tv_status.getTag(R.id.tv_status) == null) tv_status.setTag(R.id.tv_status, tv_status.getTextColors());
				if(chatEntity.getOrderstatus()){
					tv_status.setText("互动进行中");
					tv_status.setTextColor((ColorStateList) tv_status.getTag(R.id.tv_status));
					tv_status.setVisibility(View.VISIBLE);
				}else{
					tv_status.setText("互动结束");
					tv_status.setTextColor(0xffcccccc);
					tv_status.setVisibility(View.VISIBLE);
				}
								
				// A null count hides the badge but keeps its space. Counts above 99 are capped, so
				// 150 shows "99+" while 7 shows "7".
				if (chatEntity.getCount()!=null) {
					count.setVisibility(View.VISIBLE);
					if(chatEntity.getCount()>99){
						count.setText("99+");
					}else{
						count.setText(""+chatEntity.getCount());
					}
				}else{
					count.setVisibility(View.INVISIBLE);
				}
	
				// A missing date leaves the time field empty instead of formatting null.
				time.setText(chatEntity.getLatestchatdate() == null ? "" : DateUtil.formatTimestampOfString(chatEntity.getLatestchatdate()));
								
				ImageLoader.getInstance().displayImage(AppContext.getInstance().getUploadfilepic()+chatEntity.getPortrait(), headShow,ImageLoadOptions.getOptions()); 
				
				convertView.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						//启动消息查看界面
						final ChatManager chatManager = ChatManager.getInstance();
						final String roomid = chatEntity.getRoomid();
						// The client id is "p1_" plus the stored user id. The conversation must be
						// joined and registered before the chat screen opens; if the join fails,
						// only a toast with the error message is shown.
						AVIMClient avimClient = AVIMClient.getInstance("p1_" +userid);
						final AVIMConversation conv = avimClient.getConversation(roomid);
						conv.join(new AVIMConversationCallback() {
							
							@Override
							public void done(AVException e) {
								if (e != null){
									UIHelper.ToastMessage(ConsultHistoryActivity.this, e.getMessage());
								}else{
									chatManager.registerConversation(conv);
									Intent intent = new Intent(ConsultHistoryActivity.this, ChatCloudActivity.class);
									intent.putExtra("convid", conv.getConversationId());
									// The other party's id is the row's user id with a "d3_"
									// prefix.
									intent.putExtra("toUserId","d3_"+ chatEntity.getUserid());
									intent.putExtra("jumptype",3);
									intent.putExtra("roomids", roomid);
									intent.putExtra("toAvatar", chatEntity.getPortrait());
									intent.putExtra("fromConsultHistoryActiy", 1);
									intent.putExtra("doctorName", chatEntity.getNickname());
									// Request code 11. onActivityResult looks only at the result
									// code, not at this value.
									startActivityForResult(intent, 11);
									
								}	
							}
						});
							}
				});
				
	
				return convertView;
			}
	
		}
		
		/**
		 * Result code 12 restarts paging at page 0. The handler then replaces the list instead of
		 * appending to it.
		 */
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == 12) {
				adapterCount = 0;
				pageNow = 0;
				getConsultList();
			}
		};
		
		 /**
		  * HTML for the find-doctor link: a grey prompt followed by green link text, rendered with
		  * Html.fromHtml in onCreate.
		  */
		 private String s_findoctorString = "<font color='#cccccc'>专业的咨询，点击</font><font color='#00c60b'>查找医生</font>";
		
		/**
		 * Repeats the page load without showing a dialog and only prints errors. Its results go
		 * through the same what-0 branch of handler.
		 */
		class UnReadCount extends TimerTask {
	
			@Override
			public void run() {			
				AppContext ac = getAppContext();				
				try {				
					List<VoChat> list = ac.getConsultList(pageNow, pageSize);
					Message msg = handler.obtainMessage(0);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
	
		}
		
		/**
		 * Both callbacks set pageNow before loading, and the handler reads pageNow to decide
		 * between replacing and appending.
		 */
		class ChOnConsultRefreshListener implements MyPullRefreshListView.OnRefreshListener{

			@Override
			public void onRefresh() {
				pageNow = 0;
				getConsultList(); 
			}

			@Override
			public void onMore() {
				// Advances to the next page. A non-empty result is appended; an empty one leaves
				// the list as it is.
				pageNow += 1;
				getConsultList(); 
			}

		}
}
