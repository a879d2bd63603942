/*
 * Runs an extra-registration request against a stub server, from searching for a doctor to the
 * station's request count going from 0 to 1. setUp starts the server, adds one user and has doctor
 * 501 accept that user before any screen opens; tearDown stops the server so each run starts from
 * fresh data. The test moves through find, station, the practice-point list and the apply screen,
 * each reached with TestApp.next from the screen before it. It then hands the station the result
 * for the list intent it started, and the count is read again.
 */
package com.dd.dds.android.doctor.activity.find;

import static com.dd.dds.android.doctor.activity.find.DoctorStationJobTest.settle;
import static com.dd.dds.android.doctor.activity.find.DoctorStationJobTest.text;
import static com.dd.dds.android.doctor.activity.find.FindDoctorJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyPlusJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		// The id returned by addUser goes straight into acceptAttention, so the relationship
		// exists before login and the station loads with it.
		server.acceptAttention(server.addUser("13800000001", "secret1", "张三"), 501);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void anExtraRegistrationIsAskedForAPracticePointsVisitTime() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_find).performClick();
		Activity find = TestApp.next(home);
		((EditText) find.findViewById(R.id.et_find)).setText("王建国");
		find.findViewById(R.id.bt_find).performClick();
		ListView doctors = (ListView) find.findViewById(R.id.list_doctor);
		// rows leaves out the list's header and footer, so 1 means exactly one search hit.
		TestApp.waitFor(() -> rows(doctors) == 1);
		// Adapter positions count header views, so the first real row sits at
		// getHeaderViewsCount(), not at 0.
		doctors.getAdapter().getView(doctors.getHeaderViewsCount(), null, doctors).performClick();
		DoctorStationActivity station = TestApp.next(find);
		// The price field filling shows the station's first answers have arrived; settle then
		// waits out every station worker, so tv_addcount is read after all loads finish.
		TestApp.waitFor(() -> text(station, R.id.tv_normalprice).length() > 0);
		settle(DoctorStationActivity.class);
		assertEquals("0", text(station, R.id.tv_addcount));

		station.findViewById(R.id.rl_addnote).performClick();
		// The intent is kept because receiveResult at the end must be given the same intent the
		// station started, or the result would not reach it.
		Intent toList = shadowOf(station).peekNextStartedActivity();
		ApplyPlusListActity points = TestApp.next(station);
		ListView list = (ListView) points.findViewById(R.id.applyplus_list);
		TestApp.waitFor(() -> rows(list) == 1);
		View point = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("杭州市第一人民医院", ((TextView) point.findViewById(R.id.tv_hosp)).getText().toString());
		ListView times = (ListView) point.findViewById(R.id.prac_list);
		// Two periods are offered; position 1 is full and position 0 is the one applied for.
		assertEquals(2, times.getAdapter().getCount());
		View full = times.getAdapter().getView(1, null, times);
		assertFalse(full.findViewById(R.id.btn_apply).isEnabled()); // none left in that period
		View monday = times.getAdapter().getView(0, null, times);
		assertEquals("周一", ((TextView) monday.findViewById(R.id.week)).getText().toString());
		assertEquals("上午", ((TextView) monday.findViewById(R.id.morning)).getText().toString());
		monday.findViewById(R.id.btn_apply).performClick();

		ApplyDetailActity apply = TestApp.next(points);
		// The same day appears in a different form here than in the list row, so the apply screen
		// sets its own weekday text.
		assertEquals("星期一", text(apply, R.id.tv_week));
		((EditText) apply.findViewById(R.id.et_reson)).setText("血压控制不佳，需面诊");
		// The first tap has a reason but no card number and must be refused with the toast below;
		// the second tap, after the card number is filled, goes through.
		apply.findViewById(R.id.bt_apply).performClick(); // no card number
		assertEquals("请输入就诊卡号和加号原因", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.et_cardnum)).setText("330100123456");
		apply.findViewById(R.id.bt_apply).performClick();
		TestApp.waitFor(apply::isFinishing);
		assertEquals("申请加号成功！", ShadowToast.getTextOfLatestToast());

		// back on the station, which reloads the doctor: the request is held by the server
		shadowOf(station).receiveResult(toList, Activity.RESULT_CANCELED, null);
		// The result carries no data, so the count of 1 can only come from the station loading the
		// doctor again from the server.
		TestApp.waitFor(() -> text(station, R.id.tv_addcount).equals("1"));
	}
}
