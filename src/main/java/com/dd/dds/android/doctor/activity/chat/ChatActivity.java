/*
 * Runs a one-to-one chat screen between the signed-in user (fromId, read from the "user_info"
 * preferences) and one counterpart (toId). On open, init loads that counterpart's rows from
 * ChatDb. Pulling the list down fetches older server pages through getChatHistory. GetMsgService,
 * started in onStart and stopped in onStop, delivers batches by broadcast, and getMessage turns
 * every incoming batch into ChatMsgEntity rows, saves them and merges them into mMessages.
 * Outgoing text, voice and images are saved and shown at once while background threads send them
 * through AppContext. A side panel pages through health records one at a time through the same
 * main-thread handler, and voice recording and playback are driven by VoiceButton and ChatMessage
 * callbacks sharing one MediaPlayer.
 */
package com.dd.dds.android.doctor.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.adapter.HorizAdapter;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.db.ChatDb;
import com.dd.dds.android.doctor.db.DbAdapter;
import com.dd.dds.android.doctor.dto.DtoChat;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoChat;
import com.dd.dds.android.doctor.dto.VoChatList;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoPatientattention;
import com.dd.dds.android.doctor.entity.ChatEntity;
import com.dd.dds.android.doctor.entity.User;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.NetWorkTools;
import com.dd.dds.android.doctor.utils.PhotoUtil;
import com.dd.dds.android.doctor.utils.SoundMeter;
import com.dd.dds.android.doctor.utils.tupianchuli;
import com.dd.dds.android.doctor.view.EmojiEditText;
import com.dd.dds.android.doctor.view.EmojiView;
import com.dd.dds.android.doctor.view.HorizontalListView;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;
import com.dd.dds.android.doctor.view.VoiceButton;
import com.dd.dds.android.doctor.view.message.ChatMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The anonymous Handler subclass below is an inner class that keeps a reference to the activity;
 * this silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseActivity implements View.OnClickListener,VoiceButton.VoiceButtonCallBack, ChatMessage.ChatMessageCallback{
	/**
	 * Delay used by mChangeVolume when it reposts itself, so the volume image is refreshed every
	 * 300 ms while a recording runs.
	 */
	private final static int INTERVAL = 300;// 音量刷新间隔（毫秒）
	private final int TIME_INTERVAL = 180000;// 三分钟的毫秒值

	/* 窗体上可能出先的View对象 */
	public static boolean isRecording=false;
	/**
	 * Pull-to-refresh message list; pulling down asks for an older page of server history through
	 * StreetOnRefreshListener.
	 */
	private MyPullRefreshListView mChatMsgListView;
	private LinearLayout llChatBox;
	// 模式转换
	private RelativeLayout rlModeSwitch;
	private ImageButton ibVoice;
	private ImageButton ibKeyboard;
	// 编辑、录音区
	private EmojiEditText mEmojiEditText;
	private VoiceButton mVoiceButton;
	private ImageButton ibEmoji;
	// 发送区
	private RelativeLayout rlSendSwitch;
	private Button btnSend;
	private ImageButton ibMore;
	// 表情栏
	private EmojiView mEmojiView;
	// 功能栏
	private LinearLayout llFuncBar;
	private LinearLayout llPicture;// 选择图片
	private LinearLayout llCamera;// 打开相机

	
	

	/**
	 * Built in init over mMessages; every later change to mMessages is followed by
	 * notifyDataSetChanged on this adapter.
	 */
	private ChatMsgViewAdapter mChatMsgListAdapter;// ListView的Adapter
	/* 录音相关的View */
	private LinearLayout llChatVoiceHint; //录音总布局
	private LinearLayout llVoiceHint;//录音布局
	private RelativeLayout rlVoiceHintIcon;// 录音时显示的布局
	private ImageView ivVoiceHintCancel;// 取消录音的icon
	private ImageView ivVoiceHint;// 麦克风的ImageView
	private ImageView ivVoiceVolume;// 录音的音量
	private TextView tvVoiceHintText;// 说明文字
	private LinearLayout llVoiceHintTooShort;// 录音时间过短的提示

	/**
	 * Last move event seen by onMove. The 59-second timer in startRecord changes its action to
	 * ACTION_UP and feeds it back to the button to end the recording, and tooShort reads its Y to
	 * choose which hint to hide.
	 */
	private MotionEvent mMotionEvent;
	/**
	 * Set when recording starts; finishRecord subtracts it from the current time to get the length
	 * in whole seconds.
	 */
	private long mVoiceStartTime;
	/**
	 * Main-thread handler for recording UI timers (volume refresh, auto-stop, too-short hint).
	 * Network results go to the separate handler field instead.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Auto-stop task for the current recording; finishRecord and cancelRecord remove it and set it
	 * back to null.
	 */
	private Runnable mVoiceTimerTask; // 录音超时自动结束的任务
	/**
	 * Window position of the voice button, filled in startRecord; index 1 is its top edge, and a
	 * raw Y above that means the finger slid up off the button, which cancels the recording.
	 */
	private int[] mVoiceBtnLocation = new int[2];// 麦克风按钮的坐标

	

	/**
	 * View whose drawable is animating for the clip now playing; stopPlayAnimation acts on this
	 * view.
	 */
	private ImageView playingImageView;// 当前播放动画的ImageView
	/**
	 * Sender marker of the playing clip; "fromid" selects the right-hand icons, anything else the
	 * left-hand ones. Null when nothing is playing.
	 */
	private static String playingImageViewId;// 当前播放动画的语音文件id
	/**
	 * List tag of the playing clip; startPlayRecord compares it with the tapped tag so a second
	 * tap on the same item stops playback.
	 */
	private static String playingImageViewTag;// 当前播放动画的语音文件tag 

	/**
	 * The zoom-in and zoom-out animations are swapped between the send button and the more button
	 * as the edit box fills or empties.
	 */
	private Animation mScaleUpAnimation;
	private Animation mScaleDownAnimation;
	
	/**
	 * Messages shown, oldest first; init replaces it with the rows from the database.
	 */
	private List<ChatMsgEntity> mMessages = new ArrayList<ChatMsgEntity>();
	private SoundMeter mSoundMeter;
	private Boolean isWaring = false;
	/**
	 * The single player for all voice clips; startPlayRecord resets it before each clip and
	 * onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Keeps mChangeVolume reposting itself; once it turns false the chain ends at the next run.
	 */
	private boolean isStartingRecord = false;
	
	/**
	 * Action the receiver listens for; close also broadcasts this action, with no "Message" extra,
	 * just before finishing.
	 */
	private String actionName="ChatDemo";
	
	/**
	 * The signed-in user's id from preferences, or -1 when the key is absent; getMessage uses it
	 * to decide which side a message belongs on.
	 */
	private long fromId;
	private long toId;
	
	private String patientName ="";
	private VoChat voChat;
	DtoChat chat;
	private VoPatientattention patientattention;
	SharedPreferences preferences;
	ChatDb chatDb;
	DbAdapter dbAdapter;
	NetWorkTools netTools;
	StreetOnRefreshListener streetOnRefreshListener;
	
	private int i=0;

	protected User mFriend;
	
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	
	private Button btn_left,btn_right;
	private TextView tv_time,tv_where,tv_check;
	
	/**
	 * Index of the health record shown. The left button increments it and the right button
	 * decrements it, and with pageSize 1 each query returns at most one record.
	 */
	private Integer pageNow=0;
	private Integer pageSize=1;
	
	private HorizontalListView listPic;
	private ArrayList<String> picUrlList = new ArrayList<String>();
	private HorizAdapter horizAdapter;
	
	/**
	 * Server history page. It starts at 0 and onRefresh increments it before fetching, so the
	 * first pull asks for page 1.
	 */
	private Integer hisPageNow =0;
	private Integer hisPageSize =10;
	private short hisTotal =0;

	
	/**
	 * Set by a non-empty history result so the next getMessage prepends without scrolling;
	 * getMessage clears it again at its end.
	 */
	private boolean isRefuse =false;
	
	/**
	 * Posted on ParkAppBus.main only for the first broadcast the receiver gets, guarded by
	 * firstCallBack.
	 */
	CallBackFlag backFlag = new CallBackFlag();
	
	private boolean firstCallBack=true;
	
	/**
	 * Receives the results of the worker threads on the main thread: what 1 carries health
	 * records, what 2 carries chat history, and any other value changes nothing in the switch.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 1://历史病历查询
				List<VoHealthrecord> healthrecords = (List<VoHealthrecord>) msg.obj;
					// A non-empty result enables the right button only away from index 0. For
					// example, pageNow 0 greys the right button out and makes it unclickable, and
					// pageNow 2 enables it.
					if(healthrecords.size()>0){
						
						if(pageNow!=0){
							btn_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_icon));
							btn_right.setClickable(true);
						}else{
							btn_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_over_icon));
							btn_right.setClickable(false);
						}
						
						
	
						// Only the first record is shown, which with pageSize 1 is the only one.
						VoHealthrecord healthrecord = healthrecords.get(0);
						
						tv_time.setText(DateUtil.formatTimestampOfString(healthrecord.getMedicaldate()));
						// A medical type of 1 is labelled as a follow-up visit; any other value is
						// labelled as a first visit.
						if(healthrecord.getMedicaltype()==1){
							tv_check.setText("复查");
						}else{
							tv_check.setText("初诊");
						}
						tv_where.setText(healthrecord.getDiagnosis());
						
						// picUrlList is the list given to HorizAdapter, so it is emptied and
						// refilled in place, each name prefixed with the upload base from
						// AppContext, and the notify after the branch refreshes the picture strip.
						picUrlList.clear();
						if(healthrecord.getImageurls().size()>0){
							for (String string :healthrecords.get(0).getImageurls()) {
								
								picUrlList.add(AppContext.getInstance().getUploadfilepic()+string);
								
							}
						}
						
					}else{
						// An empty page at a non-zero index means the step went past the last
						// record. The left button is disabled, but pageNow is not stepped back,
						// and the labels and pictures of the previous record stay on screen.
						if(pageNow!=0){
							btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_over_icon));
							btn_left.setClickable(false);
						}
						
					}
					
					horizAdapter.notifyDataSetChanged();
				break;
			case 2://聊天记录查询
				List<VoChatList> voChatList = (List<VoChatList>) msg.obj;
					// Only a non-empty page sets isRefuse and merges messages; the refresh
					// indicator is completed in either case.
					if(voChatList!=null&&voChatList.size()>0){
						isRefuse=true;
						getMessage(voChatList);
					}
					
				mChatMsgListView.onRefreshComplete();


				break;
			case 3:
				
				break;
	
			}
			// 统一处理错误消息
			handleErrorMsg(msg);
		}
		
	};
	

	/**
	 * Polls the sound meter amplitude, maps it to a volume image, and reschedules itself every
	 * INTERVAL while isStartingRecord is true.
	 */
	private Runnable mChangeVolume = new Runnable() {
		public void run() {
			updateDisplay(mSoundMeter.getAmplitude());

			if (isStartingRecord) {
				mHandler.postDelayed(mChangeVolume, INTERVAL);
			}

		}
	};


	class StreetOnRefreshListener implements
			MyPullRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			
			// The page number advances before the fetch, and getChatHistory reads it when its
			// thread runs.
			hisPageNow++;
			getChatHistory();
		}

		@Override
		public void onMore() {
			
		}

	}
	
	/**
	 * Handles batches from GetMsgService stored under the "Message" extra. A non-empty list is
	 * merged as live messages, and a missing list (as in close's own broadcast) closes the screen.
	 */
	private BroadcastReceiver MsgReceiver = new BroadcastReceiver(){  
	    @SuppressWarnings("unchecked")
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	List<VoChatList> msg=(List<VoChatList>)intent.getSerializableExtra("Message");
	    	// Happens once per activity instance, on the first broadcast, whatever it carries.
	    	if(firstCallBack){
	    		backFlag.setCallBack(true);
	    		ParkAppBus.main.post(backFlag);
	    		firstCallBack =false;
	    	}
           	if(msg!=null){
           		System.out.println(msg.size());
           		if(msg.size()>0){
           			getMessage(msg);
           		}
				i++;
           	}else{
           		close();
           	}

	    }  
	}; 
	

	/**
	 * Converts server items into local entities. Each one is marked remote, tagged with toId and
	 * saved to ChatDb before being shown; msgType is false when the sender is the signed-in user
	 * and true otherwise, and a null type becomes 0 (text).
	 */
	public void getMessage(List<VoChatList> msg){
		List<ChatMsgEntity> newMessages = new ArrayList<ChatMsgEntity>();
		for(VoChatList dtoChat:msg){
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			
			chatMsgEntity.setRemote(true);
			chatMsgEntity.setUserid(toId+"");
			if(dtoChat.getChatdate()!=null){
				chatMsgEntity.setDate(DateUtil.formatTimestampOfString(dtoChat.getChatdate()));
			}
			
			chatMsgEntity.setMessage(dtoChat.getContent());
			if (dtoChat.getSenderid()==fromId) {
				chatMsgEntity.setMsgType(false); 
			} else {
				chatMsgEntity.setMsgType(true);
			}
			
			
			chatMsgEntity.setMessageType((dtoChat.getType()==null ?0:dtoChat.getType()));
			 
			chatDb.saveData(chatMsgEntity);
			newMessages.add(chatMsgEntity);
		}
		
		// The batch is reversed before merging. For example, items [a, b, c] are inserted as c, b,
		// a.
		Collections.reverse(newMessages);
		// History pages are inserted at the top and leave the scroll position alone; live messages
		// are appended and the list scrolls to the last row.
		if(isRefuse){
			mMessages.addAll(0, newMessages);
		}else{
			mMessages.addAll(newMessages);
		}
		mChatMsgListAdapter.notifyDataSetChanged();
		if(!isRefuse){
			mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
		}
		
		isRefuse =false;
		
	}
	
	/**
	 * Broadcasts actionName with no extra, then finishes the activity.
	 */
	public void close(){
		Intent i = new Intent();  
		i.setAction(actionName);  
		sendBroadcast(i);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState2) {
		super.onCreate(savedInstanceState2);
		setContentView(R.layout.activity_chat);
				
		
		// The database is opened before init runs, because init and every save go through chatDb.
		dbAdapter = new DbAdapter(getAppContext());
		dbAdapter.open();
		chatDb =new ChatDb(dbAdapter);
		streetOnRefreshListener = new StreetOnRefreshListener();
		// The list is looked up here so the refresh listener can be attached before initViews;
		// initViews looks up the same view id again.
		mChatMsgListView = (MyPullRefreshListView) findViewById(R.id.lv_chat_msg);
		mChatMsgListView.hideFootView();
		mChatMsgListView.setOnRefreshListener(streetOnRefreshListener);
		

		preferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		fromId = preferences.getLong("userid", -1);
		
		voChat = (VoChat) getIntent().getSerializableExtra("chatEntity");
		patientattention = (VoPatientattention) getIntent().getSerializableExtra(
				"patientattention");
		
		// A VoChat without a patientattention supplies the counterpart id and nickname. Otherwise
		// they come from the "patientId" extra (-1 if absent) and the "patientName" extra.
		if(voChat!=null&&patientattention==null){
			toId=voChat.getUserid();
			patientName =voChat.getNickname();
		}else{
			toId = getIntent().getLongExtra("patientId", -1);
			patientName = getIntent().getStringExtra("patientName");
			
		}
		setHeaderTitle(patientName);
		hideRightBtn();

		// Order matters: initViews creates the views and the send and more animations that the
		// watcher from initEvents uses, and init needs the adapter's list view and chatDb.
		initViews();
		initEvents();
		init();

	

		
	}

	/**
	 * 初始化布局元素
	 */
	private void initViews() {
		
		mChatMsgListView = (MyPullRefreshListView) this.findViewById(R.id.lv_chat_msg);
		llChatBox = (LinearLayout) findViewById(R.id.ll_chat_box);
		rlModeSwitch = (RelativeLayout) findViewById(R.id.rl_mode_switch);
		ibVoice = (ImageButton) findViewById(R.id.ib_voice);
		ibKeyboard = (ImageButton) findViewById(R.id.ib_keyboard);
		mEmojiEditText = (EmojiEditText) findViewById(R.id.et_message_edit);
		mVoiceButton = (VoiceButton) findViewById(R.id.btn_voice_record);
		ibEmoji = (ImageButton) findViewById(R.id.ib_emoji);
		rlSendSwitch = (RelativeLayout) findViewById(R.id.rl_send_switch);
		btnSend = (Button) findViewById(R.id.btn_send);
		ibMore = (ImageButton) findViewById(R.id.ib_more);
		mEmojiView = (EmojiView) findViewById(R.id.emojiview);
		llFuncBar = (LinearLayout) findViewById(R.id.ll_func_bar);
		llPicture = (LinearLayout) findViewById(R.id.ll_picture);
		llCamera = (LinearLayout) findViewById(R.id.ll_camera);
		
	
// 录音相关//------------------------------------------------------------//
		llChatVoiceHint = (LinearLayout) findViewById(R.id.ll_chat_voice_hint);
		llVoiceHint = (LinearLayout) findViewById(R.id.ll_voice_hint);
		rlVoiceHintIcon = (RelativeLayout) findViewById(R.id.rl_voice_hint_icon);
		ivVoiceHintCancel = (ImageView) findViewById(R.id.iv_voice_hint_cancel);
		ivVoiceHint = (ImageView) findViewById(R.id.iv_voice_hint);
		ivVoiceVolume = (ImageView) findViewById(R.id.iv_voice_volume);
		tvVoiceHintText = (TextView) findViewById(R.id.tv_voice_hint_text);
		llVoiceHintTooShort = (LinearLayout) findViewById(R.id.ll_voice_hint_too_short);
		
		
// 病历----------------------------------------------------------------//
		btn_left = (Button) this.findViewById(R.id.btn_left);
		btn_right = (Button) this.findViewById(R.id.btn_right);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_where = (TextView) this.findViewById(R.id.tv_where);
		tv_check = (TextView) this.findViewById(R.id.tv_check);
		
		listPic=(HorizontalListView)findViewById(R.id.listview);
		horizAdapter = new HorizAdapter(this, picUrlList);
		listPic.setAdapter(horizAdapter);
		
		// The right button starts disabled because pageNow starts at 0; the handler re-enables it
		// only for a non-zero index.
		btn_right.setClickable(false);
		
	
		// The right button steps to a lower index and the left button to a higher one; each click
		// starts a fresh single-record query.
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageNow--;
				getHistory();
			}
		});

		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageNow++;
				getHistory();
			}
		});
		
		// Tapping a thumbnail opens the full-screen pager at that position over all current
		// picture URLs.
		listPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				imageBrower(arg2,picUrlList);
			}
		});
		mScaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
		mScaleDownAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
	}

	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(ChatActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Fetches one history page of hisPageSize items on a worker thread and posts it to handler as
	 * what 2; an AppException is sent to the same handler through sendErrorMsg instead.
	 */
	private void getChatHistory() {

		new Thread() {

			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoChatList> pager = ac.getChatHistory(toId,hisPageNow,hisPageSize,hisTotal);
					Message message = handler.obtainMessage(2);
					message.obj = pager;
					message.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
	
	/**
	 * Fetches pageSize records starting at pageNow on a worker thread and posts them as what 1;
	 * failures go through sendErrorMsg.
	 */
	private void getHistory() {

		new Thread() {

			public void run()  {
				AppContext ac = getAppContext();
				try {
					List<VoHealthrecord> healthrecords = ac.getHistory(toId,pageNow,
							pageSize);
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
	 * Sends text on a worker thread. The result is only printed, so the local entry already saved
	 * by the caller stays as it is whatever the server answers.
	 */
	private void sendMsg(final Short type ,final String content){
		new Thread() {

			public void run()  {
				AppContext ac = getAppContext();
				try {
					DtoResult dr=ac.sendMsg(type,content,fromId,toId);
					System.out.println(dr);
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}

			}
		}.start();
		
		
	}
	
/**
 * Uploads a file on a worker thread; as called here, type 1 carries images and type 2 carries
 * voice clips.
 */
private void sendMediaMsg(final Short type ,final File file){
		new Thread() {

			public void run()  {
				AppContext ac = getAppContext();
				try {
					DtoResult dr=ac.sendMediaMsg(type,file,fromId,toId,0.0);
					System.out.println(dr);
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}

			}
		}.start();
		
		
	}

	private void initEvents() {
		/* 要点：触摸ListView时隐藏键盘 */
		mChatMsgListView.setOnTouchListener(mChatMsgListViewOnTouchListener);

		// 输入模式切换
		ibVoice.setOnClickListener(this);
		ibKeyboard.setOnClickListener(this);
		// 编辑区
		mEmojiEditText.setOnClickListener(this);
		// The watcher enforces the 200-character limit and swaps the send and more buttons as text
		// appears or disappears.
		mEmojiEditText.addTextChangedListener(mEmojiEditTextWatcher);
		// 录音区
		mVoiceButton.setVoiceButtonCallback(this);
		ibEmoji.setOnClickListener(this);
		// 发送
		btnSend.setOnClickListener(this);
		// 功能栏
		ibMore.setOnClickListener(this);
		// 将EditText传入以供表情回显
		mEmojiView.setEditText(mEmojiEditText);
		// 功能栏
		llPicture.setOnClickListener(this);
		llCamera.setOnClickListener(this);
		
	}
		
	/**
	 * Loads every stored row for toId newest first, then reverses it to oldest first so that new
	 * messages can be appended at the end.
	 */
	private void init() {
		

		mSoundMeter = new SoundMeter();
		
		String sql = "select * from t_chat where userid = '"+toId+"' order by time desc";
		
		
		mMessages = chatDb.getChatMsgList(sql);
		Collections.reverse(mMessages);
		mChatMsgListAdapter = new ChatMsgViewAdapter(this, mMessages);
		mChatMsgListView.setAdapter(mChatMsgListAdapter);
	
	}
	
	@Override
	public void onItemClick(Intent data) {
		
	}

	/**
	 * 播放录音
	 */
	@Override
	public void playVoice(String fileName, String tag, String id) {
		ImageView iv = (ImageView) mChatMsgListView.findViewWithTag(tag);
		try {
			startPlayRecord(fileName, iv, id, tag);
		} catch (Exception e) {
			UIHelper.ToastMessage(getApplicationContext(), "本地音频已删除，无法播放!");
			e.printStackTrace();
		}
	}


	@Override
	public void onCopy(String msg) {

	}

	@Override
	public void onDelete(com.dd.dds.android.doctor.entity.Message m) {

	}

	@Override
	public void onResend(com.dd.dds.android.doctor.entity.Message m) {

	}

	@Override
	public void showGifDialog(com.dd.dds.android.doctor.entity.Message m) {

	}

	/* 每次按下时，都先停止其他录音的播放，并开始录音 */
	@Override
	public void startRecord(final String fileName) {
		// Any clip that is playing is stopped first, so playback and recording never overlap.
		stopPlayRecord(playingImageViewId,playingImageViewTag);
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(30); // 震动30毫秒
	
		isStartingRecord = true;// 开始录音
		mVoiceButton.getLocationInWindow(mVoiceBtnLocation);// 获得麦克风的坐标
		llChatVoiceHint.setVisibility(View.VISIBLE);
		llVoiceHint.setVisibility(View.VISIBLE);
		
	
		mSoundMeter.start(fileName);// 开始录音
		// The first volume refresh comes 300 ms after recording starts.
		mHandler.postDelayed(mChangeVolume, INTERVAL);// UI刷新
		mVoiceStartTime = System.currentTimeMillis();// 开始录音的时间

		// 59秒后自动结束录音

		mVoiceTimerTask = new Runnable() {
			public void run() {
				mMotionEvent.setAction(MotionEvent.ACTION_UP);
				mVoiceButton.onTouchEvent(mMotionEvent);
			}
		};
		mHandler.postDelayed(mVoiceTimerTask, 1000 * 59);

	}

	/**
	 * 停止录音
	 */
	@Override
	public void finishRecord(MotionEvent event, String fileName) {

		// 移除超时任务
		if (mVoiceTimerTask != null) {
			// The auto-stop task is removed so it cannot fire after the recording has already
			// ended.
			mHandler.removeCallbacks(mVoiceTimerTask);
			mVoiceTimerTask = null;
		}
		isStartingRecord = false;
		llChatVoiceHint.setVisibility(View.GONE);
		mSoundMeter.stop();

		// Releasing above the button's top edge discards the recording: the file is deleted and
		// nothing is saved or sent.
		if (event.getRawY() < mVoiceBtnLocation[1]) {
			/* 当手指离开按钮的时候，销毁录音文件 */
			File f = new File(AppContext.RECORD_PATH + File.separator + fileName);
			if (f.exists()) {
				f.delete();
			}
			return;
		}

		// Integer division truncates, so a 4.9-second recording counts as 4 seconds.
		long seconds = (System.currentTimeMillis() - mVoiceStartTime) / 1000;

		
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setUserid(toId+"");
		entity.setName("我");
		entity.setDate(new SimpleDateFormat("HH:mm")
				.format(new Date()));
		entity.setMessage(fileName);
		// msgType false puts the entry on the user's own side, matching getMessage's rule for the
		// user's own messages.
		entity.setMsgType(false);
		entity.setRemote(false);
		entity.setMessageType(ChatMsgEntity.TYPE_VOICE);
		// The upload runs in the background while the entry, whose message is the file name, is
		// saved and shown at once.
		sendMediaMsg((short)2, new File(AppContext.RECORD_PATH+File.separator +fileName));
		chatDb.saveData(entity);
		mMessages.add(entity);
		mChatMsgListAdapter.notifyDataSetChanged();
		mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);

	}

	/**
	 * 取消录音
	 */
	@Override
	public void cancelRecord(String fileName) {
		// Same cleanup as a cancelled finish: the timer is dropped, the meter stopped, the hint
		// hidden and the partial file deleted.
		if (mVoiceTimerTask != null) {
			mHandler.removeCallbacks(mVoiceTimerTask);
			mVoiceTimerTask = null;
		}
		mSoundMeter.stop();
		isStartingRecord = false;
		llChatVoiceHint.setVisibility(View.GONE);
		File f = new File(AppContext.RECORD_PATH + File.separator + fileName);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 手指滑动时UI刷新
	 */
	@Override
	public void onMove(MotionEvent event) {

		// Stores the event for the auto-stop timer and switches the hint between the cancel state
		// (red background, cancel icon) and the send state (microphone and volume icons) by
		// comparing the raw Y with the button's top edge.
		mMotionEvent = event;
		if (event.getRawY() < mVoiceBtnLocation[1]) {
			mVoiceButton.setText("松开手指  取消发\ufffd?");
			ivVoiceHintCancel.setVisibility(View.VISIBLE);
			ivVoiceHint.setVisibility(View.GONE);
			ivVoiceVolume.setVisibility(View.GONE);
			tvVoiceHintText.setBackgroundResource(R.drawable.voice_bg_rectangle_red);
		} else if (event.getRawY() >= mVoiceBtnLocation[1]) {
			mVoiceButton.setText("松开  发\ufffd?");
			ivVoiceHintCancel.setVisibility(View.GONE);
			ivVoiceHint.setVisibility(View.VISIBLE);
			ivVoiceVolume.setVisibility(View.VISIBLE);
			tvVoiceHintText.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * 时间太短
	 */
	@Override
	public void tooShort(MotionEvent event, String fileName) {
	
		// The short recording is always discarded. If the last move was above the button the hint
		// simply closes; otherwise the too-short hint stays up for 1000 ms first.
		mSoundMeter.stop();
		File f = new File(AppContext.RECORD_PATH + File.separator + fileName);
		if (f.exists()) {
			f.delete();
		}
		if (mMotionEvent.getRawY() < mVoiceBtnLocation[1]) {
			llVoiceHint.setVisibility(View.GONE);
			llChatVoiceHint.setVisibility(View.GONE);
			return;
		} else {
			llVoiceHint.setVisibility(View.GONE);
			llVoiceHintTooShort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// UI操作
					llVoiceHintTooShort.setVisibility(View.GONE);
					llChatVoiceHint.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	/* 触摸ListView时隐藏键盘 */
	private View.OnTouchListener mChatMsgListViewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch on the list hides the keyboard, the emoji panel and the function bar;
			// returning false lets the list still scroll.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hideKeyboard();
				mEmojiView.setVisibility(View.GONE);
				llFuncBar.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		
		// While isRecording is true, every click in the input and function bars is ignored.
		if(!ChatActivity.isRecording){
			
			switch (v.getId()) {
			// Switches to voice mode, hiding the text box and both panels.
			case R.id.ib_voice:// 打开语音
				ibVoice.setVisibility(View.GONE);
				mEmojiEditText.setVisibility(View.GONE);
				ibKeyboard.setVisibility(View.VISIBLE);
				mVoiceButton.setVisibility(View.VISIBLE);
				llFuncBar.setVisibility(View.GONE);
				mEmojiView.setVisibility(View.GONE);
				hideKeyboard();
				break;
			case R.id.ib_keyboard:// 打开键盘
				ibKeyboard.setVisibility(View.GONE);
				mVoiceButton.setVisibility(View.GONE);
				ibVoice.setVisibility(View.VISIBLE);
				mEmojiEditText.setVisibility(View.VISIBLE);
				mEmojiEditText.requestFocus();
				showKeyboard();
				break;
			case R.id.et_message_edit:// 编辑框获得焦点
				mEmojiView.setVisibility(View.GONE);
				llFuncBar.setVisibility(View.GONE);
				break;
			case R.id.ib_emoji:// 打开表情
				// Opening the emoji panel forces text mode and hides the keyboard; closing it
				// brings the keyboard back.
				if (!mEmojiView.isShown()) {
					mEmojiView.setVisibility(View.VISIBLE);
					llFuncBar.setVisibility(View.GONE);
					
					ibKeyboard.setVisibility(View.GONE);
					mVoiceButton.setVisibility(View.GONE);
					ibVoice.setVisibility(View.VISIBLE);
					mEmojiEditText.setVisibility(View.VISIBLE);
					mEmojiEditText.requestFocus();
					
					hideKeyboard();
					
					
					
				} else {
					mEmojiView.setVisibility(View.GONE);
					showKeyboard();
				}
				
				break;
			case R.id.btn_send:// 发送消息
				// Text is trimmed, so whitespace-only input sends nothing.
				String content = mEmojiEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					long time = System.currentTimeMillis();
					// Clearing the box fires the watcher, which swaps the send button back to the
					// more button.
					mEmojiEditText.setText(null);
					// The returned Message is not kept; the ChatMsgEntity built below is what gets
					// stored and shown.
					createMessage("fromid", "toid", content, time, null,com.dd.dds.android.doctor.entity.Message.CONTENT_TYPE.TEXT,com.dd.dds.android.doctor.entity.Message.MESSAGE_TYPE.SEND,com.dd.dds.android.doctor.entity.Message.MESSAGE_STATE.SENDING);
					
					// Type 0 is text, the same value getMessage uses when a server item has no
					// type.
					createMsg(fromId,toId,content,(short)0);
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setUserid(toId+"");
					entity.setRemote(false);
					entity.setDate(new SimpleDateFormat("HH:mm")
							.format(new Date()));
					entity.setMessage(content);
					entity.setMsgType(false);
					entity.setMessageType(0);
					chatDb.saveData(entity);
					mMessages.add(entity);
					mChatMsgListAdapter.notifyDataSetChanged();
					mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
					
				}
				break;
				
			// Toggles the function bar the same way the emoji button toggles its panel: opening
			// forces text mode and hides the keyboard.
			case R.id.ib_more:// 打开功能栏
				if (!llFuncBar.isShown()) {
					llFuncBar.setVisibility(View.VISIBLE);
					mEmojiView.setVisibility(View.GONE);
					
					ibKeyboard.setVisibility(View.GONE);
					mVoiceButton.setVisibility(View.GONE);
					ibVoice.setVisibility(View.VISIBLE);
					mEmojiEditText.setVisibility(View.VISIBLE);
					mEmojiEditText.requestFocus();
					
					hideKeyboard();
					
					
					
				} else {
					llFuncBar.setVisibility(View.GONE);
					showKeyboard();
				}
				break;
			case R.id.ll_picture:
				// The chosen or captured picture comes back through onActivityResult.
				PhotoUtil.selectPhoto(this);
				break;
			case R.id.ll_camera:
				PhotoUtil.takePhoto(this);
				break;
			}
		}
	}
	
	//发送文本消息
	public void createMsg(final long fromId,final long toId,final String content,final Short type){
		sendMsg(type,content);
	}
	

	
	/**
	 * Builds a Message whose id joins the sender (SEND) or receiver (RECEIVE) with the time. For
	 * example, "fromid" with time 12345 gives "fromid12345". Image and voice content is affixObj's
	 * JSON; text uses content, or affixObj's JSON when content is empty.
	 */
	public static com.dd.dds.android.doctor.entity.Message createMessage(String fromId,String toId, String content,long time, JSONObject affixObj,com.dd.dds.android.doctor.entity.Message.CONTENT_TYPE contentType,com.dd.dds.android.doctor.entity.Message.MESSAGE_TYPE messageType,com.dd.dds.android.doctor.entity.Message.MESSAGE_STATE messageState) {
		com.dd.dds.android.doctor.entity.Message msg = new com.dd.dds.android.doctor.entity.Message(fromId,toId,time, contentType, messageType);
		if (com.dd.dds.android.doctor.entity.Message.MESSAGE_TYPE.SEND == messageType) {
			msg.messageId = fromId+time+"";
		} else if (com.dd.dds.android.doctor.entity.Message.MESSAGE_TYPE.RECEIVE == messageType) {
			msg.messageId = toId+time+"";
		}
		if (com.dd.dds.android.doctor.entity.Message.CONTENT_TYPE.IMAGE == contentType) {
			msg.content = affixObj.toString();
		} else if (com.dd.dds.android.doctor.entity.Message.CONTENT_TYPE.VOICE == contentType) {
			msg.content = affixObj.toString();
		} else {
			msg.content = TextUtils.isEmpty(content)?affixObj.toJSONString():content;
		}
		msg.messageState = messageState;
		msg.messageStateString = messageState.toString();
		return msg;
	}

	/**
	 * Shared path of the camera picture; case 1 of onActivityResult reads it and overwrites it
	 * with the scaled image.
	 */
	public static String picfile="";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reads the picked image's id, file path, size and display name from MediaStore through
		// the returned URI.
		case 0:
			if (resultCode == RESULT_OK && null != data) {
				Uri uri = data.getData();

				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();

				String pathIndex = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String imgSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				String imgName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String ssppic="";

				cursor.close();
				try {
					// Images over 204800 bytes (200 × 1024) are scaled to 320 by 240, rotated by
					// tupianchuli.readPictureDegree and written as JPEG at quality 80 under
					// IMAGE_PATH with the same display name; smaller files are sent from their own
					// path. For example, a 300 KB picture is re-encoded and a 150 KB one is not.
					if(Integer.valueOf(imgSize)>200*1024){
						ssppic = AppContext.IMAGE_PATH + File.separator
								+ imgName;
						Bitmap bitmap = tupianchuli.scalePicture2(imgPath, 320,
								240);
						bitmap = tupianchuli
								.rotateBitmapByDegree(bitmap,
										tupianchuli.readPictureDegree(imgPath)).copy(Bitmap.Config.ARGB_8888, false);
						// The image folder is created if needed before the output stream opens.
						File picFile = new File(AppContext.IMAGE_PATH);
						if (!picFile.exists()) {
							picFile.mkdirs();
						}
						File myCaptureFile = new File(ssppic);
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						if (bitmap != null) {
							bitmap.recycle();
						}

					}else{
						ssppic= imgPath;
					}
					

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setUserid(toId+"");
				entity.setName("我");
				// Unlike the other outgoing entries, this time stamp includes seconds.
				entity.setDate(new SimpleDateFormat("HH:mm:ss")
						.format(new Date()));
				entity.setMessage(ssppic);
				entity.setMsgType(false);
				entity.setRemote(false);
				entity.setMessageType(ChatMsgEntity.TYPE_IMAGE);
				// The entry is saved locally before the upload thread starts.
				chatDb.saveData(entity);
				sendMediaMsg((short)1, new File(ssppic));
				
				mMessages.add(entity);
				mChatMsgListAdapter.notifyDataSetChanged();
				mEmojiEditText.setText("");
				mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
				llFuncBar.setVisibility(View.GONE);
			}
	           
			break;
			
		// A camera result is scaled and rotated the same way and written back over picfile,
		// without the size check.
		case 1:
			if (resultCode == RESULT_OK) {
				
				try {

					Bitmap bitmap = tupianchuli.scalePicture2(picfile, 320,
							240);
					bitmap = tupianchuli.rotateBitmapByDegree(bitmap,
							tupianchuli.readPictureDegree(picfile));
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setUserid(toId+"");
				entity.setName("我");
				entity.setDate(new SimpleDateFormat("HH:mm")
						.format(new Date()));
				entity.setMessage(picfile);
				entity.setMsgType(false);
				entity.setRemote(false);
				entity.setMessageType(ChatMsgEntity.TYPE_IMAGE);
				chatDb.saveData(entity);
				sendMediaMsg((short)1, new File(picfile));
				mMessages.add(entity);
				mChatMsgListAdapter.notifyDataSetChanged();
				mEmojiEditText.setText("");
				mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
				llFuncBar.setVisibility(View.GONE);
	           
			}
			break;

		
		}

	}

	/**
	 * 播放语音动画
	 * 
	 * @param iv
	 * @param id
	 * @param tag
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 */
	private void startPlayRecord(String path, ImageView iv, String id,String tag)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// Any clip that is playing is stopped together with its animation before the tapped clip
		// is handled.
		if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
			stopPlayAnimation(playingImageViewId,playingImageViewTag);
			mMediaPlayer.stop();
		}

		// Tapping the item that was playing only stops it, so one tap starts a clip and a second
		// tap stops it.
		if (playingImageViewTag!=null && playingImageViewTag.equals(tag)) {
			playingImageView = null;
			playingImageViewId = null;
			playingImageViewTag =null;
			return;
		}
		
	
		// The shared player has to be reset before it takes a new data source. prepare works
		// synchronously and throws if the file is missing, and playVoice catches that.
		mMediaPlayer.reset();// 把各项参数恢复到初始状态
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
		// When a clip ends, its icon returns to the resting image and the playing fields are
		// cleared, so the next tap on that item plays it again.
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayAnimation(playingImageViewId,playingImageViewTag);
						playingImageView = null;
						playingImageViewId = null;
						playingImageViewTag = null;
					}
				});

		startPlayAnimation(iv, id, tag);
	}

	/**
	 * 停止播放语音动画
	 */
	private void stopPlayRecord(String id, String tag) {
	
		if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
			stopPlayAnimation(id,tag);
			mMediaPlayer.stop();

			playingImageView = null;
			playingImageViewId = null;
			playingImageViewTag=null;
		}
	}

	/**
	 * 开始动画
	 * 
	 * @param iv
	 * @param id
	 *            消息来源
	 * @param tag
	 *            消息文件
	 */
	private void startPlayAnimation(ImageView iv, String id, String tag) {
		// 显示播放动画
		if (id.equals("fromid")) {

			// A "fromid" marker selects the right-hand animation; any other value selects the
			// left-hand one.
			iv.setImageResource(R.anim.chat_voice_right);

		} else {
			iv.setImageResource(R.anim.chat_voice_left);
		}

		// The resource is cast to AnimationDrawable, so it must be a frame animation.
		AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
		anim.start();

		// 设置为正在播放状态
		playingImageView = iv;
		playingImageViewId = id;
		playingImageViewTag=tag;
	}
	
	

	/** 
	 * 停止播放动画
	 */
	private void stopPlayAnimation(String id ,String tag) {
		// Acts on the stored playingImageView, not a looked-up view; the id chooses the right-hand
		// or left-hand resting icon.
		AnimationDrawable anim = (AnimationDrawable) playingImageView
				.getDrawable();
		// 停止播放动画
		anim.stop();

		if (id.equals("fromid")) {
			playingImageView.setImageResource(R.drawable.voice_right3);
		} else {
			playingImageView.setImageResource(R.drawable.voice_left3);
		}
	}

	/**
	 * 录音的音量动画刷新
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated and mapped in pairs to seven levels: 0–1 gives amp1, and so
		// on up to 10–11 for amp6, with 12 and above taking amp7. For example, 5.8 becomes 5,
		// which shows amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp1);
			break;
		case 2:
		case 3:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp2);

			break;
		case 4:
		case 5:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp3);
			break;
		case 6:
		case 7:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp4);
			break;
		case 8:
		case 9:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp5);
			break;
		case 10:
		case 11:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp6);
			break;
		default:
			ivVoiceVolume.setImageResource(R.drawable.voice_ic_amp7);
			break;
		}
	}

	/* 监听编辑框 */
	private TextWatcher mEmojiEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// Longer text is cut to its first 200 characters and the cursor is clamped. For
				// example, a paste reaching 205 characters with the cursor at 205 leaves 200
				// characters with the cursor at 200; the setText call fires this method again with
				// length 200, which does not cut.
				int maxLength = 200;
				
				if (s.length() > maxLength) {
					
					Editable oldEdit = mEmojiEditText.getText();

					UIHelper.ToastMessage(getApplicationContext(), "输入超过上限！");
					
					int selEndIndex = Selection.getSelectionEnd(oldEdit);
					CharSequence newStr = s.subSequence(0, maxLength);
					mEmojiEditText.setText(newStr);
					 oldEdit = mEmojiEditText.getText();

					// 光标位置不超过文本末尾
					if (selEndIndex > oldEdit.length())
						selEndIndex = oldEdit.length();
					Selection.setSelection(oldEdit, selEndIndex);

				}
				
				// Non-blank text shows send and hides more; blank text does the reverse. An
				// animation runs only when a button's visibility actually changes.
				if (!"".equals(s.toString().trim())) {
					if (!btnSend.isShown()) {
						btnSend.startAnimation(mScaleUpAnimation);
						btnSend.setVisibility(View.VISIBLE);
					}
					if (ibMore.isShown()) {
						ibMore.startAnimation(mScaleDownAnimation);
						ibMore.setVisibility(View.GONE);
					}
				} else {
					if (btnSend.isShown()) {
						btnSend.startAnimation(mScaleDownAnimation);
						btnSend.setVisibility(View.GONE);
					}
					if (!ibMore.isShown()) {
						ibMore.startAnimation(mScaleUpAnimation);
						ibMore.setVisibility(View.VISIBLE);
					}
				}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
	public void onStart() {
		super.onStart();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(actionName);
        // The receiver is registered here and unregistered in onStop, so broadcasts reach this
        // screen only while it is started.
        registerReceiver(MsgReceiver,intentFilter);

		// Polling runs while the screen is visible; onStop stops it.
		Intent intent = new Intent(this,GetMsgService.class);
		// The service is told which counterpart to fetch messages for.
		intent.putExtra("toId", toId);
		startService(intent);
	}
	
	@Override 
    protected void onStop() { 
        super.onStop(); 
        unregisterReceiver(MsgReceiver); 
        
        Intent intent = new Intent(this,GetMsgService.class);
		stopService(intent);
    }  
	
	@Override
	protected void onDestroy() {
		// The service is stopped once more, and the player is released, after which it cannot be
		// used again.
		Intent intent = new Intent(this,GetMsgService.class);
		stopService(intent);
		
		mMediaPlayer.release();
		super.onDestroy();
	}
}
