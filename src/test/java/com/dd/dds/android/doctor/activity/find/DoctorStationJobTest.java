/*
 * Covers the doctor station screen: its content, following a doctor, what ordering, paying and
 * chatting do given the remaining consult counts and whether a consult is going on, the QR code
 * screen and the health-record reminder dialog. setUp adds one user, keeps the user's id and logs
 * in, keeping the home screen for the navigation helpers. Most tests reach the station through
 * search, row and station, which waits for the shelf price and then for all the station's worker
 * threads to end. Doctors accept the user through server.acceptAttention at the start of a test,
 * before the station loads. text and settle are package-visible statics, and ApplyPlusJobTest uses
 * both.
 */
package com.dd.dds.android.doctor.activity.find;

import static com.dd.dds.android.doctor.activity.find.FindDoctorJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dd.dds.android.doctor.Http;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.alipay.PayMoenyActiy;
import com.dd.dds.android.doctor.activity.chat.ChatActivity1;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
import com.dd.dds.android.doctor.activity.service.HealthRecordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorStationJobTest {

	private StubServer server;
	private long userId;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
		home = TestApp.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a TextView's text as a String; an id that is not a TextView throws ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call opens a new find screen from home, so calling station twice in one test (as the
	 * ordering test does) starts from home both times. It waits for exactly one row, so the name
	 * must match a single doctor.
	 */
	private FindDoctorActivity search(String name) throws Exception {
		home.findViewById(R.id.r_find).performClick();
		FindDoctorActivity find = TestApp.next(home);
		ListView list = (ListView) find.findViewById(R.id.list_doctor);
		((EditText) find.findViewById(R.id.et_find)).setText(name);
		find.findViewById(R.id.bt_find).performClick();
		TestApp.waitFor(() -> rows(list) == 1);
		return find;
	}

	private static View row(FindDoctorActivity find) {
		ListView list = (ListView) find.findViewById(R.id.list_doctor);
		// Offset by the header count because adapter positions include header views.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** The station of the one doctor found by this name, once it has loaded the shelf and the chat state. */
	private DoctorStationActivity station(String name) throws Exception {
		FindDoctorActivity find = search(name);
		row(find).performClick();
		DoctorStationActivity station = TestApp.next(find);
		TestApp.waitFor(() -> text(station, R.id.tv_normalprice).length() > 0); // the shelf, asked with the others
		// Without this wait, the chat state could still be loading when a test reads the counts or
		// taps bt_chat.
		settle(DoctorStationActivity.class);
		return station;
	}

	/** Waits until no worker thread of the screen runs and their answers are handled. */
	static void settle(Class<?> screen) {
		// A thread counts as the screen's while any frame's class name starts with the screen's
		// name plus "$", which matches its inner and anonymous classes; for DoctorStationActivity
		// that is the prefix "...DoctorStationActivity$".
		TestApp.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays
				.stream(frames).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))));
		// The wait whose condition holds at once gives waitFor one more pass, so answers posted by
		// the threads that just ended are handled before the caller reads the screen.
		TestApp.waitFor(() -> true);
	}

	private static PopupWindow consultChoice(DoctorStationActivity station) {
		station.findViewById(R.id.rl_consult).performClick();
		// Each tap opens a new popup, and the application shadow returns the latest one, so a
		// reference from an earlier call is not reused.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void theStationShowsTheDoctorTheirShelfAndWhetherTheyAreFollowed() throws Exception {
		DoctorStationActivity station = station("王建国");
		assertEquals("王建国工作站", text(station, R.id.tv_title));
		assertEquals("主任医师", text(station, R.id.tv_zc));
		assertEquals("杭州市第一人民医院", text(station, R.id.tv_hosname));
		assertEquals("心内科", text(station, R.id.keshiname));
		assertEquals("从事心血管内科临床工作三十年。", text(station, R.id.tv_jianjie));
		assertEquals("高血压、冠心病", text(station, R.id.tv_skilled));
		assertEquals("周一 ", text(station, R.id.line1_week));
		assertEquals("20.0元/次", text(station, R.id.tv_normalprice));
		assertEquals("0次", text(station, R.id.tv_normalcount));
		// No acceptance is set up in this test, so the chat button stays disabled.
		assertFalse(station.findViewById(R.id.bt_chat).isEnabled()); // not their patient yet
	}

	@Test
	public void aFollowedDoctorShowsUnderMyDoctorsOnceTheyAccept() throws Exception {
		FindDoctorActivity find = search("王建国");
		row(find).findViewById(R.id.btn_aaply_doctor).performClick();
		// Peeked, not taken, so the same intent can be passed to receiveResult below.
		Intent toAdd = shadowOf(find).peekNextStartedActivity();
		AddDoctorActivity add = TestApp.next(find);
		((EditText) add.findViewById(R.id.et_reason)).setText("高血压复诊");
		add.findViewById(R.id.btn_send).performClick();
		TestApp.waitFor(add::isFinishing);
		// AddDoctorActivity finishes with result code 10; the find screen is handed that code so
		// it loads its list again.
		assertEquals(10, shadowOf(add).getResultCode());
		shadowOf(find).receiveResult(toAdd, 10, null);
		TestApp.waitFor(() -> rows((ListView) find.findViewById(R.id.list_doctor)) == 1);
		row(find).findViewById(R.id.btn_aaply_doctor).performClick(); // asked: the doctor has yet to accept
		// On the second tap the button shows a dialog instead of opening AddDoctorActivity again.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);

		// The doctor shows under my doctors only after this acceptance.
		server.acceptAttention(userId, 501);
		home.findViewById(R.id.r_mydoctor).performClick();
		Activity mine = TestApp.next(home);
		ListView list = (ListView) mine.findViewById(R.id.doctor_list);
		TestApp.waitFor(() -> rows(list) == 1);
		assertEquals("王建国", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void aRemainingConsultMakesTheOrderAndOpensTheChat() throws Exception {
		server.acceptAttention(userId, 503); // the doctor has accepted the user
		DoctorStationActivity station = station("张明");
		assertEquals("1次", text(station, R.id.tv_normalcount));
		PopupWindow choice = consultChoice(station);
		choice.getContentView().findViewById(R.id.btn_cancel).performClick();
		// Cancel only closes the popup: nothing is ordered and no screen is started.
		assertFalse(choice.isShowing());
		choice = consultChoice(station);
		assertEquals("10.0元/次", ((TextView) choice.getContentView().findViewById(R.id.tv_2)).getText().toString());
		// With one consult left, choosing the common consult orders it, finishes the station and
		// starts the chat with the extras checked below.
		choice.getContentView().findViewById(R.id.ll_common).performClick();
		TestApp.waitFor(station::isFinishing);
		Intent chat = shadowOf(station).getNextStartedActivity();
		assertEquals(ChatActivity1.class.getName(), chat.getComponent().getClassName());
		assertEquals(503L, chat.getLongExtra("doctorId", -1));
		assertEquals("张明", chat.getStringExtra("doctorName"));
		assertTrue(chat.getBooleanExtra("chatorderstatus", false));
		assertEquals(1, chat.getIntExtra("normalremain", -1));
	}

	@Test
	public void withNoConsultGoingOnTheChatButtonOpensPaymentWhichAsksForARecharge() throws Exception {
		server.acceptAttention(userId, 501);
		DoctorStationActivity station = station("王建国");
		station.findViewById(R.id.bt_chat).performClick();
		TestApp.waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
		Intent pay = shadowOf(station).peekNextStartedActivity();
		assertEquals(PayMoenyActiy.class.getName(), pay.getComponent().getClassName());
		// Doctor 501 shows 0 consults left, so the chat button goes to payment with goods id 1000
		// and the same 20.0 price the shelf shows.
		assertEquals(1000L, pay.getLongExtra("goodsid", -1));
		assertEquals("20.0", pay.getStringExtra("commonPrice"));
		PayMoenyActiy payment = TestApp.next(station);
		// The account amount loading shows the payment screen has its answer before the button
		// text is read.
		TestApp.waitFor(() -> text(payment, R.id.tv_accountmoney).length() > 0);
		assertEquals("立刻充值", text(payment, R.id.btn_paymoney));
	}

	@Test
	public void theStationOrdersPaysOrChatsByTheRemainingCountsAndTheChatState() throws Exception {
		server.acceptAttention(userId, 503); // the doctor has accepted the user
		// no consult going on: the chat button goes to payment even with one left
		DoctorStationActivity station = station("张明");
		station.findViewById(R.id.bt_chat).performClick();
		TestApp.waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
		assertEquals(PayMoenyActiy.class.getName(), shadowOf(station).getNextStartedActivity().getComponent()
				.getClassName());
		consultChoice(station).getContentView().findViewById(R.id.ll_common).performClick();
		TestApp.waitFor(station::isFinishing);
		// Taking the chat intent out of the queue here means the later checks see only what the
		// second station starts.
		shadowOf(station).getNextStartedActivity(); // the chat of the order made

		// a consult going on: the chat button joins its room; none left: the order is refused
		DoctorStationActivity again = station("张明");
		// The one consult left on the first visit was used by the order, so the count now reads 0.
		assertEquals("0次", text(again, R.id.tv_normalcount));
		again.findViewById(R.id.bt_chat).performClick();
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(ChatCloudActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("d3_503", chat.getStringExtra("toUserId"));
		// The room id and the conversation id extras carry the same value.
		assertEquals(chat.getStringExtra("roomids"), chat.getStringExtra("convid"));
		consultChoice(again).getContentView().findViewById(R.id.ll_common).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.positiveButton).performClick(); // VIP instead: none left either
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
				.contains("VIP咨询号数已用完"));
		// The chat intent was already taken, so a null here shows neither the common nor the VIP
		// attempt started a screen.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theQrCodeScreenShowsTheDoctorsCode() throws Exception {
		DoctorStationActivity station = station("王建国");
		station.findViewById(R.id.rl_erweima).performClick();
		// qrcodepath is a path on the server; the last check joins it to server.base() and expects
		// the stub to serve it with 200.
		assertEquals("/upload/q501.png", shadowOf(station).peekNextStartedActivity().getStringExtra("qrcodepath"));
		QcodeActivity qcode = TestApp.next(station);
		assertEquals("王建国", text(qcode, R.id.tv_name));
		assertEquals(200, Http.status(server.base() + qcode.getIntent().getStringExtra("qrcodepath")));
	}

	@Test
	public void theHealthRecordReminderCanBeTurnedOff() throws Exception {
		// The reminder is read from the same "user_info" file with a default of "1", so the first
		// check also passes if nothing was written.
		SharedPreferences prefs = home.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		MyDialogActivity later = Robolectric.setupActivity(MyDialogActivity.class);
		later.findViewById(R.id.buweihu).performClick(); // not ticked: asked again next time
		assertTrue(later.isFinishing());
		assertEquals("1", prefs.getString("reminder", "1"));

		MyDialogActivity now = Robolectric.setupActivity(MyDialogActivity.class);
		// Ticking the box before confirming is what stores "3"; confirming also opens health
		// records and closes the dialog.
		now.findViewById(R.id.check).performClick();
		now.findViewById(R.id.weihu).performClick();
		assertEquals("3", prefs.getString("reminder", "1"));
		assertEquals(HealthRecordsActivity.class.getName(), shadowOf(now).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(now.isFinishing());
	}
}
