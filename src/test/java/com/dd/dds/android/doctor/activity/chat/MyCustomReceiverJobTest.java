/*
 * A Robolectric job test for the push broadcast receiver. push builds the chat service's JSON
 * payload and broadcasts it on com.dd.dds.android.xike under com.avos.avoscloud.Data. The doctor's
 * client, d3_503, creates a conversation with the patient and sends a message in it. A push whose
 * userid is the patient's own client id must not notify. The doctor's push must post a
 * notification whose intent opens ChatCloudActivity on that conversation, showing the doctor's
 * message and name.
 */
package com.dd.dds.android.doctor.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMServer;
import com.avos.avoscloud.im.v2.AVIMTextMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCustomReceiverJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		AVIMServer.reset();
		server = TestApp.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The push the chat service sends for a message: its sender's client id, name, avatar and conversation. */
	private static void push(String from, String name, String convid, String text) {
		// The keys mirror the payload fields read back through the notification: alert is the
		// text, userid the sender's client id, and convid the conversation.
		JSONObject data = new JSONObject();
		data.put("alert", text);
		data.put("userid", from);
		data.put("accountname", name);
		data.put("convid", convid);
		data.put("avatar", "/upload/d503.jpg");
		// The intent's action and extra key must match what the receiver listens for, or no
		// notification is posted.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.dd.dds.android.xike").putExtra("com.avos.avoscloud.Data", data.toJSONString()));
		// The condition always holds, so the wait only lets the broadcast be handled before the
		// notification count is checked.
		TestApp.waitFor(() -> true);
	}

	@Test
	public void aPushedMessageFromTheDoctorNotifiesAndItsNotificationOpensTheChat() throws Exception {
		long userId = server.addUser("13800000001", "secret1", "张三");
		TestApp.login("13800000001", "secret1");
		// The order for 503 gives the patient a consultation with the doctor who writes below.
		AppContext.getInstance().createOrder(1000L, 503L);

		// The doctor's side finds its conversation with the patient and writes into it.
		AVIMClient doctor = AVIMClient.getInstance("d3_503");
		doctor.open(null);
		AVIMConversation[] conv = new AVIMConversation[1];
		// p1_ followed by the user id is the patient's client id, the only member added to the
		// conversation.
		doctor.createConversation(Collections.singletonList("p1_" + userId), new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation conversation, AVException e) {
				conv[0] = conversation;
			}
		});
		// The conversation is created through a callback, so the test waits until it has been
		// handed back.
		TestApp.waitFor(() -> conv[0] != null);
		AVIMTextMessage message = new AVIMTextMessage();
		message.setText("记得复查");
		// The message is sent before any push, so the chat opened from the notification finds it.
		conv[0].sendMessage(message, null);

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		push("p1_" + userId, "张三", conv[0].getConversationId(), "我自己发的");
		// A push from the patient's own client id is ignored: no notification.
		assertEquals(0, shadowOf(notifications).size());
		push("d3_503", "张明", conv[0].getConversationId(), "记得复查");
		assertEquals(1, shadowOf(notifications).size());
		// The notification is posted under id 503, the number in the doctor's client id.
		Notification notification = shadowOf(notifications).getNotification(503);
		assertEquals("张明", shadowOf(notification).getContentTitle().toString());
		assertEquals("记得复查", shadowOf(notification).getContentText().toString());

		// The PendingIntent's saved intent is what tapping the notification would start.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatCloudActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("fromMyCustomReceiver", -1));
		// Building the chat from that intent shows it has all the screen needs to load the
		// conversation.
		Activity chat = Robolectric.buildActivity(ChatCloudActivity.class, open).setup().get();
		ListView messages = chat.findViewById(R.id.lv_chat_msg);
		TestApp.waitFor(() -> messages.getAdapter().getCount() == 1);
		assertEquals("记得复查", ((TextView) messages.getAdapter().getView(0, null, messages)
				.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("张明", ((TextView) chat.findViewById(R.id.ll_title)).getText().toString());
	}
}
