/*
 * Builds the home screen: it reads the stored user from the "user_info" preferences, then starts
 * background threads that fetch adverts, consult chats, course entries, the system-message count,
 * follow-up counts and followed doctors from AppContext. Each worker posts its result to one
 * shared Handler under a message code, and the Handler updates the views on the main thread. Two
 * Timers repeat the message-count and account-state checks every ten minutes. An event-bus
 * subscriber and the click handlers reload parts of the screen, stop the timers, log out or open
 * the chat and other screens.
 */
package com.dd.dds.android.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.activity.family.FamilyMemberActiy;
import com.dd.dds.android.doctor.activity.find.FindDoctorActivity;
import com.dd.dds.android.doctor.activity.mine.ConsultHistoryActivity;
import com.dd.dds.android.doctor.activity.mine.MineActivity;
import com.dd.dds.android.doctor.activity.mine.MyDoctorActivity;
import com.dd.dds.android.doctor.activity.service.DoctorClassActivity;
import com.dd.dds.android.doctor.activity.service.FollowupManageActivity;
import com.dd.dds.android.doctor.activity.service.HealthRecordsActivity;
import com.dd.dds.android.doctor.activity.service.NewClassDetailActivity;
import com.dd.dds.android.doctor.activity.service.SysMsgListActivity;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoDadvertisement;
import com.dd.dds.android.doctor.dto.DtoDoctor;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoChat;
import com.dd.dds.android.doctor.dto.VoPatientExtChSetCount;
import com.dd.dds.android.doctor.utils.CircleImageView;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.DialogUtils;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.ToolImage;
import com.dd.dds.android.doctor.utils.Utility;
import com.dd.dds.android.doctor.view.SlideShowView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.dd.dds.android.doctor.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views must be bound in intViews before any worker thread is started, because the Handler writes
 * straight into those view fields.
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	private MainClassAdapter adapter;
	/**
	 * The adapter holds this same list object, so Handler case 1 clears and refills it in place
	 * instead of assigning a new list.
	 */
	private List<DtoDoctorClass> classlist = new ArrayList<DtoDoctorClass>();
	/**
	 * Runs SysMsgTimerTask. Every cancel path sets it to null, so the null checks stop a second
	 * cancel.
	 */
	private Timer timer;
	/**
	 * Runs ListenAcountStateTh and is cancelled and nulled in the same way as timer.
	 */
	private Timer timer1;

	private TextView tv_name1, tv_name2, tv_name3, tv_name4;
	private CircleImageView img_mDotor1;
	private CircleImageView img_mDotor2;
	private CircleImageView img_mDotor3;
	private CircleImageView img_mDotor4;
	private TextView tv_status1, tv_status2, tv_status3, tv_status4;
	private String doctorname1, doctorname2, doctorname3, doctorname4;
	/**
	 * Filled from indexes 0 to 3 of the last consult list and read by onClick when a slot is
	 * tapped. They are not cleared when a later list is shorter.
	 */
	private VoChat doctor1, doctor2, doctor3, doctor4;
	Context context;

	private RelativeLayout r_find, r_healthrecord;
	private RelativeLayout my_doctor1, my_doctor2, my_doctor3, my_doctor4;

	private RelativeLayout r_mydoctor, rl_consulthistory;

	private RelativeLayout rl_intro;

	private ListView listView;
	private ScrollView scrollView;
	private SlideShowView slideShowView;
	private TextView tv_followup_num;
	private TextView addnote_num;
	private TextView tv_relationship;
	Intent serviceIntent;

	private RelativeLayout rl_followup, rl_addnote, rl_doctor_class;
	private SysMsgTimerTask msgTimerTask;
	/**
	 * Because this starts at 0, the first back press always shows the toast: the current time
	 * minus 0 is far above 2000.
	 */
	private long m_exitTime = 0;// 物理(返回)键
	private ListenAcountStateTh acountstate;
	private TextView tv_msgcount;
	/**
	 * 10 * 60 * 1000 = 600000 ms, or ten minutes. Both timers use it as their first delay and as
	 * their period.
	 */
	private int getSysTime = 10 * 60 * 1000;

	/**
	 * Holds -1 when the extra is absent. Only the value 2 triggers the signed-in-elsewhere notice.
	 */
	private int fromSettingActivity;
	private String name = "";
	private long userid;
	SharedPreferences preferences;
	/**
	 * Passed to getAcountState by logout. The periodic check passes "0" instead.
	 */
	private String type = "1";
	private String imei;
	private String reminder;
	/**
	 * pageNow and pageSize are used only by retrieveAdvertisement, so the first page (0) of up to
	 * 10 adverts is requested.
	 */
	private Integer pageSize = 10;
	private Integer pageNow = 0;

	/**
	 * Receives results from the worker threads and timer tasks. Codes: 0 consult list, 1 course
	 * list, 2 message count, 4 account state, 5 follow-up counts, 6 adverts, 7 followed doctors.
	 * Any other code only reaches the common tail below the switch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<VoChat> _doctorList = (List<VoChat>) msg.obj;
				// All four slots are blanked first, so a list shorter than the previous one leaves
				// no old name, status or portrait on screen. A slot becomes clickable again only
				// when it is refilled below.
				my_doctor1.setClickable(false);
				my_doctor2.setClickable(false);
				my_doctor3.setClickable(false);
				my_doctor4.setClickable(false);
				tv_name1.setText("");
				tv_status1.setText("");
				img_mDotor1.setVisibility(View.INVISIBLE);
				tv_name2.setText("");
				tv_status2.setText("");
				img_mDotor2.setVisibility(View.INVISIBLE);
				tv_name3.setText("");
				tv_status3.setText("");
				img_mDotor3.setVisibility(View.INVISIBLE);
				tv_name4.setText("");
				tv_status4.setText("");
				img_mDotor4.setVisibility(View.INVISIBLE);
				// Each slot is filled only when the list has at least that many entries. For
				// example, two entries fill slots 1 and 2 and leave 3 and 4 blank. The intro panel
				// is shown only for a null or empty list.
				if (_doctorList != null && _doctorList.size() >= 1) {
					rl_intro.setVisibility(View.GONE);
					doctor1 = (VoChat) _doctorList.get(0);
					// The portrait URL is the upload base path from AppContext followed by the
					// doctor's portrait path.
					ImageLoader.getInstance().displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ doctor1.getPortrait(), img_mDotor1,
							ImageLoadOptions.getOptions());
					img_mDotor1.setVisibility(View.VISIBLE);
					doctorname1 = doctor1.getNickname();
					tv_name1.setText(doctorname1);
					// Setting the listener makes the view clickable again, which undoes the
					// setClickable(false) reset for this slot.
					my_doctor1.setOnClickListener(MainActivity.this);
					// A true order status shows the in-progress text in green. False shows the
					// ended text in grey. Slots 2 to 4 repeat the same rule.
					if (doctor1.getOrderstatus()) {
						tv_status1.setText("互动进行中");
						tv_status1.setTextColor(0xff00ff00);
					} else {
						tv_status1.setText("互动结束");
						tv_status1.setTextColor(0xff777777);
					}
				} else {
					rl_intro.setVisibility(View.VISIBLE);
				}
				if (_doctorList != null && _doctorList.size() >= 2) {
					doctor2 = (VoChat) _doctorList.get(1);
					ImageLoader.getInstance().displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ doctor2.getPortrait(), img_mDotor2,
							ImageLoadOptions.getOptions());
					img_mDotor2.setVisibility(View.VISIBLE);
					doctorname2 = doctor2.getNickname();
					tv_name2.setText(doctorname2);
					my_doctor2.setOnClickListener(MainActivity.this);
					if (doctor2.getOrderstatus()) {
						tv_status2.setText("互动进行中");
						tv_status2.setTextColor(0xff00ff00);
					} else {
						tv_status2.setText("互动结束");
						tv_status2.setTextColor(0xff777777);
					}
				}
				if (_doctorList != null && _doctorList.size() >= 3) {
					doctor3 = (VoChat) _doctorList.get(2);
					ImageLoader.getInstance().displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ doctor3.getPortrait(), img_mDotor3,
							ImageLoadOptions.getOptions());
					img_mDotor3.setVisibility(View.VISIBLE);
					doctorname3 = doctor3.getNickname();
					tv_name3.setText(doctorname3);
					my_doctor3.setOnClickListener(MainActivity.this);
					if (doctor3.getOrderstatus()) {
						tv_status3.setText("互动进行中");
						tv_status3.setTextColor(0xff00ff00);
					} else {
						tv_status3.setText("互动结束");
						tv_status3.setTextColor(0xff777777);
					}
				}
				if (_doctorList != null && _doctorList.size() >= 4) {
					doctor4 = (VoChat) _doctorList.get(3);
					ImageLoader.getInstance().displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ doctor4.getPortrait(), img_mDotor4,
							ImageLoadOptions.getOptions());
					img_mDotor4.setVisibility(View.VISIBLE);
					doctorname4 = doctor4.getNickname();
					tv_name4.setText(doctorname4);
					my_doctor4.setOnClickListener(MainActivity.this);
					if (doctor4.getOrderstatus()) {
						tv_status4.setText("互动进行中");
						tv_status4.setTextColor(0xff00ff00);
					} else {
						tv_status4.setText("互动结束");
						tv_status4.setTextColor(0xff777777);
					}
				}
				break;
			case 1:
				// Clearing before the check means a null or empty result leaves the list empty.
				classlist.clear();
				@SuppressWarnings("unchecked")
				List<DtoDoctorClass> _classList = (List<DtoDoctorClass>) msg.obj;
				if (_classList != null && _classList.size() > 0) {
					classlist.addAll(_classList);
				}
				// The ListView sits inside a ScrollView, so its height is recomputed from its rows
				// each time the shared list changes.
				Utility.setListViewHeightBasedOnChildren(listView);
				break;
			case 2:
				DtoResult _dResult = (DtoResult) msg.obj;
				// The result is cast to Integer. A value of 150 shows "99+", 42 shows "42", and 0
				// or a null DtoResult hides the badge.
				if (_dResult != null && (Integer) _dResult.getResult() > 0) {
					tv_msgcount.setVisibility(View.VISIBLE);
					if ((Integer) _dResult.getResult() > 99) {
						tv_msgcount.setText("99+");
					} else {
						tv_msgcount.setText(_dResult.getResult().toString());
					}
				} else {
					tv_msgcount.setVisibility(View.GONE);
				}
				break;
			case 4:
				DtoResult _dr = (DtoResult) msg.obj;
				// The code is compared as a string with the IMEI stored at startup. Only on a
				// match are both timers stopped and the logout request sent.
				if (_dr.getCode().toString().equals(imei)) {
					if (timer != null) {
						timer.cancel();
						msgTimerTask.cancel();
						timer = null;
					}
					if (timer1 != null) {
						timer1.cancel();
						acountstate.cancel();
						timer1 = null;
					}
					logout();
				}
				break;
			case 5:
				VoPatientExtChSetCount extchsetcount = (VoPatientExtChSetCount) msg.obj;
				// A positive count is shown in brackets, so 3 becomes "(3)". A null or zero count
				// is hidden, with its text reset to "(0)". INVISIBLE keeps the badge's layout
				// space.
				if (extchsetcount.getChatSettingCount() != null
						&& extchsetcount.getChatSettingCount() > 0) {
					tv_followup_num.setVisibility(View.VISIBLE);
					tv_followup_num.setText("("
							+ extchsetcount.getChatSettingCount() + ")");
				} else {
					tv_followup_num.setVisibility(View.INVISIBLE);
					tv_followup_num.setText("(0)");
				}
				if (extchsetcount.getExtraregisteredCount() != null
						&& extchsetcount.getExtraregisteredCount() > 0) {
					addnote_num.setVisibility(View.VISIBLE);
					addnote_num.setText("("
							+ extchsetcount.getExtraregisteredCount() + ")");
				} else {
					addnote_num.setVisibility(View.INVISIBLE);
					addnote_num.setText("(0)");
				}
				break;
			case 6:
				// Three parallel lists are built with one index per advert: the image URL, the
				// link and the name. An empty or null result leaves the slide show as it was.
				List<DtoDadvertisement> _Dadvertisements = (List<DtoDadvertisement>) msg.obj;
				if (_Dadvertisements != null && _Dadvertisements.size() > 0) {
					List<String> strings = new ArrayList<String>();
					List<String> intenturl = new ArrayList<String>();
					List<String> name = new ArrayList<String>();
					for (DtoDadvertisement dd : _Dadvertisements) {
						strings.add(AppContext.getInstance()
								.getUploadfilepic()
								+ dd.getAdpath());
						intenturl.add(dd.getAdlink());
						name.add(dd.getAdname());
					}
					int size = strings.size();
					String[] arr = strings.toArray(new String[size]);
					slideShowView.setImageUrls((String[]) arr);
					slideShowView.initData(intenturl);
					slideShowView.initDate(name);
				}
				break;
			case 7:
				List<DtoDoctor> _doctors = (List<DtoDoctor>) msg.obj;
				// Stores under "attentiondoctor" whether at least one followed doctor was
				// returned. apply() writes the preference asynchronously.
				if (_doctors != null && _doctors.size() > 0) {
					preferences.edit().putBoolean("attentiondoctor", true)
							.apply();
				} else {
					preferences.edit().putBoolean("attentiondoctor", false)
							.apply();
				}
				break;

			}
			// This runs for every message code, so each reply ends the loading dialog and passes
			// the message to the base class's error handling.
			dismissDialog();
			handleErrorMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fromSettingActivity = getIntent().getIntExtra("FromSettingActivity", -1);
		// When the caller passes 2, notifications are cleared, push is stopped, and a notice shows
		// the current time. The resume check further down restarts push in this same call.
		if (fromSettingActivity == 2)
		{
			JPushInterface.clearAllNotifications(getApplicationContext());
			JPushInterface.stopPush(getApplicationContext());
			DialogUtils.showHintDialog(MainActivity.this, "你的账号于" + DateUtil.formatLongtoStringhm(new Date().getTime()) + "在其他设备登录。 如非本人操作，则密码可能泄露，建议修改账号密码");
		}
		getPageName("MainActivity");
		ParkAppBus.main.register(this);
		AppManager.getAppManager().addActivity(this);
		AppContext.getInstance().setLogoutCount(1);
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		name = preferences.getString("name", "");
		// Defaults to -1, so initMychat gets the string "-1" when no user id is stored, never an
		// empty string.
		userid = preferences.getLong("userid", -1);
		initMychat(userid + "");
		imei = preferences.getString("imei", "");
		reminder = preferences.getString("reminder", "1");
		context = this;
		intViews();
		retrieveAdvertisement();
		getConsultList();
		getClassList();
		getSysMsg();
		getChatsettingAndExtraregisterCount();
		getmDoctorList();
		timer = new Timer();
		msgTimerTask = new SysMsgTimerTask();
		// Both tasks run on their Timer's background thread and report only through the handler.
		timer.schedule(msgTimerTask, getSysTime, getSysTime);
		timer1 = new Timer();
		acountstate = new ListenAcountStateTh();
		timer1.schedule(acountstate, getSysTime, getSysTime);
		JPushInterface.init(getApplicationContext());
		// Resumes push if it is stopped, including the stop made above for the signed-in-elsewhere
		// case.
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}
		// Sets the stored IMEI as the push alias, with no tags.
		JPushInterface.setAliasAndTags(getApplicationContext(), imei, null);
		JPushInterface.clearAllNotifications(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.clearAllNotifications(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			msgTimerTask.cancel();
			timer = null;
		}
		if (timer1 != null) {
			timer1.cancel();
			acountstate.cancel();
			timer1 = null;
		}
		ParkAppBus.main.unregister(this);
		ToolImage.clearCache();
	}

	/**
	 * Binds all the views that the Handler and click code use. It must run before any load posts
	 * to the handler.
	 */
	private void intViews() {
		ViewFinder finder = new ViewFinder(this);
		listView = finder.find(R.id.lv_class);
		listView.setFocusable(false);
		tv_followup_num = finder.find(R.id.tv_followup_num);
		addnote_num = finder.find(R.id.addnote_num);

		slideShowView = finder.find(R.id.slideshowView);
		r_find = finder.find(R.id.r_find);
		r_healthrecord = finder.find(R.id.r_healthrecord);
		tv_msgcount = (TextView) findViewById(R.id.tv_msgcount);
		r_mydoctor = finder.find(R.id.r_mydoctor);
		rl_consulthistory = finder.find(R.id.rl_consulthistory);

		rl_followup = finder.find(R.id.rl_followup);
		// The follow-up and monitoring rows are handled by onClick below. The course row's
		// listener set here is replaced further down by the one that opens DoctorClassActivity,
		// because the later call wins.
		rl_followup.setOnClickListener(this);

		rl_addnote = finder.find(R.id.rl_monitoringdata);
		rl_addnote.setOnClickListener(this);

		rl_doctor_class = finder.find(R.id.rl_doctor_class);
		rl_doctor_class.setOnClickListener(this);
		img_mDotor1 = finder.find(R.id.img_mDotor1);
		img_mDotor2 = finder.find(R.id.img_mDotor2);
		img_mDotor3 = finder.find(R.id.img_mDotor3);
		img_mDotor4 = finder.find(R.id.img_mDotor4);
		rl_intro = finder.find(R.id.rl_intros);
		scrollView = finder.find(R.id.overscrollview);
		// Scrolls the outer ScrollView to y = 20 when the layout is set up.
		scrollView.smoothScrollTo(0, 20);

		tv_name1 = finder.find(R.id.tv_name1);
		tv_name2 = finder.find(R.id.tv_name2);
		tv_name3 = finder.find(R.id.tv_name3);
		tv_name4 = finder.find(R.id.tv_name4);
		tv_status1 = finder.find(R.id.tv_status1);
		tv_status2 = finder.find(R.id.tv_status2);
		tv_status3 = finder.find(R.id.tv_status3);
		tv_status4 = finder.find(R.id.tv_status4);

		tv_relationship = finder.find(R.id.tv_relationship);
		tv_relationship.setText(name);
		my_doctor1 = finder.find(R.id.my_doctor1);
		my_doctor2 = finder.find(R.id.my_doctor2);
		my_doctor3 = finder.find(R.id.my_doctor3);
		my_doctor4 = finder.find(R.id.my_doctor4);
		tv_relationship.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						FamilyMemberActiy.class);
				startActivity(intent);
			}
		});
		rl_consulthistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ConsultHistoryActivity.class);
				startActivity(intent);
			}
		});
		r_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						FindDoctorActivity.class);
				startActivity(intent);
			}
		});
		r_healthrecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent consult = new Intent(MainActivity.this,
						HealthRecordsActivity.class);
				startActivity(consult);
			}
		});
		r_mydoctor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MyDoctorActivity.class);
				// Started for a result with request code 15.
				startActivityForResult(intent, 15);
			}
		});

		rl_doctor_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						DoctorClassActivity.class);
				startActivity(intent);
			}
		});
		// Receives classlist itself, so the rows change whenever the Handler refills that list.
		adapter = new MainClassAdapter(classlist, getLayoutInflater(),
				MainActivity.this);
		listView.setAdapter(adapter);
	}

	/**
	 * Renders the first rows of the shared course list, each numbered, with its formatted creation
	 * time. A tapped row opens its detail screen.
	 */
	class MainClassAdapter extends BaseAdapter {
		private List<DtoDoctorClass> contents;
		private LayoutInflater inflater;
		private String fbsj;
		Context context;

		public MainClassAdapter(List<DtoDoctorClass> contents,
				LayoutInflater inflater, Context context) {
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
			// A recycled row view is reused, and a new one is inflated only when none is given.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.main_class_item,
						parent, false);
			final DtoDoctorClass classListEntity = contents.get(position);
			TextView title = ViewHolder.get(convertView, R.id.tv_title);
			TextView tv_fbsj = ViewHolder.get(convertView, R.id.tv_time);
			// Numbering starts at 1: position 0 with name "X" shows "1.X".
			title.setText((position + 1) + "." + classListEntity.getName());
			// A null creation date shows a fixed placeholder text instead of a formatted time.
			if (classListEntity.getCreateDate() != null) {
				fbsj = DateUtil.formatTimeOfMessage(classListEntity
						.getCreateDate().getTime());
			} else {
				fbsj = "时间不详";
			}
			tv_fbsj.setText(fbsj);

			// The listener is set on every bind, so a recycled row opens the entry now at its
			// position and not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							NewClassDetailActivity.class);
					intent.putExtra("courseid", classListEntity.getCourseid());
					intent.putExtra("name", classListEntity.getName());
					startActivity(intent);

				}
			});

			return convertView;

		}
	}

	/**
	 * Requests course entries with arguments 0 and 3 and posts the result as code 1. Errors go
	 * through sendErrorMsg.
	 */
	private void getClassList() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<DtoDoctorClass> list = ac.getDoctorClass(0, 3);
					Message msg = handler.obtainMessage(1);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Requests up to 8 consult chats with arguments 0 and 8 and posts them as code 0. Only the
	 * first four are shown in the slots.
	 */
	private void getConsultList() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext context = getAppContext();
				try {
					List<VoChat> list = context.getConsultList(0, 8);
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
	 * Unlike the list loads, this does not show the loading dialog. The result is posted as code
	 * 5.
	 */
	private void getChatsettingAndExtraregisterCount() {
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					VoPatientExtChSetCount dtoResult = ac
							.getChatsettingAndExtraregisterCount();
					Message msg = handler.obtainMessage(5);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Does the same fetch as SysMsgTimerTask, but failures go to sendErrorMsg. The timer task only
	 * prints them.
	 */
	private void getSysMsg() {

		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dtoResult = ac.getSysMsgCount();
					Message msg = handler.obtainMessage(2);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}

		}.start();
	}

	private void retrieveAdvertisement() {

		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<DtoDadvertisement> dtoResult = ac.retrieveAdvertisement(pageNow, pageSize);
					Message msg = handler.obtainMessage(6);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Opens the "mine" screen with request code 0. onActivityResult reloads the name when it
	 * returns result code 5.
	 */
	@Override
	public void goBack(View view) {
		Intent intent = new Intent(MainActivity.this, MineActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onRefresh(View view) {
		Intent intent = new Intent(MainActivity.this, SysMsgListActivity.class);
		startActivity(intent);
	}

	/**
	 * Repeats the message-count fetch on the timer thread and posts it as code 2, the same code
	 * the one-off getSysMsg uses.
	 */
	class SysMsgTimerTask extends TimerTask {
		@Override
		public void run() {
			AppContext ac = getAppContext();
			try {
				DtoResult dtoResult = ac.getSysMsgCount();
				Message msg = handler.obtainMessage(2);
				msg.obj = dtoResult;
				msg.sendToTarget();
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscribe
	public void callBackDelete(CallBackFlag backFlag) {
		if (backFlag.getType() == 3) {
			getConsultList();
		} else if (backFlag.getType() == 4) {
			getChatsettingAndExtraregisterCount();
		} else if (backFlag.getType() == 5) {
			if (timer != null) {
				timer.cancel();
				msgTimerTask.cancel();
				timer = null;
			}
			if (timer1 != null) {
				timer1.cancel();
				acountstate.cancel();
				timer1 = null;
			}
		} else if (backFlag.getType() == 6) {
			getSysMsg();
		} else if (backFlag.getType() == 7) {
			if (serviceIntent != null) {
				stopService(serviceIntent);
			}
			logout();
		}
	}

	private void logout() {
		// Sends the account-state request with type "1" on a new thread and posts the reply as
		// code 3. Failures are only printed.
		new Thread() {
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				try {
					DtoResult dtoResult = ac.getAcountState(imei, userid, type);
					Message msg = handler.obtainMessage(3);
					msg.obj = dtoResult;
					msg.sendToTarget();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Requests followed doctors with arguments 1 and 10 and posts them as code 7. That code only
	 * stores the preference flag.
	 */
	private void getmDoctorList() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<DtoDoctor> list = ac.getmDoctor(1, 10);
					Message msg = handler.obtainMessage(7);
					msg.obj = list;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			getConsultList();
		}
		if (requestCode == 0 && resultCode == 5) {
			name = preferences.getString("name", "");
			tv_relationship.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_monitoringdata:
			Intent addnotes = new Intent(MainActivity.this,
					DateShowWebView.class);
			addnotes.putExtra("accountname", name);
			addnotes.putExtra("userid", userid);
			addnotes.putExtra("type", "1");
			startActivity(addnotes);
			break;
		case R.id.rl_followup:
			Intent followup = new Intent(MainActivity.this,
					FollowupManageActivity.class);
			startActivity(followup);
			break;
		case R.id.my_doctor1:
			goToChatCloundActiy(doctor1);
			break;
		case R.id.my_doctor2:
			goToChatCloundActiy(doctor2);
			break;
		case R.id.my_doctor3:
			goToChatCloundActiy(doctor3);
			break;
		case R.id.my_doctor4:
			goToChatCloundActiy(doctor4);
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the chat conversation as client "p1_" plus the user id, using the entry's room id. On
	 * success it registers the conversation and opens the chat with the target id "d3_" plus the
	 * other user's id. On failure it shows the error message in a toast.
	 */
	private void goToChatCloundActiy(final VoChat chatEntity) {
		final ChatManager chatManager = ChatManager.getInstance();
		final String roomids = chatEntity.getRoomid();
		AVIMClient avimClient = AVIMClient.getInstance("p1_" + userid);
		final AVIMConversation conv = avimClient.getConversation(roomids);
		conv.join(new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(MainActivity.this, e.getMessage());
				} else {
					chatManager.registerConversation(conv);
					Intent intent = new Intent(MainActivity.this,
							ChatCloudActivity.class);
					intent.putExtra("convid",
							conv.getConversationId());
					intent.putExtra(
							"toUserId",
							"d3_" + chatEntity.getUserid());
					intent.putExtra("jumptype", 3);
					intent.putExtra("roomids", roomids);
					intent.putExtra("toAvatar", chatEntity.getPortrait());
					intent.putExtra("doctorName",
							chatEntity.getNickname());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The app exits only on a second back press within 2000 ms. With a first press at time t,
		// a press at t+1500 exits, while a press at t+2500 shows the toast again and restarts the
		// window.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 两秒内再按一次返回键退出程序
			if ((System.currentTimeMillis() - m_exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				m_exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Every ten minutes, asks for the account state with type "0" and posts it as code 4, where a
	 * code matching the stored IMEI triggers logout.
	 */
	class ListenAcountStateTh extends TimerTask {

		@Override
		public void run() {
			AppContext ac = getAppContext();
			try {
				DtoResult dtoResult = ac.getAcountState(imei, userid, "0");
				Message msg = handler.obtainMessage(4);
				msg.obj = dtoResult;
				msg.sendToTarget();
			} catch (AppException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Subscribes to push for "p1_" plus the id, then sets up and opens the chat client under the
	 * same id. The emptiness check never blocks a string built from a long, such as "-1".
	 */
	private void initMychat(String patientId) {
		PushService.subscribe(this, "p1_" + patientId, ChatCloudActivity.class);
		if (!TextUtils.isEmpty(patientId)) {
			ChatManager chatManager = ChatManager.getInstance();
			chatManager.setupManagerWithUserId("p1_" + patientId);
			chatManager.openClient(new AVIMClientCallback() {

				// The open result is ignored, so a failure here is not reported.
				@Override
				public void done(AVIMClient avimClient, AVException e) {

				}
			});
		}
	}
}
