/*
 * Robolectric job tests for the patient's consultation chat screen, ChatActivity1, reached through
 * my doctors and the doctor's station. openChat walks home, the doctor list and the station, and
 * retries the history button until the chat intent's chatorderstatus flag matches the case under
 * test. Whether an order exists decides which case applies. With an order, a sent text appears in
 * the list and is recorded on the server. Without one, the input bar is hidden and nothing is
 * sent.
 */
package com.dd.dds.android.doctor.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMServer;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivity1JobTest {

	private StubServer server;
	private long userId;

	@Before
	public void setUp() throws Exception {
		// Reset before TestApp.start so every test begins from a fresh AVIMServer.
		AVIMServer.reset();
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
		// Accepting the attention to 503 up front gives openChat a doctor to find in my doctors.
		server.acceptAttention(userId, 503);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * From the home screen through my doctors to 张明's station, whose history button opens the consultation
	 * chat once the station knows the remaining count and the chat status (chatorderstatus as expected).
	 */
	private Activity openChat(Activity home, boolean inConsultation) throws Exception {
		home.findViewById(R.id.r_mydoctor).performClick();
		Activity doctors = TestApp.next(home);
		ListView list = doctors.findViewById(R.id.doctor_list);
		// Waits until the list has loaded all three rows; row 1 is then taken as 张明.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
		// A freshly built row view is clicked directly, so the screen must react to a click on the
		// row view itself.
		list.getAdapter().getView(1, null, list).performClick();
		Activity station = TestApp.next(doctors);
		TextView remaining = station.findViewById(R.id.tv_normalcount);
		// A non-empty remaining count shows the station has loaded before the history button is
		// tried.
		TestApp.waitFor(() -> remaining.getText().length() > 0);
		// A one-element array lets the lambda below hand the captured intent back out.
		Intent[] chat = new Intent[1];
		// The button is clicked again on each check, because the chat status may arrive after the
		// count. Each click's intent is taken off the queue, and the loop ends only on a flag
		// equal to inConsultation.
		TestApp.waitFor(() -> {
			station.findViewById(R.id.btn_history).performClick();
			chat[0] = shadowOf(station).getNextStartedActivity();
			return chat[0] != null && chat[0].getBooleanExtra("chatorderstatus", false) == inConsultation;
		});
		// The captured intent is built into ChatActivity1 through its full lifecycle.
		return Robolectric.buildActivity(ChatActivity1.class, chat[0]).setup().get();
	}

	@Test
	public void theConsultationChatSendsToTheDoctor() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		// The order for 503 is what makes openChat expect chatorderstatus true. The second test
		// has no order and expects false.
		AppContext.getInstance().createOrder(1000L, 503L);
		Activity chat = openChat(home, true);
		ListView messages = chat.findViewById(R.id.lv_chat_msg);
		((EditText) chat.findViewById(R.id.et_message_edit)).setText("医生您好");
		// Sending only after the adapter exists ensures the sent row has a list to land in.
		TestApp.waitFor(() -> messages.getAdapter() != null);
		chat.findViewById(R.id.btn_send).performClick();
		TestApp.waitFor(() -> messages.getAdapter().getCount() == 1
				&& server.chatContents(userId, 503).equals(Arrays.asList("医生您好")));
		assertEquals("医生您好", ((TextView) messages.getAdapter().getView(0, null, messages)
				.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void withoutAConsultationInProgressNothingCanBeSent() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		Activity chat = openChat(home, false);
		TextView hint = chat.findViewById(R.id.tv_hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("本次咨询已结束。本周剩余普通咨询1次，VIP咨询0次，可在医生工作站再次发起咨询", hint.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chat_box).getVisibility());
		((EditText) chat.findViewById(R.id.et_message_edit)).setText("医生您好");
		chat.findViewById(R.id.btn_send).performClick();
		// The condition always holds, so this wait only lets whatever waitFor runs between checks
		// happen once before the counts are read.
		TestApp.waitFor(() -> true);
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat_msg)).getAdapter().getCount());
		assertEquals(Collections.emptyList(), server.chatContents(userId, 503));
	}
}
