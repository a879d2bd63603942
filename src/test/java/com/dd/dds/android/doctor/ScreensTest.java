/*
 * Logs a user in through AppContext and seeds the stub server with what several screens' extras
 * refer to: a health record, an extra registration, a chat room and an image list. Each table row
 * is then built as a Robolectric activity from an intent carrying its extras. The check is that
 * the named view id is found, that no worker thread crashes while the main looper idles, and that
 * the screen closes. One shared default uncaught-exception handler feeds worker-thread crashes
 * into the screen being checked. Failures are gathered per screen and asserted together at the
 * end, so a single run names every screen that breaks and the phase where it broke.
 */
package com.dd.dds.android.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMServer;
import com.dd.dds.android.doctor.activity.*;
import com.dd.dds.android.doctor.activity.alipay.*;
import com.dd.dds.android.doctor.activity.chat.*;
import com.dd.dds.android.doctor.activity.family.*;
import com.dd.dds.android.doctor.activity.find.*;
import com.dd.dds.android.doctor.activity.guide.ViewPagerActivity;
import com.dd.dds.android.doctor.activity.mine.*;
import com.dd.dds.android.doctor.activity.service.*;
import com.dd.dds.android.doctor.dto.*;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;
import com.dd.dds.android.doctor.photoview.ZgzsImagePagerActivity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Opens every screen of the manifest (but the zbar stand-in) with the extras its caller passes, checks that it
 * shows its own layout and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * One number serves as login account, username, account name and phone in the preferences the
	 * screens read.
	 */
	private static final String MOBILE = "13800000001";
	/**
	 * Matches the doctorid in the basic-info JSON below and the doctor member of the chat room, so
	 * the screens that take this id meet server data about the same doctor.
	 */
	private static final long DOCTOR = 501;

	/** A table row: the screen, a view id of its layout, and its extras as name, value pairs. */
	private static Object[] row(Class<? extends Activity> screen, int id, Object... extras) {
		// Extras stay a nested Object[] of alternating name and value, read back two at a time
		// when the bundle is built.
		return new Object[] { screen, id, extras };
	}

	/** A DTO as the server's JSON gives it. */
	private static <T> T vo(Class<T> type, String json) {
		// Parses a row's JSON literal into the given DTO type with fastjson, giving a screen the
		// same object its caller would pass from a server list.
		return JSON.parseObject(json, type);
	}

	@Test
	public void everyScreenOpensWithItsOwnLayout() throws Exception {
		StubServer server = TestApp.start();
		AppContext ac = AppContext.getInstance();
		long userid = server.addUser(MOBILE, "123456", "张三");
		String tenant = server.data.getJSONArray("tenants").getJSONObject(0).getString("tenantCode");
		// The login opens the server session that the screens' own calls need; without it they
		// would get the HTTP 403 refusal.
		ac.login(MOBILE, "123456", TestApp.IMEI, "android", "robolectric", "1.0", -1L, tenant, -1L);
		// Fills user_info with the keys a finished login leaves, since many screens read the user
		// from these preferences rather than asking the server.
		ac.getSharedPreferences("user_info", 0).edit().putLong("userid", userid).putLong("mainuserid", -1L)
				.putString("name", "张三").putString("accountname", MOBILE).putString("userphone", MOBILE)
				.putString("username", MOBILE).putString("password", "123456").putString("imei", TestApp.IMEI)
				.putString("tenantcode", tenant).putString("tenantname", "城东社区卫生服务中心").commit();
		// What the callers take from the server's lists: a health record, an extra registration, a chat room.
		ac.addHealFile(-1, "2024-03-04", "高血压", "头晕", vo(VoBasicInfo.class,
				"{hospitalid:11,departmentid:111,doctorid:501,jztypeid:5071}"), new ArrayList<List<VoHRPhoto>>());
		// The record added just above is read back from the first page of ten to get its hrid,
		// which the record screens take as an extra.
		long hrid = ac.getHealthRecords(0, 10).get(0).getHrid();
		Calendar monday = Calendar.getInstance();
		// Moves to a Monday one or two weeks out: (MONDAY - today + 7) % 7 is the number of days
		// to the coming Monday, and 7 more are added. For example, on a Wednesday (4) this gives
		// (2 - 4 + 7) % 7 = 5, plus 7, so 12 days; on a Monday it gives 0 + 7, so 7 days.
		monday.add(Calendar.DAY_OF_MONTH, (Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7);
		ac.createExtraregister(5011, "A001", "头晕", new Timestamp(monday.getTimeInMillis()), (short) 0);
		// Reads back the id of the registration just created, for ApplyAcceptActiy's
		// extraregisterId extra.
		long applyId = ac.getApply((short) 0, 0, 10).get(0).getExtraregisterId();
		// The returned conversation id serves as both the convid and the roomids extra of the
		// cloud chat screen.
		String room = AVIMServer.createConversation(null, Arrays.asList("p1_" + userid, "d3_" + DOCTOR));
		// An ArrayList, not the list Arrays.asList returns, because every extra goes into the
		// bundle as a Serializable.
		ArrayList<String> images = new ArrayList<>(Arrays.asList(server.base() + "upload/p1.jpg"));
		// Screens that no code opens (ChatActivity, FamilyMemberNextActiy, AddRecordActivity, BuildnewRecordActivity,
		// GuideHealthActivity, LookRecordActiy, UpdateRecordActity, UpdateRecordActivity) get the extras they read.
		Object[][] rows = {
				row(LoginActivity.class, R.id.btn_login),
				row(AdWebViewActiy.class, R.id.web_view, "webview", server.base() + "page/ad.jsp?id=1", "name", "春季健康讲座"),
				row(BindPhoneActivity.class, R.id.btn_yzm, "imei", TestApp.IMEI, "type", "1", "loginUserId", "qq-1"),
				row(DateShowWebView.class, R.id.web_view, "accountname", "张三", "userid", userid, "type", "1"),
				row(FindPsActivity.class, R.id.tv_boundphone, "tenantcode", tenant),
				row(MainActivity.class, R.id.addnote_num),
				row(ReEditPsActivity.class, R.id.et_reps, "yzm", "1234", "ReType", 1, "phone", MOBILE, "tenantcode", tenant),
				row(RegisterActivity.class, R.id.tv_writecode, "tenantinfos", new ArrayList<>(ac.retrieveTenantList())),
				row(SetPasswordActivity.class, R.id.et_reps, "phone", MOBILE, "invitecode", "DP1001", "tenantcode", tenant),
				row(UserAgrmentActity.class, R.id.tv_agreement, "AboutActivity", 1),
				row(MoneyDetailActiy.class, R.id.tv_srmx),
				row(MyAccountActiy.class, R.id.rl_recharge),
				row(PayMoenyActiy.class, R.id.btn_paymoney, "fromdoctorstation", 1, "servicename", "图文咨询", "goodsid", 1000L,
						"doctorId", DOCTOR, "normalremain", 0, "toAvatar", "/upload/d501.jpg", "roomids", "",
						"doctorName", "王建国", "commonPrice", "20.0"),
				row(RechargeActiy.class, R.id.btn_money10),
				row(AlipayBindingActiy.class, R.id.et_zfb),
				row(ChatActivity.class, R.id.btn_voice_record, "patientId", DOCTOR, "patientName", "王建国"),
				row(ChatActivity1.class, R.id.tv_hint, "jumptype", 1, "doctorId", DOCTOR, "doctorName", "王建国",
						"toAvatar", "/upload/d501.jpg", "commonid", 1000L, "vipid", 0L, "chatorderstatus", true,
						"normalremain", 1, "vipremain", 0),
				row(ChatCloudActivity.class, R.id.lv_chat_msg, "convid", room, "toUserId", "d3_" + DOCTOR, "jumptype", 3,
						"roomids", room, "toAvatar", "/upload/d501.jpg", "fromConsultHistoryActiy", 1,
						"doctorName", "王建国"),
				row(AddRelationshipActiy.class, R.id.lv_relationship),
				row(FamilyMemberActiy.class, R.id.family_list),
				row(FamilyMemberNextActiy.class, R.id.tv_relations, "patientfamily", vo(VoPatientfamily.class,
						"{userid:9,name:'张小明',gender:1,birthday:0,relationname:'儿子',mobile:'13800000002'}")),
				row(ImproveMsgActiy.class, R.id.rl_relation, "patientfamily", vo(VoPatientfamily.class,
						"{userid:9,name:'张小明',gender:1,birthday:0,relationname:'儿子',mobile:'13800000002'}"), "tru", "t"),
				row(ServiceDetailActiy.class, R.id.tv_services_name, "accountDetail", vo(VoAccountDetail.class,
						"{goodsname:'图文咨询',withdrawalsdate:0,withdrawalsmoney:20.0,username:'王建国',payusername:'张三'}")),
				row(AddDoctorActivity.class, R.id.et_reason, "userid", DOCTOR, "doctor", vo(VoDoctor.class,
						"{userid:501,name:'王建国',title:'主任医师',hospitalname:'杭州市第一人民医院',attentionstatus:-1}")),
				row(ApplyDetailActity.class, R.id.bt_apply, "visittime", vo(VoVisittime.class,
						"{visittimeid:1,week:1,period:0,remain:3,practicepointid:5011,date:'2024-03-04',"
								+ "hospitalname:'杭州市第一人民医院',departmentname:'心内科'}")),
				row(ApplyPlusListActity.class, R.id.applyplus_list, "headpath", "/upload/d501.jpg", "doctorname", "王建国",
						"zc", "主任医师", "zg", "教授", "doctorId", DOCTOR),
				row(DepartmentActivity.class, R.id.depart_list, "hospitalid", 11L, "type", 1, "fromBasicInfoActiy", 1),
				row(DoctorList.class, R.id.depart_list, "departid", 111L),
				row(DoctorStationActivity.class, R.id.bt_chat, "jumpType", 3, "doctorId", DOCTOR, "doctorName", "王建国",
						"toAvatar", "/upload/d501.jpg"),
				row(FindDoctorActivity.class, R.id.list_doctor),
				row(FindHosptailActivity.class, R.id.list_hosptail, "type", 1),
				row(MyDialogActivity.class, R.id.weihu),
				row(QcodeActivity.class, R.id.qrcode, "qrcodepath", "/upload/q501.png", "name", "王建国",
						"headpath", "/upload/d501.jpg"),
				row(SelectHospitalActivity.class, R.id.list_hos, "type", 0),
				row(ViewPagerActivity.class, R.id.vp_activity, "about", 1),
				row(AboutActivity.class, R.id.rl_usehelp),
				row(AccountSetActivity.class, R.id.rl_reset_psw),
				row(BasicMsgActivity.class, R.id.rl_accountname, "type", 0),
				row(ChoiseSexActiy.class, R.id.radioGroup1, "sexType", "1"),
				row(ConsultHistoryActivity.class, R.id.consult_list, "type", 1),
				row(EditNameActivity.class, R.id.userName, "type", 0, "namevalue", "张三"),
				row(FeedBackActivity.class, R.id.et_feedback),
				row(com.dd.dds.android.doctor.activity.mine.MineActivity.class, R.id.rl_account),
				row(MsgSetActivity.class, R.id.pt_msg),
				row(MyDoctorActivity.class, R.id.doctor_list),
				row(MycollectionActivity.class, R.id.class_list),
				row(RecordSetActivity.class, R.id.rb_alldoctor),
				row(SettingActivity.class, R.id.rl_account_set),
				row(UseHelpActivity.class, R.id.webview),
				row(AddHealthRecordActiy.class, R.id.rl_bingqing),
				row(AddRecordActivity.class, R.id.et_diagnose),
				row(ApplyAcceptActiy.class, R.id.et_remark, "extraregisterId", applyId, "isAccept", 0),
				row(ApplyFragActiy.class, R.id.tabs),
				row(BasicInfoActivity.class, R.id.et_contacts, "isedit", false, "basicinfo", new VoBasicInfo()),
				row(BuildnewRecordActivity.class, R.id.rl_basicBq),
				row(ClassDetailActivity.class, R.id.ll_collect, "courseid", 1L),
				row(DiseaseDescriptActivity.class, R.id.et_descript, "diseasedescription", ""),
				row(DoctorClassActivity.class, R.id.class_list, "type", 1),
				row(EditHealthRecordMsgActiy.class, R.id.userName, "type", 5, "tv_content", ""),
				row(FollowDetailActiy.class, R.id.tv_state, "VoChatSetting", vo(VoChatSetting.class,
						"{doctorname:'王建国',content:'按时服药',senddate:0}"), "listtype", (short) 0),
				row(FollowupManageActivity.class, R.id.imgbtn_followup),
				row(GuideHealthActivity.class, R.id.guide_1),
				row(HealthRecordsActivity.class, R.id.ll_select),
				row(JibingListActiy.class, R.id.jibing_list),
				row(LookRecordActiy.class, R.id.rl_allinfo, "hrid", hrid),
				row(com.dd.dds.android.doctor.activity.service.MineActivity.class, R.id.rl_mine),
				row(NewClassDetailActivity.class, R.id.web_view, "courseid", 1L, "name", "高血压的日常管理"),
				row(RecordrDetailPicActiy.class, R.id.gridview, "dossierType", "病历", "hrid", -1,
						"picpathlist", new ArrayList<VoHRPhoto>(), "dictionaryid", 601L),
				row(SysMsgDetailActivity.class, R.id.tv_ketang, "voMessage", vo(VoMessage.class,
						"{messageid:1,ddictionaryid:1,title:'通知',content:'内容',messagedate:0,infostatus:0}"),
						"ddictionaryid", 1L, "messageId", 1L),
				row(SysMsgListActivity.class, R.id.msg_list),
				row(UpdateNewRecordActiy.class, R.id.my_gridview, "hrid", hrid),
				row(UpdateRecordActity.class, R.id.tv_jzhospital),
				row(UpdateRecordActivity.class, R.id.rl_basicBq, "hrid", hrid),
				row(ImagePagerActivity.class, R.id.indicator, "image_urls", images, "image_index", 0),
				row(ZgzsImagePagerActivity.class, R.id.indicator, "image_urls", images, "image_index", 0, "flag", "0",
						"type", "病历", "isedit", true), };
		// Gathered rather than thrown, so one broken screen does not hide the others.
		List<String> failures = new ArrayList<>();
		// A worker thread's crash fails the screen that started it.
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// The default handler is process-wide, so it is saved here and restored in the finally
		// block before later tests run.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			for (Object[] r : rows) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> screen = (Class<? extends Activity>) r[0];
				// The cast of each value to Serializable sits outside the per-screen try, so a
				// value that is not Serializable fails the whole test. Boxed numbers keep their
				// type in the bundle, so a screen that reads an int extra needs an Integer (1),
				// and one that reads a long needs a Long (1000L).
				Object[] extras = (Object[]) r[2];
				Bundle bundle = new Bundle();
				for (int i = 0; i < extras.length; i += 2)
					bundle.putSerializable((String) extras[i], (Serializable) extras[i + 1]);
				// Names the phase reached, so a failure line says whether opening, the layout
				// check, the server answers or closing went wrong.
				String step = "opening";
				try {
					// setup() runs the activity through create, start, resume and becoming
					// visible, so anything that throws in those callbacks fails this step.
					ActivityController<? extends Activity> c = Robolectric
							.buildActivity(screen, new Intent(ac, screen).putExtras(bundle)).setup();
					step = "showing its layout";
					// A screen that inflated some other layout returns null for the view id of its
					// row.
					if (c.get().findViewById((Integer) r[1]) == null)
						throw new AssertionError("its layout's view " + ac.getResources().getResourceEntryName(
								(Integer) r[1]) + " is not shown");
					step = "answering the server";
					// Lets the screen's worker threads answer and runs what they posted to the
					// main looper, so a crash in handling a server reply shows up here.
					idle(300);
					// Only the first crash is thrown; the others are dropped in the catch. A crash
					// that arrives after this check is left in the list and is charged to a later
					// screen.
					if (!crashes.isEmpty())
						throw crashes.remove(0);
					step = "closing";
					// Ends each screen's lifecycle before the next one is built.
					c.pause().stop().destroy();
				} catch (Throwable t) {
					failures.add(screen.getName() + " failed " + step + ": " + t);
					crashes.clear();
				}
			}
		} finally {
			// Runs even when an error escapes the loop, for example a failed cast of an extra, so
			// neither the handler nor the server outlives the test.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			server.stop();
		}
		// The message lists each failed screen on its own line.
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	/** Idles the main looper for a while, letting the screen's worker threads answer. */
	private static void idle(long millis) throws InterruptedException {
		// Idles the main looper, then sleeps 20 ms, until the time is up; 300 ms gives about 15
		// rounds. The idle after the loop runs whatever was posted during the last sleep.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
