/*
 * Shows a doctor's station page to a patient and lets the patient start a consultation, apply for
 * an extra slot, open the consultation history or view the doctor's QR code. Each request method
 * starts a Thread that calls AppContext and posts the reply to the single handler under its own
 * what code: 0 detail, 3 quota, 4 order, 5 chat status, 6 permission, 7 room id. Every UI and
 * field update therefore happens inside handleMessage. The detail reply fans out into the
 * permission, quota and chat-status requests, whose replies fill the shared fields that onClick,
 * chat() and the popup listener read later. Starting a chat runs bt_chat, then retrieveRoomid,
 * then case 7, then chat(), which either opens the payment screen or joins the conversation;
 * returning from child screens re-queries through onActivityResult.
 */
package com.dd.dds.android.doctor.activity.find;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.alipay.PayMoenyActiy;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.CallBackFlag;
import com.dd.dds.android.doctor.activity.chat.ChatActivity1;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
import com.dd.dds.android.doctor.activity.chat.ParkAppBus;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dialog.CustomDialog;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoDoctorDetailForPatient;
import com.dd.dds.android.doctor.dto.VoDoctoronline;
import com.dd.dds.android.doctor.dto.VoShelf;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.List;

public class DoctorStationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Opened in onCreate on the "user_info" file and read once there, for userid (default 0) and
	 * reminder (default "1").
	 */
	SharedPreferences preferences;
	private RelativeLayout rl_consult;
	private RelativeLayout rl_addnote;
	private RelativeLayout rl_back;
	private RelativeLayout rl_erweima;
	private LinearLayout line1;
	private LinearLayout line2;
	private LinearLayout line3;
	private LinearLayout line4;
	private LinearLayout line5;
	private LinearLayout line6;
	private LinearLayout line7;
	private TextView tv_hosname;
	private TextView keshiname;
	private TextView line1_week;
	private TextView line1_time;
	private TextView line2_week;
	private TextView line2_time;
	private TextView line3_week;
	private TextView line3_time;
	private TextView line4_week;
	private TextView line4_time;
	private TextView line5_week;
	private TextView line5_time;
	private TextView line6_week;
	private TextView line6_time;
	private TextView line7_week;
	private TextView line7_time;
	private TextView tv_normalprice;
	private ImageView sj_add;
	private ImageView jj_add;
	private ImageView sc_add;
	/**
	 * Expand flags for the schedule, brief and speciality sections, toggled in onClick; false
	 * means the section is collapsed.
	 */
	private boolean shijian;
	private boolean jianjie;
	private boolean shanchang;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_zc;
	private TextView tv_zg;
	private TextView tv_addcount;
	private TextView tv_skilled;
	private TextView tv_jianjie;
	private ImageView iv_avatar;
	private ImageView img_focus;
	private TextView tv_focus;
	private TextView tv_attention;
	private Button btn_history;

	private Button bt_chat;

	CallBackFlag backFlag = new CallBackFlag();

	/**
	 * roomid starts as "", so chat() takes the fetch-by-user-id branch until case 7 stores a
	 * non-null result; doctorname and toAvatar come from the detail reply, and reminder comes from
	 * preferences and the bus event.
	 */
	private String roomid = "", doctorname, toAvatar, reminder;

	/**
	 * Read from the "type" extra (default 0) and passed to getDoctordetail; when it is 1, a
	 * failing detail reply also closes the screen.
	 */
	private short type = 0;
	private String qrcodepath;
	private Long userid;

	/**
	 * Price of the goods chosen for the current order, set together with goodsid just before
	 * createOrder or in chat(); case 4 shows it in its toast.
	 */
	private double price;
	/**
	 * commonid and VIPid are filled only by the quota reply (case 3) and stay null until it
	 * arrives; goodsid copies one of them before an order or a chat.
	 */
	private Long goodsid, commonid, VIPid;
	private double commonPrice, VIPPrice;

	/**
	 * Remaining counts from the quota reply; the int default of 0 means that, before that reply,
	 * both popup choices lead to the "used up" dialogs.
	 */
	private int commonNum, VIPNum;

	/**
	 * Written only by case 5 when the code is "000000"; while it is false (the default), chat()
	 * sends the user to payment, and when true it opens the conversation directly.
	 */
	private boolean chatstatus;
	/**
	 * Title and qualification captured from the detail reply, forwarded to ApplyPlusListActity.
	 */
	private String zc, zg;
	/**
	 * Indexed by a schedule entry's work value: 0 is 周日 through 6 is 周六, so each work value must
	 * lie in 0–6.
	 */
	private String[] week = new String[] { "周日", "周一", "周二", "周三", "周四", "周五",
			"周六" };

	/**
	 * Both come from the intent with a default of -1; jumpType 1 or 3 makes a follow or unfollow
	 * report result 10 through jump().
	 */
	private int jumpType;
	private long doctorId;

	/**
	 * initViews runs before getDoctorDetail starts its thread, so every view the handler writes to
	 * is already bound when a reply arrives; the bus registration here is paired with the
	 * unregister in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_station);
		getPageName("DoctorStationActivity");
		// tv_title is bound here rather than in initViews; case 0 writes the doctor's name
		// followed by 工作站 into it.
		tv_title = (TextView) findViewById(R.id.tv_title);
		type = getIntent().getShortExtra("type", (short) 0);
		jumpType = getIntent().getIntExtra("jumpType", -1);
		doctorId = getIntent().getLongExtra("doctorId", -1);
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userid = preferences.getLong("userid", 0);
		reminder = preferences.getString("reminder", "1");
		ParkAppBus.main.register(this);
		initViews();

		getDoctorDetail();
	}

	/**
	 * Unregistering stops the bus from delivering DonotMindback events to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ParkAppBus.main.unregister(this);
	}

	/**
	 * Loads the quota shelves for doctorId and posts them as what 3; an AppException goes through
	 * sendErrorMsg on the same handler instead.
	 */
	private void getSurplus() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					List<VoShelf> dResult = ac.getSurplus(doctorId);
					Message msg = handler.obtainMessage(3);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Posts the chat status as what 5; called after the detail load and again when a request-5
	 * screen returns.
	 */
	private void getChatStatus() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.getChatStatus(doctorId);
					Message msg = handler.obtainMessage(5);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/* 生成订单 */
	private void createOrder() {
		// Orders whatever goodsid the caller set just before (common or VIP) for doctorId; the
		// reply is handled as what 4.
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.createOrder(goodsid, doctorId);
					Message msg = handler.obtainMessage(4);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	// 查询加号/咨询权限状态
	private void getExtraregisterstatus() {
		// Posts the permission status as what 6; called after the detail load and after each
		// successful follow or unfollow.
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.getExtraregisterstatus(doctorId);
					Message msg = handler.obtainMessage(6);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * 0 means the patient may use history, extra slots and chat; before the what-6 reply arrives,
	 * the int default of 0 lets those checks pass.
	 */
	private int extraregisterstatus;

	/**
	 * Initial load and reload after request 11 returns; its what-0 reply triggers three more
	 * requests.
	 */
	private void getDoctorDetail() {
		showDialog();
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dResult = ac.getDoctordetail(type, doctorId);
					Message msg = handler.obtainMessage(0);
					msg.obj = dResult;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Shows no progress dialog; its what-7 reply always ends in chat(), even when the result is
	 * null.
	 */
	private void retrieveRoomid() {
		new Thread() {
			@Override
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dr = ac.retrieveRoomid(doctorId);
					Message msg = handler.obtainMessage(7);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, and handleMessage runs there. Every case, including the early break in case 0,
	 * falls through to dismissDialog and handleErrorMsg after the switch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A numeric code above 20000 is treated as failure: the server's result text is
				// toasted, the screen closes when type is 1, and the break skips all rendering.
				DtoResult dtoResult = (DtoResult) msg.obj;

				// 根据code处理
				if (Integer.valueOf(dtoResult.getCode()) > 20000) {
					if (type == 1) {
						finish();
					}
					UIHelper.ToastMessage(DoctorStationActivity.this,
							dtoResult.getResult().toString());
					break;
				}
				// The consult area appears only after a non-failing code; the reply object is then
				// re-serialized with fastjson and parsed into VoDoctorDetailForPatient, leaving
				// _detail null if parsing throws.
				rl_consult.setVisibility(View.VISIBLE);
				// 将Object对象转化为json字符串
				String userStr = JSON.toJSONString(dtoResult.getResult());
				VoDoctorDetailForPatient _detail = null;
				try {
					_detail = JsonUtils.fromJsonObj(userStr,
							VoDoctorDetailForPatient.class);
				} catch (AppException e) {
					AppException.xml(e);
					sendErrorMsg(handler, e);
				}

				// These three requests are issued even when parsing failed; each shows the
				// progress dialog, and each reply dismisses it.
				getExtraregisterstatus();
				getSurplus();
				getChatStatus();
				// 处理数据
				if (_detail != null) {
					// 设置ui

					ImageLoader.getInstance().displayImage(
							AppContext.getInstance().getUploadfilepic()
									+ _detail.getPortrait(), iv_avatar,
							ImageLoadOptions.getOptions());
					// The avatar URL is built from the upload prefix and the portrait before this
					// check, but toAvatar is only overwritten when the portrait is non-null, so it
					// keeps any earlier value otherwise.
					if (_detail.getPortrait() != null) {
						toAvatar = _detail.getPortrait();
					}
					tv_name.setText(_detail.getName());
					doctorname = _detail.getName();
					// A null name gives an empty title instead of the text "null工作站".
					tv_title.setText(_detail.getName() == null ? "" : _detail
							.getName() + "工作站");
					tv_zc.setText(_detail.getTitle());
					zc = _detail.getTitle();
					tv_zg.setText(_detail.getQualification());
					zg = _detail.getQualification();
					// A null extra-slot count is shown as "0".
					if (_detail.getExtraregisterCount() != null) {
						tv_addcount
								.setText(_detail.getExtraregisterCount()
										.toString());
					} else {
						tv_addcount.setText("0");
					}

					tv_hosname.setText(_detail.getHospitalname());
					keshiname.setText(_detail.getDepartmentname());

					tv_hosname.setText(_detail.getHospitalname());
					keshiname.setText(_detail.getDepartmentname());

					// The fallback starts with a newline, so 暂无 appears on the second line.
					tv_skilled
							.setText(_detail.getSpeciality() != null ? _detail
									.getSpeciality() : "\n暂无");
					tv_jianjie.setText(_detail.getBrief() != null ? _detail
							.getBrief() : "\n暂无");
					// Follow state from the server; cases 1 and 2 later set it to 0 and -1.
					attentiontype = _detail.getAttentionstatus();
					qrcodepath = _detail.getQrcodepath();

					// Schedule entry i goes to row i+1, with at most seven entries shown. For
					// example, entries with work 1 and work 3 put "周一 " in line1 and "周三  " in
					// line2 and leave rows 3–7 untouched. An empty list writes 暂无 into line1 with
					// a two-line minimum height.
					if (_detail.getDoctoronlines().size() > 0) {
						line1_week
								.setText(week[(_detail.getDoctoronlines()
										.get(0).getWork().shortValue())] + " ");
						line1_time.setText(_detail.getDoctoronlines().get(0)
								.getPeriod());
					} else {
						line1_week.setText("暂无");
						line1_week.setMinLines(2);
					}
					if (_detail.getDoctoronlines().size() > 1) {
						line2_week
								.setText(week[(_detail.getDoctoronlines()
										.get(1).getWork().shortValue())]
										+ "  ");
						line2_time.setText(_detail.getDoctoronlines().get(1)
								.getPeriod());
					}
					if (_detail.getDoctoronlines().size() > 2) {
						line3_week
								.setText(week[(_detail.getDoctoronlines()
										.get(2).getWork().shortValue())]
										+ "  ");
						line3_time.setText(_detail.getDoctoronlines().get(2)
								.getPeriod());
					}
					if (_detail.getDoctoronlines().size() > 3) {
						line4_week
								.setText(week[(_detail.getDoctoronlines()
										.get(3).getWork().shortValue())]
										+ "  ");
						line4_time.setText(_detail.getDoctoronlines().get(3)
								.getPeriod());
					}
					if (_detail.getDoctoronlines().size() > 4) {
						line5_week
								.setText(week[(_detail.getDoctoronlines()
										.get(4).getWork().shortValue())]
										+ "  ");
						line5_time.setText(_detail.getDoctoronlines().get(4)
								.getPeriod());
					}
					if (_detail.getDoctoronlines().size() > 5) {
						line6_week
								.setText(week[(_detail.getDoctoronlines()
										.get(5).getWork().shortValue())]
										+ "  ");
						line6_time.setText(_detail.getDoctoronlines().get(5)
								.getPeriod());
					}
					if (_detail.getDoctoronlines().size() > 6) {
						line7_week
								.setText(week[(_detail.getDoctoronlines()
										.get(6).getWork().shortValue())]
										+ "  ");
						line7_time.setText(_detail.getDoctoronlines().get(6)
								.getPeriod());
					}
				} else {
					UIHelper.ToastMessage(DoctorStationActivity.this, "获取医生详情失败");
				}
				break;
			// 关注
			case 1:
				// Follow reply: a code below 20000 marks success, which updates the label and
				// icon, rechecks permission and sets the result for the caller. The server text is
				// toasted in every case.
				DtoResult result_ = (DtoResult) msg.obj;
				if (Integer.valueOf(result_.getCode()) < 20000) {
					attentiontype = 0;
					tv_focus.setText("已关注");
					img_focus.setImageDrawable(getResources().getDrawable(
							R.drawable.attention_icon));
					getExtraregisterstatus();
					jump();

					// reminder is "1" by default from preferences and becomes "3" after a
					// DonotMindback event, after which this dialog is no longer opened.
					if (reminder.equals("1")) {
						Intent intent = new Intent(DoctorStationActivity.this,
								MyDialogActivity.class);
						startActivity(intent);
					}

				}
				UIHelper.ToastMessage(DoctorStationActivity.this,
						result_.getResult().toString());
				break;
			// 取消关注
			case 2:
				// Unfollow reply, the mirror of case 1 without the reminder dialog.
				DtoResult _result = (DtoResult) msg.obj;
				if (Integer.valueOf(_result.getCode()) < 20000) {
					attentiontype = -1;
					tv_focus.setText("未关注");
					img_focus.setImageDrawable(getResources().getDrawable(
							R.drawable.star_no_icon));
					getExtraregisterstatus();
					jump();

				}
				UIHelper.ToastMessage(DoctorStationActivity.this,
						_result.getResult().toString());
				break;
			case 3:
				// Shelf with goods id 1000 fills the common fields, and any other shelf fills the
				// VIP fields, with the last one winning. For example, {1000, remain 3, price 20}
				// shows "3次" and "20.0元/次". An empty list leaves every value unchanged.
				List<VoShelf> voshelfs = (List<VoShelf>) msg.obj;
				if (voshelfs.size() > 0) {
					for (VoShelf voshelf : voshelfs) {
						if (voshelf.getGoodsid() == 1000) {
							commonNum = voshelf.getRemain();
							commonPrice = voshelf.getPrice();
							commonid = voshelf.getGoodsid();
						} else {
							VIPNum = voshelf.getRemain();
							VIPPrice = voshelf.getPrice();
							VIPid = voshelf.getGoodsid();
						}
					}
					tv_normalcount.setText(commonNum + "次");
					tv_normalprice.setText(commonPrice + "元/次");
				}
				break;
			case 4:
				// Order reply compared as exact code strings. On "010032" the chat screen opens
				// with chatorderstatus true and this screen finishes; "020041" only toasts; any
				// other code toasts a failure.
				DtoResult _result1 = (DtoResult) msg.obj;
				if (_result1.getCode().equals("010032")) {
					Toast.makeText(DoctorStationActivity.this,
							"本次服务" + price + "元，在推广阶段由安和给予补助",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(DoctorStationActivity.this,
							ChatActivity1.class);
					intent.putExtra("jumptype", 1);
					intent.putExtra("doctorId", doctorId);
					intent.putExtra("doctorName", doctorname);
					intent.putExtra("toAvatar", toAvatar);
					intent.putExtra("commonid", commonid);
					intent.putExtra("vipid", VIPid);
					intent.putExtra("chatorderstatus", true);
					intent.putExtra("normalremain", commonNum);
					intent.putExtra("vipremain", VIPNum);
					intent.putExtra("commonPrice", commonPrice);
					intent.putExtra("VIPPrice", VIPPrice);
					startActivity(intent);
					finish();
				} else if (_result1.getCode().equals("020041")) {
					UIHelper.ToastMessage(DoctorStationActivity.this,
							"当前处于咨询中，可以直接互动，无需再发起咨询");
				} else {
					UIHelper.ToastMessage(DoctorStationActivity.this, "发起咨询失败");
				}
				break;
			case 5:
				DtoResult _result2 = (DtoResult) msg.obj;
				// Any other code leaves chatstatus at its previous value.
				if (_result2.getCode().equals("000000")) {
					chatstatus = (Boolean) _result2.getResult();
				}
				break;
			case 6:
				DtoResult _result3 = (DtoResult) msg.obj;
				// The chat button is enabled only for status 0, the same value that onClick and
				// chat() check.
				if (Integer.valueOf(_result3.getCode()) < 20000) {
					extraregisterstatus = (Integer) _result3.getResult();
					// 根据权限状态启用或禁用咨询按钮
					if (extraregisterstatus == 0) {
						bt_chat.setEnabled(true);
					} else {
						bt_chat.setEnabled(false);
					}
				}
				break;
			case 7:
				DtoResult _dr7 = (DtoResult) msg.obj;
				// A null reply or result keeps the previous roomid, and chat() still runs.
				if (_dr7 != null && _dr7.getResult() != null) {
					roomid = _dr7.getResult().toString();
				}
				chat();
				break;
			default:
				break;
			}
			dismissDialog();
			handleErrorMsg(msg);

		}

		// Both jumpType 1 and 3 report result code 10 so the calling screen can notice a follow
		// change; other values set no result.
		private void jump() {
			if (jumpType == 1) {
				setResult(10);
			}
			if (jumpType == 3) {
				setResult(10);
			}
		}

	};
	/**
	 * A new window is created on every rl_consult click; itemsOnClick dismisses it before acting.
	 */
	private SelectPicPopupWindow menuWindow;
	private short attentiontype;

	/**
	 * Binds every view through ViewFinder and attaches this activity as the click listener; it
	 * must run before any handler reply touches these fields.
	 */
	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		iv_avatar = finder.find(R.id.iv_avatar);
		tv_name = finder.find(R.id.tv_name);
		tv_zc = finder.find(R.id.tv_zc);
		tv_zg = finder.find(R.id.tv_zg);
		tv_addcount = finder.find(R.id.tv_addcount);
		tv_hosname = finder.find(R.id.tv_hosname);
		keshiname = finder.find(R.id.keshiname);
		tv_skilled = finder.find(R.id.tv_skilled);
		tv_jianjie = finder.find(R.id.tv_jianjie);
		tv_normalprice = finder.find(R.id.tv_normalprice);
		rl_consult = finder.find(R.id.rl_consult);
		rl_consult.setOnClickListener(this);
		btn_history = (Button) finder.find(R.id.btn_history);
		btn_history.setOnClickListener(this);

		line1 = finder.find(R.id.line1);
		line2 = finder.find(R.id.line2);
		line3 = finder.find(R.id.line3);
		line4 = finder.find(R.id.line4);
		line5 = finder.find(R.id.line5);
		line6 = finder.find(R.id.line6);
		line7 = finder.find(R.id.line7);
		line1_week = finder.find(R.id.line1_week);
		line1_time = finder.find(R.id.line1_time);
		line2_week = finder.find(R.id.line2_week);
		line2_time = finder.find(R.id.line2_time);
		line3_week = finder.find(R.id.line3_week);
		line3_time = finder.find(R.id.line3_time);
		line4_week = finder.find(R.id.line4_week);
		line4_time = finder.find(R.id.line4_time);
		line5_week = finder.find(R.id.line5_week);
		line5_time = finder.find(R.id.line5_time);
		line6_week = finder.find(R.id.line6_week);
		line6_time = finder.find(R.id.line6_time);
		line7_week = finder.find(R.id.line7_week);
		line7_time = finder.find(R.id.line7_time);

		bt_chat = finder.find(R.id.bt_chat);
		bt_chat.setOnClickListener(this);

		// 时间下拉
		sj_add = finder.find(R.id.sj_add);
		sj_add.setOnClickListener(this);
		// 简介下拉
		jj_add = finder.find(R.id.jj_add);
		jj_add.setOnClickListener(this);
		// 擅长下拉
		sc_add = finder.find(R.id.sc_add);
		sc_add.setOnClickListener(this);
		// 返回
		rl_back = (RelativeLayout) finder.find(R.id.rl_back);
		rl_back.setOnClickListener(this);
		// 申请加号
		rl_addnote = (RelativeLayout) finder.find(R.id.rl_addnote);
		rl_addnote.setOnClickListener(this);
		// 二维码
		rl_erweima = (RelativeLayout) finder.find(R.id.rl_erweima);
		rl_erweima.setOnClickListener(this);
		tv_normalcount = finder.find(R.id.tv_normalcount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_history:
			// History opens ChatActivity1 with the current quota, prices and chatstatus, using
			// request 5 so that chat status is reloaded on return.
			if (extraregisterstatus == 0) {
				Intent intent = new Intent(DoctorStationActivity.this,
						ChatActivity1.class);
				intent.putExtra("jumptype", 1);
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("doctorName", doctorname);
				intent.putExtra("toAvatar", toAvatar);
				intent.putExtra("commonid", commonid);
				intent.putExtra("vipid", VIPid);
				intent.putExtra("normalremain", commonNum);
				intent.putExtra("vipremain", VIPNum);
				intent.putExtra("chatorderstatus", chatstatus);
				intent.putExtra("commonPrice", commonPrice);
				intent.putExtra("VIPPrice", VIPPrice);
				startActivityForResult(intent, 5);
			} else {
				UIHelper.ToastMessage(DoctorStationActivity.this, "您不是该医生的患者，暂无咨询记录！");
			}

			break;
		case R.id.rl_addnote:
			// Request 11 makes onActivityResult reload the whole doctor detail, picking up a
			// changed extra-slot count.
			if (extraregisterstatus == 0) {
				Intent intentPrac = new Intent(DoctorStationActivity.this,
						ApplyPlusListActity.class);
				intentPrac.putExtra("headpath", toAvatar);
				intentPrac.putExtra("doctorname", doctorname);
				intentPrac.putExtra("zc", zc);
				intentPrac.putExtra("zg", zg);
				intentPrac.putExtra("doctorId", doctorId);
				startActivityForResult(intentPrac, 11);
			} else {
				UIHelper.ToastMessage(DoctorStationActivity.this,
						"您不是该医生的患者，暂不可申请加号");
			}
			break;
		case R.id.rl_erweima:
			Intent qrcode = new Intent(DoctorStationActivity.this,
					QcodeActivity.class);
			qrcode.putExtra("qrcodepath", qrcodepath);
			qrcode.putExtra("name", doctorname);
			qrcode.putExtra("headpath", toAvatar);
			startActivity(qrcode);
			break;
		case R.id.sc_add:
			// The speciality and brief toggles switch between 50 and 2 visible lines and swap the
			// icon.
			if (!shanchang) {
				tv_skilled.setMaxLines(50);
				shanchang = true;
				sc_add.setImageDrawable(getResources().getDrawable(
						R.drawable.pack_up_icon));
			} else {
				tv_skilled.setMaxLines(2);
				shanchang = false;
				sc_add.setImageDrawable(getResources().getDrawable(
						R.drawable.unfold_icon));
			}
			break;
		case R.id.jj_add:
			if (!jianjie) {
				tv_jianjie.setMaxLines(50);
				jianjie = true;
				jj_add.setImageDrawable(getResources().getDrawable(
						R.drawable.pack_up_icon));
			} else {
				tv_jianjie.setMaxLines(2);
				jianjie = false;
				jj_add.setImageDrawable(getResources().getDrawable(
						R.drawable.unfold_icon));
			}
			break;
		case R.id.sj_add:
			// Expanding shows rows 2–7 only when their week label is non-empty; case 0 writes
			// labels only for rows backed by a schedule entry. Line1 is never hidden. Collapsing
			// hides rows 2–7 unconditionally.
			if (!shijian) {
				if (!line2_week.getText().toString().equals("")) {
					line2.setVisibility(View.VISIBLE);
				}
				if (!line3_week.getText().toString().equals("")) {
					line3.setVisibility(View.VISIBLE);
				}
				if (!line4_week.getText().toString().equals("")) {
					line4.setVisibility(View.VISIBLE);
				}
				if (!line5_week.getText().toString().equals("")) {
					line5.setVisibility(View.VISIBLE);
				}
				if (!line6_week.getText().toString().equals("")) {
					line6.setVisibility(View.VISIBLE);
				}
				if (!line7_week.getText().toString().equals("")) {
					line7.setVisibility(View.VISIBLE);
				}
				shijian = true;
				sj_add.setImageDrawable(getResources().getDrawable(
						R.drawable.pack_up_icon));
			} else {
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				line5.setVisibility(View.GONE);
				line6.setVisibility(View.GONE);
				line7.setVisibility(View.GONE);
				shijian = false;
				sj_add.setImageDrawable(getResources().getDrawable(
						R.drawable.unfold_icon));
			}
			break;
		case R.id.bt_chat:
			// Chat starts by fetching the room id; case 7 then calls chat().
			retrieveRoomid();
			break;
		case R.id.rl_consult:
			// The popup receives both prices and itemsOnClick, which turns the user's choice into
			// an order.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, commonPrice, VIPPrice);
			menuWindow.showAtLocation(bt_chat, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Entered only from case 7, after roomid has been refreshed; it uses extraregisterstatus and
	 * chatstatus as the latest replies left them.
	 */
	private void chat() {
		if (extraregisterstatus != 0) {
			UIHelper.ToastMessage(DoctorStationActivity.this, "没有权限进行咨询");
		} else {
			bt_chat.setClickable(true);
			if (!chatstatus) {
				// 未在咨询中：进入支付页面
				goodsid = commonid;
				// The payment path always uses the common goods and price; request 5 makes
				// onActivityResult refresh chatstatus on return.
				price = commonPrice;
				Intent intent = new Intent(DoctorStationActivity.this,
						PayMoenyActiy.class);
				intent.putExtra("fromdoctorstation", 1);
				intent.putExtra("servicename", "图文咨询");
				intent.putExtra("goodsid", goodsid);
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("normalremain", commonNum);
				intent.putExtra("toAvatar", toAvatar);
				intent.putExtra("roomids", roomid);
				intent.putExtra("doctorName", doctorname);
				// The common price is sent as a String here, while the chat screens receive it as
				// a double.
				intent.putExtra("commonPrice", commonPrice + "");

				startActivityForResult(intent, 5);
			} else {
				// 咨询中：直接进入会话
				goodsid = commonid;
				final ChatManager chatManager = ChatManager.getInstance();
				// With no room id, the conversation is fetched by the doctor's prefixed id; on
				// success it is registered with ChatManager before ChatCloudActivity opens, and on
				// error only the exception message is toasted.
				if (StringUtils.isEmpty(roomid)) {
					chatManager.fetchConversationWithUserId("d3_" + doctorId,
							new AVIMConversationCreatedCallback() {
								@Override
								public void done(AVIMConversation conversation,
										AVException e) {
									if (e != null) {
										UIHelper.ToastMessage(
												DoctorStationActivity.this,
												e.getMessage());
									} else {
										chatManager
												.registerConversation(conversation);

										Intent intent = new Intent(
												DoctorStationActivity.this,
												ChatCloudActivity.class);
										intent.putExtra("convid",
												conversation.getConversationId());
										intent.putExtra("toUserId", "d3_"
												+ doctorId);
										intent.putExtra("doctorName", doctorname);
										intent.putExtra("doctorId", doctorId);
										intent.putExtra("goodsid", goodsid);
										intent.putExtra("jumptype", 1);
										intent.putExtra("roomids", roomid);
										intent.putExtra("toAvatar", toAvatar);
										intent.putExtra("commonPrice",
												commonPrice);

										startActivity(intent);
									}

								}
							});
				} else {
					// With a room id, the patient's client (prefixed userid) joins that
					// conversation, which is registered with ChatManager before ChatCloudActivity
					// opens.
					final AVIMClient avimClient = AVIMClient
							.getInstance("p1_" + userid);
					final AVIMConversation conv = avimClient
							.getConversation(roomid);
					conv.join(new AVIMConversationCallback() {
						@Override
						public void done(AVException e) {
							if (e != null) {
								UIHelper.ToastMessage(
										DoctorStationActivity.this,
										e.getMessage());
							} else {
								chatManager.registerConversation(conv);

								Intent intent = new Intent(
										DoctorStationActivity.this,
										ChatCloudActivity.class);
								intent.putExtra("convid",
										conv.getConversationId());
								intent.putExtra("toUserId",
										"d3_" + doctorId);
								intent.putExtra("doctorName", doctorname);
								intent.putExtra("doctorId", doctorId);
								intent.putExtra("goodsid", goodsid);
								intent.putExtra("roomids", roomid);
								intent.putExtra("jumptype", 1);
								intent.putExtra("toAvatar", toAvatar);
								intent.putExtra("commonPrice", commonPrice);

								startActivity(intent);
							}

						}
					});

				}
			}
		}
	}

	/**
	 * Common remaining-count label, bound at the end of initViews and written by case 3.
	 */
	private TextView tv_normalcount;

	/**
	 * Popup item listener: it closes the popup first, then orders the chosen goods when its
	 * remaining count is positive, or otherwise shows a dialog.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.ll_common:
				// When common slots remain, goodsid and price switch to the common goods before
				// the order; otherwise a dialog offers the VIP service.
				if (commonNum > 0) {
					goodsid = commonid;
					price = commonPrice;
					// 普通服务，发起创建订单
					createOrder();
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							DoctorStationActivity.this);
					builder.setMessage("本周" + doctorname
							+ "医生的普通线上咨询号数已用完，是否使用VIP咨询服务？");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 如果VIP服务充足可用，则发起订单，否则提示已用完
									if (VIPNum > 0) {
										goodsid = VIPid;
										price = VIPPrice;
										createOrder();
										dialog.dismiss();
									} else {
										// VIP slots are also exhausted, so a second dialog reports
										// it and the first one is dismissed.
										CustomDialog.Builder builder = new CustomDialog.Builder(
												DoctorStationActivity.this);
										builder.setMessage("本周" + doctorname
												+ "医生的VIP咨询号数已用完，无法进行咨询！");
										builder.setPositiveButton(
												"确定",
												new android.content.DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
										dialog.dismiss();
									}
								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			case R.id.ll_vip:
				// VIP has no fallback: a zero count only shows the used-up dialog.
				if (VIPNum > 0) {
					goodsid = VIPid;
					price = VIPPrice;
					// vip服务，发起创建订单
					createOrder();
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							DoctorStationActivity.this);
					builder.setMessage("本周" + doctorname
							+ "医生的VIP咨询号数已用完，无法进行咨询!");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			}
		}

	};

	/**
	 * The result code and data are ignored; only the request code decides what is reloaded, and
	 * other codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			getDoctorDetail();
		} else if (requestCode == 5) {
			getChatStatus();
		}

	}

	/**
	 * Otto subscriber; while registered, a DonotMindback whose flag is set switches reminder to
	 * "3", which stops case 1 from opening MyDialogActivity.
	 */
	@Subscribe
	public void callBackDelete(DonotMindback backFlag) {

		if (backFlag.isCallBack()) {
			reminder = "3";
		}
	}

}
