/*
 * Checks the two counts on the home screen after login. The follow-up count counts only follow-ups
 * still to come, and the extra-registration count counts only accepted registrations. Changes on
 * the server are not shown until opening the follow-up list makes the home screen fetch both
 * counts again.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.service.ApplyJobTest;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The counts of follow-ups to come and accepted extra registrations on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeCountsJobTest {

	private static final long DAY = 24 * 3600000L;
	private StubServer server;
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

	private static TextView view(MainActivity home, int id) {
		return (TextView) home.findViewById(id);
	}

	@Test
	public void theCountsComeFromTheServerAndAreReloadedWhenTheFollowupsAreOpened() throws Exception {
		long now = System.currentTimeMillis();
		server.addFollowup(userId, 501, "下周复诊", now + DAY);
		// One follow-up a day ahead and one a day past: only the future one is counted, hence
		// "(1)".
		server.addFollowup(userId, 501, "上次复诊", now - DAY);
		MainActivity home = TestApp.login("13800000001", "secret1");
		TestApp.waitFor(() -> view(home, R.id.tv_followup_num).getVisibility() == View.VISIBLE);
		assertEquals("(1)", view(home, R.id.tv_followup_num).getText().toString());
		// No registration has been accepted yet, so that count stays hidden.
		assertEquals(View.INVISIBLE, view(home, R.id.addnote_num).getVisibility());

		// since then: two extra registrations (the station's call), one accepted; another follow-up planned
		long first = ApplyJobTest.apply(5011, Calendar.MONDAY, "血压偏高");
		ApplyJobTest.apply(5011, Calendar.MONDAY, "头晕");
		// Status 1 is set on the first registration only, so one of the two is accepted.
		server.setApplyStatus(first, (short) 1, "请按时就诊");
		server.addFollowup(userId, 502, "复查血糖", now + 2 * DAY);
		// The home screen does not fetch again on its own, so the server's changes are not shown
		// yet.
		assertEquals("(1)", view(home, R.id.tv_followup_num).getText().toString());

		home.findViewById(R.id.rl_followup).performClick();
		TestApp.next(home);
		// Now two follow-ups lie ahead (one and two days out), while the past one is still left
		// out.
		TestApp.waitFor(() -> view(home, R.id.tv_followup_num).getText().toString().equals("(2)"));
		// Of the two registrations only the accepted one is counted.
		assertEquals("(1)", view(home, R.id.addnote_num).getText().toString());
		assertEquals(View.VISIBLE, view(home, R.id.addnote_num).getVisibility());
	}
}
