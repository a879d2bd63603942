/*
 * Drives the system-message screens end to end in Robolectric against a stub server, with each
 * test starting a fresh server and user in setUp and stopping it in tearDown. A test seeds
 * messages with notices or addMessage, then calls openMessages, which logs in, opens the list from
 * the home screen and stores the home and list activities in fields. unread and the tests read
 * those fields, so openMessages must run before them. The tests check the rows, the unread badge
 * on the home screen, and the detail, delete and mark-read actions, using the list helpers shared
 * from FollowupJobTest.
 */
package com.dd.dds.android.doctor.activity.service;

import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.more;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.row;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.rows;
import static com.dd.dds.android.doctor.activity.service.FollowupJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** System messages (SysMsgListActivity, SysMsgDetailActivity) from the home screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SysMsgJobTest {

	/**
	 * The same title seeds the course message and is checked on both the list row and the detail
	 * screen.
	 */
	private static final String COURSE = "平台推送消息--课堂推送提醒";
	private StubServer server;
	/**
	 * The id addUser returns; addMessage needs it to address each message to this user.
	 */
	private long userId;
	/**
	 * home and messages stay null until openMessages runs.
	 */
	private Activity home;
	private SysMsgListActivity messages;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The platform sends count notices, 系统通知1 first. */
	private void notices(int count) {
		// Counting from 1 gives the titles 系统通知1 to 系统通知count, added oldest first, so the
		// newest-first list puts 系统通知count on top.
		for (int i = 1; i <= count; i++)
			server.addMessage(userId, 7026, "系统通知" + i, "第" + i + "条通知", null);
	}

	/** Logs in and opens the messages from the home screen's header; returns their list, once it shows rows. */
	private ListView openMessages(int rows) throws Exception {
		home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.btn_refresh).performClick();
		messages = TestApp.next(home);
		ListView list = (ListView) messages.findViewById(R.id.msg_list);
		// Waits for exactly rows entries, so callers pass the size of the first page: 10 of the 11
		// messages in the first test.
		TestApp.waitFor(() -> rows(list) == rows);
		return list;
	}

	private String unread() {
		TextView count = (TextView) home.findViewById(R.id.tv_msgcount);
		// A hidden badge reads as "", so waiting for isEmpty() means no unread count is shown.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private static void confirm() {
		// Clicks the positive button of the most recent dialog, so call it right after the action
		// that opens the confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	private static int titleColor(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_title)).getCurrentTextColor();
	}

	@Test
	public void messagesArePagedAndOpeningACourseMessageMarksItReadAndOpensTheCourse() throws Exception {
		notices(10);
		// Added last, so this eleventh message is the newest and lands in row 0.
		server.addMessage(userId, 7021, COURSE, "医生为您推荐了一篇《高血压的日常管理》文章,请查看", 1L);
		ListView list = openMessages(10); // newest first: the course message, then 系统通知10...
		// The badge counts all 11 unread messages, not only the 10 rows shown.
		TestApp.waitFor(() -> unread().equals("11"));
		assertEquals(COURSE, text(row(list, 0), R.id.tv_title));
		assertEquals("第10条通知", text(row(list, 1), R.id.tv_content));
		// Loads the next page; the single remaining message becomes row 10, the oldest one.
		more(list);
		TestApp.waitFor(() -> rows(list) == 11);
		assertEquals("系统通知1", text(row(list, 10), R.id.tv_title));

		row(list, 0).performClick();
		SysMsgDetailActivity detail = TestApp.next(messages);
		View shown = detail.getWindow().getDecorView();
		assertEquals(COURSE, text(shown, R.id.tv_title));
		// The detail body differs from the list's content text and starts with two ideographic
		// spaces.
		assertEquals("　　有一篇《高血压的日常管理》文章,", text(shown, R.id.tv_content));
		// Opening the detail marks that message read, so the badge drops from 11 to 10.
		TestApp.waitFor(() -> unread().equals("10"));
		shown.findViewById(R.id.tv_content).performClick();
		Intent course = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewClassDetailActivity.class.getName(), course.getComponent().getClassName());
		// The default of -1 would show if the courseid extra were missing.
		assertEquals(1L, course.getLongExtra("courseid", -1));
	}

	@Test
	public void aMessageIsDeletedFromItsDetailFromTheListOrAllSelectedAtOnce() throws Exception {
		notices(3);
		ListView list = openMessages(3);
		row(list, 0).performClick();
		Activity detail = TestApp.next(messages);
		// On the detail screen this button deletes; confirm() accepts the dialog and the detail
		// then finishes.
		detail.findViewById(R.id.btn_refresh).performClick();
		confirm();
		TestApp.waitFor(detail::isFinishing);
		TestApp.back(detail, messages);
		// Deleting 系统通知3 leaves two rows, so 系统通知2 moves to the top.
		TestApp.waitFor(() -> rows(list) == 2);
		assertEquals("系统通知2", text(row(list, 0), R.id.tv_title));

		// A long click asks to delete that single row.
		row(list, 0).performLongClick();
		confirm();
		TestApp.waitFor(() -> rows(list) == 1);
		assertEquals("系统通知1", text(row(list, 0), R.id.tv_title));

		messages.findViewById(R.id.btn_refresh).performClick(); // 编辑
		messages.findViewById(R.id.select_all).performClick();
		messages.findViewById(R.id.delect_all).performClick();
		confirm();
		// ll_intro appears once the list is empty.
		TestApp.waitFor(() -> messages.findViewById(R.id.ll_intro).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
		// Deleting unread messages also clears the badge.
		TestApp.waitFor(() -> unread().isEmpty());
	}

	@Test
	public void markingSelectedMessagesReadGreysThemAndLowersTheUnreadCount() throws Exception {
		notices(3);
		ListView list = openMessages(3);
		TestApp.waitFor(() -> unread().equals("3"));
		// The expected title colours: #444444 while unread, #CCCCCC once read.
		int unreadColor = Color.parseColor("#444444"), readColor = Color.parseColor("#CCCCCC");
		messages.findViewById(R.id.btn_refresh).performClick(); // 编辑
		// Ticks only the middle row's checkbox, so read_all applies to that one and the count goes
		// from 3 to 2.
		row(list, 1).findViewById(R.id.ch_chance).performClick();
		messages.findViewById(R.id.read_all).performClick(); // only the one selected
		TestApp.waitFor(() -> unread().equals("2"));
		TestApp.waitFor(() -> titleColor(list, 1) == readColor);
		assertEquals(unreadColor, titleColor(list, 0));
		assertEquals(unreadColor, titleColor(list, 2));

		messages.findViewById(R.id.select_all).performClick();
		messages.findViewById(R.id.read_all).performClick(); // all of them
		TestApp.waitFor(() -> unread().isEmpty());
		TestApp.waitFor(() -> titleColor(list, 0) == readColor && titleColor(list, 2) == readColor);
		// Marking messages read keeps all three rows.
		assertEquals(3, rows(list));
	}
}
