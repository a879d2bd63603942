/*
 * Tests the home screen reached after login, run under Robolectric against a stub server that
 * setUp starts fresh for each test and tearDown stops. Each test logs in through TestApp, waits
 * for asynchronous loads with TestApp.waitFor, and then checks views, started intents and the
 * screens that TestApp.next builds from them. The home screen's timers are read by reflection. A
 * test can then run a timer task at once, or prove that the timers were cancelled, without waiting
 * through their periods. The id of the user added in setUp feeds the expected URLs, extras and
 * chat member ids.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.Http;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home screen (MainActivity) after login, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/**
	 * Created in setUp and stopped in tearDown, so no test sees users, messages or orders left by
	 * another.
	 */
	private StubServer server;
	/**
	 * The id the stub server gives the user added in setUp; the expected URLs, the userid extras
	 * and the 'p1_' chat ids are built from it.
	 */
	private long userId;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Casts the found view to TextView, so an id that names another kind of view fails with
	 * ClassCastException rather than returning text.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A private field of the home screen: its timers and their tasks. */
	private static Object field(MainActivity home, String name) throws Exception {
		// getDeclaredField finds only fields declared on MainActivity itself, and setAccessible is
		// needed before a private field can be read.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(home);
	}

	@Test
	public void theAdvertsShowWithImageAndTitleAndMoveOnByThemselves() throws Exception {
		// The expected count and names come from the stub server's own data, so the test follows
		// whatever adverts it holds.
		JSONArray ads = server.data.getJSONArray("adverts");
		MainActivity home = TestApp.login("13800000001", "secret1");
		ViewPager pager = home.findViewById(R.id.viewPager);
		TextView title = home.findViewById(R.id.slideshowView).findViewById(R.id.tv_title);
		// getAdapter() returns null until the adverts have loaded, so the count is read only after
		// this wait.
		TestApp.waitFor(() -> pager.getAdapter() != null);
		assertEquals(ads.size(), pager.getAdapter().getCount());
		assertEquals(ads.getJSONObject(0).getString("adname"), title.getText().toString());
		// Child 0 is cast to ImageView, so the test relies on each pager page being an ImageView.
		ImageView image = (ImageView) pager.getChildAt(0);
		TestApp.waitFor(() -> image.getDrawable() != null);
		assertEquals(320, image.getDrawable().getIntrinsicWidth()); // upload/ad1.jpg, as the server serves it
		// Moving the main looper's clock on by five seconds runs the slideshow's scheduled step
		// without real waiting; after it, exactly one step is expected, from item 0 to item 1,
		// with the title following.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(ads.getJSONObject(1).getString("adname"), title.getText().toString());
	}

	@Test
	public void theFirstThreeCoursesAreListedAndOneOpensItsDetail() throws Exception {
		JSONArray courses = server.data.getJSONArray("courses");
		MainActivity home = TestApp.login("13800000001", "secret1");
		ListView list = home.findViewById(R.id.lv_class);
		// The list fills asynchronously; a count read before this wait could be 0.
		TestApp.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row's title is its 1-based position, a dot, then the course name: row index 0
			// of a course named X reads '1.X'.
			assertEquals((i + 1) + "." + courses.getJSONObject(i).getString("name"),
					((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
		// Row index 1 is clicked, so the started intent is expected to carry courseid 2 and the
		// second course's name.
		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(home).peekNextStartedActivity();
		assertEquals(NewClassDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2L, intent.getLongExtra("courseid", -1));
		assertEquals(courses.getJSONObject(1).getString("name"), intent.getStringExtra("name"));
		Activity detail = TestApp.next(home);
		String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Only a prefix is compared: the URL must carry id=2 and the setUp user's id, and then go
		// on after a trailing '&'.
		assertTrue(url, url.startsWith(server.base() + "page/html/app/coursepage.jsp?id=2&userid=" + userId + "&"));
		// Http.status requests the URL, so the page must really be served by the stub server with
		// status 200.
		assertEquals(200, Http.status(url));
	}

	@Test
	public void aDoctorConsultedShowsWithNameAndPhotoAndOpensTheChat() throws Exception {
		// This first login sets up the session that createOrder uses; the second login below
		// reloads the home screen, which now has the doctor to show.
		TestApp.login("13800000001", "secret1");
		// Since then 张明 (doctor 503) accepted the user, who began a consultation (the doctor station's call).
		server.acceptAttention(userId, 503);
		AppContext.getInstance().createOrder(1000, 503);
		MainActivity home = TestApp.login("13800000001", "secret1");
		// The home asks retrieveDoctorList.do whether the user has doctors (the consult history reads it).
		TestApp.waitFor(() -> home.getSharedPreferences("user_info", 0).getBoolean("attentiondoctor", false));
		// The name and the photo load separately, so the name is awaited before it is read and the
		// photo is awaited below.
		TestApp.waitFor(() -> text(home, R.id.tv_name1).length() > 0);
		assertEquals("张明", text(home, R.id.tv_name1));
		assertEquals("互动进行中", text(home, R.id.tv_status1));
		// The second doctor slot stays empty because only one doctor accepted the user.
		assertEquals("", text(home, R.id.tv_name2));
		ImageView photo = home.findViewById(R.id.img_mDotor1);
		TestApp.waitFor(() -> photo.getDrawable() != null);
		assertEquals(64, photo.getDrawable().getIntrinsicWidth()); // upload/d503.jpg

		home.findViewById(R.id.my_doctor1).performClick();
		// The chat starts only after asynchronous work, so the intent is awaited before it is
		// inspected.
		TestApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).peekNextStartedActivity();
		assertEquals(ChatCloudActivity.class.getName(), intent.getComponent().getClassName());
		String room = intent.getStringExtra("convid");
		// convid and roomids must carry the same conversation id.
		assertEquals(room, intent.getStringExtra("roomids"));
		// The conversation fetched through the doctor's client must list the patient as a member;
		// for user id 7 that member is 'p1_7'.
		assertTrue(AVIMClient.getInstance("d3_503").getConversation(room).getMembers().contains("p1_" + userId));
		assertEquals("d3_503", intent.getStringExtra("toUserId"));
		assertEquals(3, intent.getIntExtra("jumptype", -1));
		assertEquals("/upload/d503.jpg", intent.getStringExtra("toAvatar"));
		assertEquals("张明", intent.getStringExtra("doctorName"));
		Activity chat = TestApp.next(home);
		assertEquals("张明", text(chat, R.id.ll_title));
	}

	@Test
	public void theUnreadMessageCountShowsIsRefreshedByItsTimerAndOpensTheMessages() throws Exception {
		// Two messages exist before login, so the first count shown is 2.
		server.addMessage(userId, 7021, "系统通知", "欢迎使用", null);
		server.addMessage(userId, 7021, "系统通知", "请完善资料", null);
		MainActivity home = TestApp.login("13800000001", "secret1");
		TestApp.waitFor(() -> home.findViewById(R.id.tv_msgcount).getVisibility() == View.VISIBLE);
		assertEquals("2", text(home, R.id.tv_msgcount));
		// 98 more bring the total to 100; the badge must show '99+' rather than 100. The timer
		// task is then run directly on the test thread instead of waiting for its period.
		for (int i = 0; i < 98; i++)
			server.addMessage(userId, 7021, "系统通知", "第" + i + "条", null);
		((TimerTask) field(home, "msgTimerTask")).run(); // the timer fires
		TestApp.waitFor(() -> text(home, R.id.tv_msgcount).equals("99+"));

		// btn_refresh is the control that opens the message list here.
		home.findViewById(R.id.btn_refresh).performClick();
		assertEquals(SysMsgListActivity.class, TestApp.next(home).getClass());
	}

	@Test
	public void eachEntryOpensItsScreenWithTheExtrasTheCodeGives() throws Exception {
		MainActivity home = TestApp.login("13800000001", "secret1");
		assertEquals("张三", text(home, R.id.tv_relationship));
		// Each row holds the view to click, the screen it must open and the expected request code,
		// where -1 means the screen was started without one.
		Object[][] entries = { { R.id.tv_relationship, FamilyMemberActiy.class, -1 },
				{ R.id.rl_consulthistory, ConsultHistoryActivity.class, -1 },
				{ R.id.r_find, FindDoctorActivity.class, -1 }, { R.id.r_healthrecord, HealthRecordsActivity.class, -1 },
				{ R.id.r_mydoctor, MyDoctorActivity.class, 15 }, { R.id.rl_doctor_class, DoctorClassActivity.class, -1 },
				{ R.id.rl_monitoringdata, DateShowWebView.class, -1 },
				{ R.id.rl_followup, FollowupManageActivity.class, -1 }, { R.id.btn_index, MineActivity.class, 0 } };
		for (Object[] e : entries) {
			home.findViewById((Integer) e[0]).performClick();
			// The class name is the failure message, so a failing entry names its screen.
			assertEquals(e[1].toString(), e[2], shadowOf(home).peekNextStartedActivityForResult().requestCode);
			Activity screen = TestApp.next(home);
			assertEquals(e[1], screen.getClass());
			if (screen instanceof DateShowWebView) {
				Intent intent = screen.getIntent();
				assertEquals("张三", intent.getStringExtra("accountname"));
				assertEquals(userId, intent.getLongExtra("userid", -1));
				assertEquals("1", intent.getStringExtra("type"));
				String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
				// The account name appears percent-encoded as UTF-8, so the URL is matched
				// exactly, encoding included.
				assertEquals(server.base() + "wx/testingdata.jsp?accountid=" + userId
						+ "&accountname=%E5%BC%A0%E4%B8%89", url);
				assertEquals(200, Http.status(url));
			} else {
				// Every screen except the web view must be started with no extras at all.
				assertEquals(e[1].toString(), null, screen.getIntent().getExtras());
			}
		}
	}

	@Test
	public void theChatClientIsSetUpAndLeavingTheScreenStopsItsTimers() throws Exception {
		MainActivity home = TestApp.login("13800000001", "secret1");
		// The chat client's own id is 'p1_' followed by the user id.
		assertEquals("p1_" + userId, ChatManager.getInstance().getSelfId());
		Timer msgTimer = (Timer) field(home, "timer");
		Timer stateTimer = (Timer) field(home, "timer1");
		// Runs onDestroy directly; the timers are read first because the test needs their
		// references afterwards.
		new Instrumentation().callActivityOnDestroy(home); // the user leaves the screen
		// A cancelled java.util.Timer throws IllegalStateException from schedule, so a schedule
		// that succeeds means the timer was left running.
		for (Timer t : new Timer[] { msgTimer, stateTimer }) {
			try {
				t.schedule(new TimerTask() {
					public void run() {
					}
				}, 0);
				fail("the timer still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}
}
