/*
 * Tests the screen listing the user's extra registration requests, split over four status tabs,
 * against a stub server on which the user follows doctor 501. apply creates a request directly
 * through AppContext, one test makes it through the station screens, and the server's
 * setApplyStatus then moves requests between statuses. openApplies walks from the home screen to
 * the list screen. tab selects a page and waits for its fragment's view. A status change shows
 * only after the list screen is reopened. Row and paging helpers come from FollowupJobTest.
 */
package com.dd.dds.android.doctor.activity.service;

import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.more;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.moreOffline;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.row;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.rows;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.find.DoctorStationActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** My extra registrations (ApplyFragActiy and its four tabs) from the personal screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		// The new user is set to follow doctor 501, the id the avatar click is later expected to
		// pass.
		server.acceptAttention(server.addUser("13800000001", "secret1", "张三"), 501);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Asks for an extra registration at the practice point on its next weekday (Calendar.MONDAY...), in the
	 * morning, through the call ApplyDetailActity makes; returns its id.
	 */
	public static long apply(long practicepoint, int weekday, String etiology) throws Exception {
		Calendar c = Calendar.getInstance();
		// Starting from tomorrow means today is never chosen: if today is already a Monday and
		// weekday is MONDAY, the date lands a week later.
		do
			c.add(Calendar.DATE, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != weekday);
		// Formatting only the date and appending midnight drops the current time of day.
		Timestamp day = Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00");
		AppContext ac = AppContext.getInstance();
		// The creation call must answer with the code the test expects before any id is read.
		assertEquals("010028", ac.createExtraregister(practicepoint, "330100123456", etiology, day, (short) 0)
				.getCode());
		// The id is read from the first entry of the first ten not-handled requests, as returned
		// by getApply.
		return ac.getApply((short) 0, 0, 10).get(0).getExtraregisterId();
	}

	/** From the home screen: the personal screen's entry to my extra registrations. */
	private static ApplyFragActiy openApplies(Activity home) throws Exception {
		home.findViewById(R.id.btn_index).performClick();
		Activity mine = TestApp.next(home);
		mine.findViewById(R.id.rl_addnotes).performClick();
		return TestApp.next(mine);
	}

	/** The list of the tab's page (0 not handled, 1 accepted, 2 refused, 3 expired), once the tab is chosen. */
	private static ListView tab(ApplyFragActiy applies, int page) {
		((ViewGroup) applies.findViewById(R.id.tabs)).getChildAt(page).performClick();
		// A one-element array lets the lambda store the fragment it finds, since a lambda may only
		// capture effectively final locals.
		Fragment[] f = new Fragment[1];
		// Pages of a FragmentPagerAdapter are tagged android:switcher:<pager id>:<position>, and a
		// page's fragment and view exist only some time after its tab is clicked.
		TestApp.waitFor(() -> (f[0] = applies.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)) != null && f[0].getView() != null);
		// Every tab's page uses the same list id, apply_accept.
		return (ListView) f[0].getView().findViewById(R.id.apply_accept);
	}

	@Test
	public void aRequestMadeAtTheStationWaitsUntilTheDoctorAcceptsIt() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		// the request, made at the doctor's station (as ApplyPlusJobTest does)
		home.findViewById(R.id.r_find).performClick();
		Activity find = TestApp.next(home);
		((EditText) find.findViewById(R.id.et_find)).setText("王建国");
		find.findViewById(R.id.bt_find).performClick();
		ListView doctors = (ListView) find.findViewById(R.id.list_doctor);
		TestApp.waitFor(() -> rows(doctors) == 1);
		row(doctors, 0).performClick();
		Activity station = TestApp.next(find);
		station.findViewById(R.id.rl_addnote).performClick();
		Activity points = TestApp.next(station);
		ListView list = (ListView) points.findViewById(R.id.applyplus_list);
		TestApp.waitFor(() -> rows(list) == 1);
		ListView times = (ListView) row(list, 0).findViewById(R.id.prac_list);
		// The first visit time's view is taken straight from the nested list's adapter, and its
		// apply button is clicked.
		times.getAdapter().getView(0, null, times).findViewById(R.id.btn_apply).performClick();
		Activity request = TestApp.next(points);
		// The visit date shown on the request screen is kept so the list entry and the detail can
		// be compared against it.
		String visit = text(request.getWindow().getDecorView(), R.id.tv_visitdate);
		((EditText) request.findViewById(R.id.et_cardnum)).setText("330100123456");
		((EditText) request.findViewById(R.id.et_reson)).setText("血压控制不佳，需面诊");
		request.findViewById(R.id.bt_apply).performClick();
		TestApp.waitFor(request::isFinishing);

		ApplyFragActiy applies = openApplies(home);
		ListView waiting = tab(applies, 0);
		TestApp.waitFor(() -> rows(waiting) == 1);
		View item = row(waiting, 0);
		assertEquals("王建国", text(item, R.id.tv_name));
		assertEquals("杭州市第一人民医院", text(item, R.id.tv_loc));
		assertEquals("心内科", text(item, R.id.tv_keshiname));
		assertEquals("预约时间:" + visit + "  上午", text(item, R.id.tv_yytime));
		item.findViewById(R.id.iv_avatar).performClick();
		// getNextStartedActivity removes the avatar's intent from the queue, so TestApp.next below
		// takes the detail screen instead.
		Intent toStation = shadowOf(applies).getNextStartedActivity();
		assertEquals(DoctorStationActivity.class.getName(), toStation.getComponent().getClassName());
		assertEquals(501L, toStation.getLongExtra("doctorId", -1));
		item.findViewById(R.id.btn_detail).performClick();
		ApplyAcceptActiy detail = TestApp.next(applies);
		View shown = detail.getWindow().getDecorView();
		TestApp.waitFor(() -> text(shown, R.id.tv_remark).length() > 0);
		assertEquals("温馨提示", text(shown, R.id.tv_remark));
		assertEquals("血压控制不佳，需面诊", text(shown, R.id.tv_detail));
		assertEquals("330100123456", text(shown, R.id.tv_cardno));

		// the doctor accepts it: it has left "not handled" for "accepted", with its number and time
		server.setApplyStatus(detail.getIntent().getLongExtra("extraregisterId", -1), (short) 1, "请按时就诊");
		// The screen is finished and opened again so the tabs load the changed status.
		applies.finish();
		applies = openApplies(home);
		ListView waitingNow = tab(applies, 0);
		// Once the not-handled tab has no requests left, its list is hidden.
		TestApp.waitFor(() -> waitingNow.getVisibility() == View.GONE);
		ListView accepted = tab(applies, 1);
		TestApp.waitFor(() -> rows(accepted) == 1);
		row(accepted, 0).findViewById(R.id.btn_detail).performClick();
		View acceptedShown = TestApp.next(applies).getWindow().getDecorView();
		TestApp.waitFor(() -> text(acceptedShown, R.id.tv_remark).length() > 0);
		assertEquals("同意理由", text(acceptedShown, R.id.tv_remark));
		assertEquals("请按时就诊", text(acceptedShown, R.id.et_remark));
		assertEquals("001", text(acceptedShown, R.id.tv_cardnos));
		// A morning request is shown with the 08:00 - 11:00 slot.
		assertEquals(visit + " 08:00 - 11:00", text(acceptedShown, R.id.tv_deatil_time));
	}

	@Test
	public void eachTabListsOnlyTheRequestsOfItsStatus() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		// The test makes four requests: three at one practice point on a Monday and one at another
		// point on a Tuesday.
		long[] ids = { apply(5011, Calendar.MONDAY, "一"), apply(5011, Calendar.MONDAY, "二"),
				apply(5011, Calendar.MONDAY, "三"), apply(5021, Calendar.TUESDAY, "四") };
		// ids[1] gets status 1, ids[2] gets 2 and ids[3] gets 3, while ids[0] stays at 0, so each
		// tab holds exactly one request.
		for (short status = 1; status <= 3; status++)
			server.setApplyStatus(ids[status], status, "医生的答复");
		ApplyFragActiy applies = openApplies(home);
		// The isAccept extra expected for each page: the expired page passes 4, not 3.
		int[] isAccept = { 0, 1, 2, 4 };
		for (int page = 0; page < 4; page++) {
			ListView list = tab(applies, page);
			TestApp.waitFor(() -> rows(list) == 1);
			row(list, 0).findViewById(R.id.btn_detail).performClick();
			Intent toDetail = shadowOf(applies).getNextStartedActivity();
			assertEquals(ids[page], toDetail.getLongExtra("extraregisterId", -1));
			assertEquals(isAccept[page], toDetail.getIntExtra("isAccept", -1));
		}
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnEachTab() throws Exception {
		// The first visit time's remaining places are raised to 44, enough for 4 statuses times 11
		// requests.
		server.data.getJSONArray("doctors").getJSONObject(0).getJSONArray("practicepoints").getJSONObject(0)
				.getJSONArray("visittime").getJSONObject(0).put("remain", 44);
		Activity home = TestApp.login("13800000001", "secret1");
		for (short status = 0; status <= 3; status++)
			for (int i = 1; i <= 11; i++) {
				long id = apply(5011, Calendar.MONDAY, "第" + i + "次");
				if (status > 0)
					server.setApplyStatus(id, status, "医生的答复");
			}
		ApplyFragActiy applies = openApplies(home);
		for (int page = 0; page < 4; page++) {
			ListView list = tab(applies, page);
			TestApp.waitFor(() -> rows(list) == 10);
			// A next-page load that fails offline, followed by one that succeeds, must bring in
			// the eleventh row.
			moreOffline(list);
			more(list);
			TestApp.waitFor(() -> rows(list) == 11);
		}
	}
}
