/*
 * Saves health records through the same AppContext call the app uses, then opens the record list
 * from a logged-in home screen. It checks the order of the list, its paging by footer and
 * pull-down, its filter popup and its delete. titles reads the shown diagnoses from the adapter,
 * skipping the header and footer rows. waitForTitles turns a timed-out wait into a comparison of
 * the expected and shown lists. choose works the filter popup: first a group list, then that
 * group's choices.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.expandtabview.ExpandTabView;
import com.dd.dds.android.doctor.view.MyPullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The health record list from the home screen: listing, paging, filtering, deleting. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsJobTest {

	private StubServer server;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
		// Every test starts on the home screen of a logged-in user, and the records saved
		// afterwards belong to that user.
		home = TestApp.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Saves a record as the app does: a visit daysAgo days back to this hospital, department and doctor. */
	private static void save(int daysAgo, String diagnosis, long hospital, long department, long doctor)
			throws Exception {
		VoBasicInfo info = new VoBasicInfo();
		// Every record gets the same visit type 5071, so only the date, diagnosis, hospital,
		// department and doctor differ between records.
		info.setJztypeid(5071);
		info.setHospitalid(hospital);
		info.setDepartmentid(department);
		info.setDoctorid(doctor);
		// The long literal widens daysAgo * 86400000L to long, so it cannot overflow. For example,
		// daysAgo 2 gives the date two days before today, in the yyyy-MM-dd form the list shows.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		// The empty photo list saves the record with no photos.
		AppContext.getInstance().addHealFile(-1L, day, diagnosis, "", info, new ArrayList<List<VoHRPhoto>>());
	}

	private HealthRecordsActivity open() throws Exception {
		home.findViewById(R.id.r_healthrecord).performClick();
		return TestApp.next(home);
	}

	private static MyPullRefreshListView list(Activity records) {
		return (MyPullRefreshListView) records.findViewById(R.id.lv_list);
	}

	/** The diagnoses the list shows, top down (the list has a header and a footer row). */
	private static List<String> titles(Activity records) {
		ListAdapter adapter = list(records).getAdapter();
		List<String> out = new ArrayList<String>();
		// Position 0 is the header and the last position is the footer, so i runs from 1 to count
		// - 2. With 3 records the count is 5, and positions 1 to 3 are read.
		for (int i = 1; i < adapter.getCount() - 1; i++)
			out.add(((TextView) adapter.getView(i, null, list(records)).findViewById(R.id.txt_title)).getText()
					.toString());
		return out;
	}

	/** Waits until the list shows these diagnoses. */
	private static void waitForTitles(Activity records, String... expected) {
		try {
			// If the wait times out, its AssertionError is caught and the assertEquals below fails
			// instead, showing the expected and the shown diagnoses side by side.
			TestApp.waitFor(() -> titles(records).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), titles(records));
		}
	}

	@Test
	public void myRecordsAreListedNewestVisitFirst() throws Exception {
		// The records are saved out of order, 30, 2 and 10 days back. The expected order (2, 10,
		// 30) therefore shows a sort by visit date, not by save order.
		save(30, "高血压", 11, 111, 501);
		save(2, "颈椎病", 12, 121, 503);
		save(10, "2型糖尿病", 11, 112, 502);
		HealthRecordsActivity records = open();
		waitForTitles(records, "颈椎病", "2型糖尿病", "高血压");
		// Position 1 is the newest record, the one two days back, so its date must be two days
		// before today.
		View first = list(records).getAdapter().getView(1, null, list(records));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 2 * 86400000L)),
				((TextView) first.findViewById(R.id.txt_date_time)).getText().toString());
	}

	@Test
	public void theFooterLoadsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
		// Record i is i days old, so newest-first order puts 诊断1 first, and the first page of 10
		// ends with 诊断10.
		for (int i = 1; i <= 12; i++)
			save(i, "诊断" + i, 11, 111, 501);
		HealthRecordsActivity records = open();
		MyPullRefreshListView list = list(records);
		TestApp.waitFor(() -> titles(records).size() == 10);
		assertEquals("诊断1", titles(records).get(0));

		// The last adapter position is the footer; tapping its child 0 loads the remaining 2
		// records, ending with 诊断12.
		ListAdapter adapter = list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		TestApp.waitFor(() -> titles(records).size() == 12);
		assertEquals("诊断12", titles(records).get(11));

		pullDown(list);
		// Pulling down is expected to drop the second page, leaving the first 10 again.
		TestApp.waitFor(() -> titles(records).size() == 10);
		assertEquals("诊断10", titles(records).get(9));
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(ListView list) {
		TestApp.drag(list, 0, 300, 900, 900);
	}

	/** Opens the filter tab and picks the choice of this group (time, disease, hospital, department, doctor). */
	private static void choose(Activity records, int group, String choice) {
		ExpandTabView tabs = (ExpandTabView) records.findViewById(R.id.expandtab_view);
		// The first child of the tab view opens the popup, which is found as the latest popup
		// window the application shadow recorded.
		tabs.getChildAt(0).performClick();
		View region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView groups = (ListView) region.findViewById(R.id.listView);
		// Clicking a group position fills listView2 with that group's choices, which are then
		// matched against the wanted text with equals.
		groups.performItemClick(null, group, group);
		ListView choices = (ListView) region.findViewById(R.id.listView2);
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (choices.getAdapter().getItem(i).equals(choice)) {
				choices.performItemClick(null, i, i);
				return;
			}
		// A missing choice fails the test at once, instead of leaving the filter unchanged.
		throw new AssertionError("no choice " + choice);
	}

	@Test
	public void theFiltersSendTheChosenDiseaseHospitalDepartmentDoctorAndTimeRange() throws Exception {
		// Three records, 10, 100 and 200 days back. Hospitals are 11, 12 and 11, departments 111,
		// 121 and 112, and doctors 501, 503 and 502.
		save(10, "高血压", 11, 111, 501);
		save(100, "颈椎病", 12, 121, 503);
		save(200, "2型糖尿病", 11, 112, 502);
		HealthRecordsActivity records = open();
		waitForTitles(records, "高血压", "颈椎病", "2型糖尿病");

		// Each choice replaces the earlier one of its group and combines with the choices of the
		// other groups. The hospital choice keeps the two hospital-11 records, the department then
		// narrows to the 112 one, and resetting the department brings both back.
		choose(records, 1, "颈椎病");
		waitForTitles(records, "颈椎病");
		choose(records, 1, "所有疾病");
		waitForTitles(records, "高血压", "颈椎病", "2型糖尿病");
		choose(records, 2, "杭州市第一人民医院");
		waitForTitles(records, "高血压", "2型糖尿病");
		choose(records, 3, "内分泌科");
		waitForTitles(records, "2型糖尿病");
		choose(records, 3, "所有部门");
		waitForTitles(records, "高血压", "2型糖尿病");
		choose(records, 4, "王建国");
		waitForTitles(records, "高血压");
		choose(records, 4, "所有医生");
		waitForTitles(records, "高血压", "2型糖尿病");
		choose(records, 2, "所有医院");
		waitForTitles(records, "高血压", "颈椎病", "2型糖尿病");
		// Only the 10-day record lies within three months. 200 days still falls within a year, so
		// the last choice shows all three records.
		choose(records, 0, "最近三个月");
		waitForTitles(records, "高血压");
		choose(records, 0, "近一年");
		waitForTitles(records, "高血压", "颈椎病", "2型糖尿病");
	}

	@Test
	public void aDeletedRecordIsGoneFromTheList() throws Exception {
		save(1, "高血压", 11, 111, 501);
		save(2, "颈椎病", 12, 121, 503);
		HealthRecordsActivity records = open();
		waitForTitles(records, "高血压", "颈椎病");
		// Position 1 is the newer record, saved one day back. Its delete only takes effect after
		// the dialog's positive button is tapped.
		View row = list(records).getAdapter().getView(1, null, list(records));
		row.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitForTitles(records, "颈椎病");
	}
}
