/*
 * Exercises the two hospital pickers against the stub's hospital data. SelectHospitalActivity is
 * driven from the find screen through the city drop-down, a name search, a hospital, a department
 * and a doctor to that doctor's station. FindHosptailActivity, started directly with type 1,
 * returns the hospital picked as its result, pages through the stub's hospitals and replaces its
 * rows on a new search. The helpers read rows as the adapter binds them, so they do not depend on
 * which rows are laid out on screen.
 */
package com.dd.dds.android.doctor.activity.find;

import static com.dd.dds.android.doctor.activity.find.FindDoctorJobTest.rows;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.more;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.moreOffline;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindByHospitalJobTest {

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

	/** Row i of a list, as its adapter binds it. */
	private static View row(ListView list, int i) {
		// The header count is added so i counts only real rows, from 0.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The text of a view in a row; "" while the row is not yet a bound item (the list still shows old rows). */
	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	private static void tapItem(ListView list, int position) {
		// Unlike row, the position is a raw adapter position with no header offset, and it is
		// passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aCityAHospitalADepartmentAndADoctorLeadToTheStation() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_find).performClick();
		Activity find = TestApp.next(home);
		find.findViewById(R.id.rl_find_hospital).performClick();
		SelectHospitalActivity hospitals = TestApp.next(find);
		ListView hospList = (ListView) hospitals.findViewById(R.id.list_hos);
		TestApp.waitFor(() -> rows(hospList) == 3); // no city stored yet: 杭州's hospitals

		// the city tab drops down the provinces of city.xml: 江苏, then 南京
		((ViewGroup) hospitals.findViewById(R.id.expandtab_view)).getChildAt(0).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tapItem((ListView) picker.findViewById(R.id.listView), 2);
		tapItem((ListView) picker.findViewById(R.id.listView2), 0);
		// One hospital is listed for the chosen city.
		TestApp.waitFor(() -> rows(hospList) == 1);
		assertEquals("南京市鼓楼医院", text(row(hospList, 0), R.id.tv_hospname));

		// a name search looks in every city
		((EditText) hospitals.findViewById(R.id.et_find)).setText("中医");
		hospitals.findViewById(R.id.bt_find).performClick();
		// The count alone would already be 1 from the city filter, so the name is checked too, to
		// be sure the search answer has replaced the old row.
		TestApp.waitFor(() -> rows(hospList) == 1 && text(row(hospList, 0), R.id.tv_hospname).equals("杭州市中医院"));
		row(hospList, 0).performClick();

		DepartmentActivity departments = TestApp.next(hospitals);
		ListView depList = (ListView) departments.findViewById(R.id.depart_list);
		TestApp.waitFor(() -> rows(depList) == 1);
		assertEquals("针灸科", text(row(depList, 0), R.id.tv_depart));
		row(depList, 0).performClick();

		DoctorList doctors = TestApp.next(departments);
		ListView docList = (ListView) doctors.findViewById(R.id.depart_list);
		TestApp.waitFor(() -> rows(docList) == 1);
		assertEquals("张明", text(row(docList, 0), R.id.tv_name));
		row(docList, 0).performClick();

		DoctorStationActivity station = TestApp.next(doctors);
		// text takes a View, so the station's decor view is searched for the title.
		TestApp.waitFor(() -> text(station.getWindow().getDecorView(), R.id.tv_title).equals("张明工作站"));
	}

	@Test
	public void theRecordScreensGetTheHospitalChosenByName() throws Exception {
		TestApp.login("13800000001", "secret1");
		FindHosptailActivity hospitals = Robolectric.buildActivity(FindHosptailActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView list = (ListView) hospitals.findViewById(R.id.list_hosptail);
		// The stub holds 4 hospitals, which all fit on the first page.
		TestApp.waitFor(() -> rows(list) == 4);
		((EditText) hospitals.findViewById(R.id.et_find)).setText("鼓楼");
		hospitals.findViewById(R.id.bt_find).performClick();
		TestApp.waitFor(() -> rows(list) == 1);
		row(list, 0).performClick();
		// Result code 12 and the extras are set as soon as the row is tapped, with no wait for the
		// server.
		assertEquals(12, shadowOf(hospitals).getResultCode());
		Intent result = shadowOf(hospitals).getResultIntent();
		assertEquals(21L, result.getLongExtra("hospId", -1));
		assertEquals("南京市鼓楼医院", result.getStringExtra("hospitalname"));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainAndANewSearchReplacesTheRows() throws Exception {
		// Eight more hospitals in area 1349 are added before login, making 4 + 8 = 12: a first
		// page of 10 and a second page of 2.
		for (int i = 1; i <= 8; i++)
			server.data.getJSONArray("hospitals").add(new JSONObject().fluentPut("hospitalid", 30 + i)
					.fluentPut("name", "社区卫生服务中心" + i).fluentPut("level", "一级").fluentPut("areaid", 1349));
		TestApp.login("13800000001", "secret1");
		FindHosptailActivity hospitals = Robolectric.buildActivity(FindHosptailActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView list = (ListView) hospitals.findViewById(R.id.list_hosptail);
		TestApp.waitFor(() -> rows(list) == 10);
		// The next page is first asked for while offline and then asked for again; reaching 12
		// rows shows the failed page was neither skipped nor loaded twice.
		moreOffline(list);
		more(list);
		TestApp.waitFor(() -> rows(list) == 12);
		// Row 11 is the last of the 12, the eighth hospital added.
		assertEquals("社区卫生服务中心8", text(row(list, 11), R.id.tv_hospname));

		((EditText) hospitals.findViewById(R.id.et_find)).setText("杭州");
		hospitals.findViewById(R.id.bt_find).performClick();
		TestApp.scroll(list);
		// Three rows, not 12 plus 3, shows the new search replaces the list instead of adding to
		// it.
		TestApp.waitFor(() -> rows(list) == 3);
	}
}
