/*
 * Covers the consult history list: an order with doctor 503 is made through AppContext, the stub
 * sends a chat message from that doctor to the user, and the list must show the consultation with
 * the doctor, department, status, latest message and unread count. Tapping the row starts the chat
 * screen for a result, with the ids that join the existing room.
 */
package com.dd.dds.android.doctor.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMServer;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultHistoryJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The chat stub is reset before the server starts, so the latest message and unread count
		// come only from the message sent in this test.
		AVIMServer.reset();
		server = TestApp.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsMyConsultationWithItsLatestMessageAndOpensItsChat() throws Exception {
		long userId = server.addUser("13800000001", "secret1", "张三");
		Activity home = TestApp.login("13800000001", "secret1");
		// The order is made before the message, so the message belongs to a consultation that
		// already exists.
		AppContext.getInstance().createOrder(1000L, 503L);
		server.sendChat(503, userId, "请按时服药");
		home.findViewById(R.id.rl_consulthistory).performClick();
		Activity history = TestApp.next(home);
		ListView list = history.findViewById(R.id.consult_list);
		// The list is ready once it has 3 adapter positions; the consultation is read at position
		// 1.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 3);

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("张明", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("针灸科", ((TextView) row.findViewById(R.id.tv_keshi)).getText().toString());
		assertEquals("互动进行中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("请按时服药", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// One unread message: the single one the stub sent.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_msgcount)).getText().toString());

		row.performClick();
		TestApp.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
		// The chat is started for a result, so it shows up among the activities started for a
		// result.
		Intent chat = shadowOf(history).getNextStartedActivityForResult().intent;
		assertEquals(ChatCloudActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("d3_503", chat.getStringExtra("toUserId"));
		assertEquals("张明", chat.getStringExtra("doctorName"));
		assertEquals(3, chat.getIntExtra("jumptype", -1));
		// The conversation id is the room AppContext keeps for doctor 503.
		assertEquals(AppContext.getInstance().retrieveRoomid(503L).getResult(), chat.getStringExtra("convid"));
		assertEquals(chat.getStringExtra("roomids"), chat.getStringExtra("convid"));
	}
}
