/*
 * Covers the find-doctor screen: a name search that opens a doctor's station, paging through an
 * empty search, a new search starting over, and the scanner entry. rows is a package-visible
 * static that the other tests in this package use to count list rows.
 */
package com.dd.dds.android.doctor.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The rows a pull-to-refresh list shows, without its header and footer. */
	static int rows(ListView list) {
		// For example, 12 adapter items with one header and one footer give 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private FindDoctorActivity openFind() throws Exception {
		// Logs in again on each call, so each test starts from a new home screen.
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_find).performClick();
		return TestApp.next(home);
	}

	private static void search(Activity find, String name) {
		((EditText) find.findViewById(R.id.et_find)).setText(name);
		find.findViewById(R.id.bt_find).performClick();
	}

	@Test
	public void aDoctorFoundByNameOpensTheirStation() throws Exception {
		FindDoctorActivity find = openFind();
		ListView list = (ListView) find.findViewById(R.id.list_doctor);
		search(find, "王");
		TestApp.waitFor(() -> rows(list) == 1);
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("王建国", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// The row joins the hospital and department names with one space.
		assertEquals("杭州市第一人民医院 心内科", ((TextView) row.findViewById(R.id.tv_jianjie)).getText().toString());
		row.performClick();
		Intent started = shadowOf(find).peekNextStartedActivity();
		assertEquals(DoctorStationActivity.class.getName(), started.getComponent().getClassName());
		// The station is told which doctor to load through the doctorId extra.
		assertEquals(501L, started.getLongExtra("doctorId", -1));
	}

	@Test
	public void anEmptySearchPagesThroughAllAndANewSearchStartsOver() throws Exception {
		FindDoctorActivity find = openFind();
		ListView list = (ListView) find.findViewById(R.id.list_doctor);
		// The total is read from the stub's data, so the count follows however many doctors it
		// holds.
		int all = server.data.getJSONArray("doctors").size();
		search(find, "");
		// The first page holds 10 doctors.
		TestApp.waitFor(() -> rows(list) == 10);
		// the footer asks for the next page, which comes after the first
		((android.view.ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0)
				.performClick();
		// One more page is expected to bring the list up to every doctor, so the stub's doctors
		// must fit in two pages.
		TestApp.waitFor(() -> rows(list) == all);
		search(find, "周");
		// Eight rows rather than all plus eight shows the new search clears the earlier pages.
		TestApp.waitFor(() -> rows(list) == 8);
	}

	@Test
	public void theScanEntryOpensTheScannerAndComesBack() throws Exception {
		FindDoctorActivity find = openFind();
		find.findViewById(R.id.rl_scan).performClick();
		Activity scanner = TestApp.next(find);
		assertEquals(CaptureActivity.class, scanner.getClass());
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		// Back finishes only the scanner; the find screen stays open.
		assertFalse(find.isFinishing());
	}
}
