/*
 * Drives the course screens through Robolectric against a stub server that is started fresh for
 * each test. Courses are seeded into the server's data and reached from the home screen by
 * clicking views. Each check waits on a list, because the rows arrive from background loads. One
 * test pages the full course list through its footer and follows a row to its web page. The other
 * toggles a course's collection on its detail screen, and checks that the count there and the
 * collection list behind it both follow.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dd.dds.android.doctor.Http;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.mine.MycollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

	private StubServer server;
	private long userId;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, and tearDown stops it, so data added in one test never
		// reaches another.
		server = TestApp.start();
		// The returned id is the userid that the course page URL in the first test must carry.
		userId = server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The rows of a list (without its header and footer). */
	private static ListAdapter rows(Activity a, int list) {
		ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
		// Unwrapping the header/footer adapter makes counts and positions refer to data rows only,
		// so position 0 is the first course and not a header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(Activity a, int list, int position) {
		// A null convertView makes the adapter build a fresh row, and performClick on it fires
		// whatever click listener the adapter attached.
		return rows(a, list).getView(position, null, (ViewGroup) a.findViewById(list));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void coursesArePagedAndEachOpensItsPageOnTheServer() throws Exception {
		// Eight courses, ids 101 to 108, are appended after what the server already holds. The
		// test expects 12 rows once both pages load, so course 108, the last added, ends up as row
		// 11.
		for (int i = 101; i <= 108; i++) {
			JSONObject c = new JSONObject();
			c.put("courseid", i);
			c.put("name", "课程" + i);
			server.data.getJSONArray("courses").add(c);
		}
		Activity home = TestApp.login("13800000001", "secret1");
		// The home screen is expected to show 3 rows, and row 1 to open course 2 with its name
		// passed as an extra.
		TestApp.waitFor(() -> rows(home, R.id.lv_class).getCount() == 3);
		row(home, R.id.lv_class, 1).performClick();
		NewClassDetailActivity fromHome = TestApp.next(home);
		assertEquals(2L, fromHome.getIntent().getLongExtra("courseid", -1));
		assertEquals("糖尿病饮食指南", fromHome.getIntent().getStringExtra("name"));

		home.findViewById(R.id.rl_doctor_class).performClick();
		DoctorClassActivity courses = TestApp.next(home);
		TestApp.waitFor(() -> rows(courses, R.id.class_list).getCount() == 10);
		ListView list = (ListView) courses.findViewById(R.id.class_list);
		// list.getAdapter() still includes the footer, so its last position is the load-more
		// footer view, and child 0 is the part that takes the tap.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		TestApp.waitFor(() -> rows(courses, R.id.class_list).getCount() == 12);
		// Once the second page brings the list to 12, the footer is expected to hide.
		assertEquals(View.GONE, footer.getVisibility());
		row(courses, R.id.class_list, 11).performClick();
		NewClassDetailActivity detail = TestApp.next(courses);
		String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Only the prefix is compared, because the v= value at the end is not fixed. The message
		// argument prints the whole URL when the check fails.
		assertTrue(url, url.startsWith(server.base() + "page/html/app/coursepage.jsp?id=108&userid=" + userId + "&v="));
		// The page must actually be served by the stub server, not only requested.
		assertEquals(200, Http.status(url));
	}

	@Test
	public void aCollectedCourseIsUncollectedAndCollectedAgainAndTheCollectionFollows() throws Exception {
		// Course 2 starts as collected by this user, so the collection list opens with exactly one
		// row.
		server.collectCourse(userId, 2);
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.btn_index).performClick();
		Activity mine = TestApp.next(home);
		mine.findViewById(R.id.rl_collection).performClick();
		MycollectionActivity collection = TestApp.next(mine);
		TestApp.waitFor(() -> rows(collection, R.id.class_list).getCount() == 1);
		row(collection, R.id.class_list, 0).performClick();
		ClassDetailActivity detail = TestApp.next(collection);
		TestApp.waitFor(() -> "糖尿病饮食指南".equals(text(detail, R.id.tv_title)));
		assertEquals("已收藏", text(detail, R.id.is_collect));
		// The count shown is checked before and after each toggle: uncollecting takes it from 6 to
		// 5.
		assertEquals("收藏：6", text(detail, R.id.tv_shoucang));
		assertEquals(server.base() + "page/mms/detailedclass.jsp?id=2",
				shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals(200, Http.status(server.base() + "page/mms/detailedclass.jsp?id=2"));

		detail.findViewById(R.id.ll_collect).performClick();
		TestApp.waitFor(() -> "未收藏".equals(text(detail, R.id.is_collect)));
		assertEquals("收藏：5", text(detail, R.id.tv_shoucang));
		// The collection screen stays alive under the detail screen and is expected to drop the
		// row by itself, showing its intro view once the list is empty.
		TestApp.waitFor(() -> rows(collection, R.id.class_list).getCount() == 0);
		assertEquals(View.VISIBLE, collection.findViewById(R.id.ll_intro).getVisibility());

		detail.findViewById(R.id.ll_collect).performClick();
		TestApp.waitFor(() -> "已收藏".equals(text(detail, R.id.is_collect)));
		// Collecting again must bring the row back to the still-open collection screen, with the
		// course title in it.
		TestApp.waitFor(() -> rows(collection, R.id.class_list).getCount() == 1);
		assertEquals("糖尿病饮食指南", ((TextView) row(collection, R.id.class_list, 0).findViewById(R.id.dc_title)).getText()
				.toString());
	}
}
