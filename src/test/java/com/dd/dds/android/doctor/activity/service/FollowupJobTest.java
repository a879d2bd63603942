/*
 * Seeds a user's follow-ups in the stub server with dates relative to now, then opens the
 * follow-up management screen from home. It checks the screen's paging, its retry after a failed
 * load and its switch to past follow-ups. The static helpers read the pull-to-refresh list through
 * its own adapter, offsetting positions by the header and footer views. more and moreOffline tap
 * the same footer, with and without a reachable server.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Follow-up management (FollowupManageActivity) from the home screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FollowupJobTest {

	/**
	 * One day in milliseconds, 86,400,000, as a long so that now + i * DAY stays in long
	 * arithmetic.
	 */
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

	/** The rows a pull-to-refresh list shows, without its header and footer. */
	static int rows(ListView list) {
		// For example, one header, ten follow-ups and one footer give a count of 12, of which 10
		// are rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// Shifting by the header count makes i count from the first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's "load more" footer: a progress bar and its text. */
	private static ViewGroup footer(ListView list) {
		// The footer is the adapter's last position. Its child 0 holds the progress bar and, as
		// child 1, the text that moreOffline reads.
		return (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Taps the list's "load more" footer. */
	public static void more(ListView list) {
		footer(list).performClick();
	}

	/** Taps "load more" while the server can't be reached, and waits until the footer offers it again. */
	public static void moreOffline(ListView list) {
		ViewGroup footer = footer(list);
		// After the failed load the footer must offer "加载更多" again, so that a later tap can retry.
		// offline runs the tap while the server is unreachable and waits on this condition.
		TestApp.offline(footer::performClick, () -> "加载更多".equals(((TextView) footer.getChildAt(1)).getText().toString()));
	}

	@Test
	public void theFollowupsToComeArePagedAndAPastOneOpensItsDetail() throws Exception {
		long now = System.currentTimeMillis();
		// Twelve follow-ups 1 to 12 days ahead and one a day past. The first page is expected to
		// show 10 upcoming ones, soonest first.
		for (int i = 1; i <= 12; i++)
			server.addFollowup(userId, 501, "第" + i + "次复诊提醒", now + i * DAY);
		server.addFollowup(userId, 502, "请复查血糖", now - DAY);
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.rl_followup).performClick();
		FollowupManageActivity followups = TestApp.next(home);
		ListView list = (ListView) followups.findViewById(R.id.lv_list);
		TestApp.waitFor(() -> rows(list) == 10);
		assertEquals("王建国", text(row(list, 0), R.id.tv_name));
		assertEquals("第1次复诊提醒", text(row(list, 0), R.id.tv_content));
		// The failed load must leave the 10 rows as they were, so the next, successful tap brings
		// exactly rows 11 and 12.
		moreOffline(list);
		more(list);
		TestApp.waitFor(() -> rows(list) == 12);
		assertEquals("第11次复诊提醒", text(row(list, 10), R.id.tv_content));
		assertEquals("第12次复诊提醒", text(row(list, 11), R.id.tv_content));

		followups.findViewById(R.id.imgbtn_expired).performClick();
		// After switching to past follow-ups, the list is scrolled before the single past entry is
		// expected to show.
		TestApp.scroll(list);
		TestApp.waitFor(() -> rows(list) == 1);
		row(list, 0).performClick();
		FollowDetailActiy detail = TestApp.next(followups);
		assertEquals("李秀英", text(detail.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("已过期", text(detail.getWindow().getDecorView(), R.id.tv_state));
		assertEquals("请复查血糖", text(detail.getWindow().getDecorView(), R.id.tv_detail));
	}
}
