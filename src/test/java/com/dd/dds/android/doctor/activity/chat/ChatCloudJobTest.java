/*
 * Robolectric job tests for ChatCloudActivity, the cloud-messaging chat opened from the
 * consultation history. Each test logs in, orders a consultation with 503 and opens the chat from
 * history row 1. The first test sends an emoticon with text and gets the doctor's answer through
 * an AVIMClient on the same conversation. It then checks that the history shows the latest message
 * after returning. The second test checks that blank input is not sent. It also checks that after
 * endConsult the chat offers to consult again, through the payment screen, which restores the
 * input bar when it finishes.
 */
package com.dd.dds.android.doctor.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMServer;
import com.avos.avoscloud.im.v2.AVIMTextMessage;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.alipay.PayMoenyActiy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatCloudJobTest {

	private StubServer server;
	private long userId;

	@Before
	public void setUp() throws Exception {
		// Clears the chat server state so a conversation from an earlier test does not reappear.
		AVIMServer.reset();
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the app's start, with a consultation with 张明 (503) ordered: the consultation history. */
	private Activity consultHistory() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		// Without this order there would be no consultation with 503 to list or chat in.
		AppContext.getInstance().createOrder(1000L, 503L);
		home.findViewById(R.id.rl_consulthistory).performClick();
		return TestApp.next(home);
	}

	/** From the consultation history to the chat with 张明 (503). */
	private Activity openChat(Activity history) throws Exception {
		ListView list = history.findViewById(R.id.consult_list);
		// Waits for all three history rows before clicking row 1, which is taken to be 503.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(1, null, list).performClick();
		// The chat is started asynchronously after the click, so TestApp.next is called only once
		// an intent is queued.
		TestApp.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
		return TestApp.next(history);
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void chatsWithTheDoctorAndTheHistoryShowsTheLatestMessage() throws Exception {
		Activity history = consultHistory();
		Activity chat = openChat(history);
		ListView messages = chat.findViewById(R.id.lv_chat_msg);

		// An emoticon from the panel, then text; it is sent, shown as mine, and recorded with the backend.
		EditText edit = chat.findViewById(R.id.et_message_edit);
		chat.findViewById(R.id.ib_emoji).performClick();
		GridView emoticons = chat.findViewById(R.id.emotionbar_gv_display);
		// Clicks the first emoticon without a view. Whatever text it inserts is captured as tag,
		// so the test does not depend on its exact form.
		emoticons.performItemClick(null, 0, 0);
		String tag = edit.getText().toString();
		edit.getText().append("你好医生");
		chat.findViewById(R.id.btn_send).performClick();
		TestApp.waitFor(() -> messages.getAdapter().getCount() == 1
				&& server.chatContents(userId, 503).equals(java.util.Arrays.asList(tag + "你好医生")));
		// Own messages are labelled 我 rather than with the user's name.
		assertEquals("我", row(messages, 0, R.id.tv_username));
		TextView shown = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent);
		assertEquals(tag + "你好医生", shown.getText().toString());
		// Exactly one ImageSpan covers the tag's characters, so the emoticon is drawn as an image
		// while the text stays as typed.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, tag.length(), ImageSpan.class).length);

		// The doctor's side opens its client and answers in the same conversation.
		AVIMClient doctor = AVIMClient.getInstance("d3_503");
		doctor.open(null);
		AVIMTextMessage answer = new AVIMTextMessage();
		answer.setText("请描述症状");
		// The chat's intent carries convid, so the answer goes into the same conversation the
		// patient is in.
		doctor.getConversation(chat.getIntent().getStringExtra("convid")).sendMessage(answer, null);
		TestApp.waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals("张明", row(messages, 1, R.id.tv_username));
		assertEquals("请描述症状", row(messages, 1, R.id.tv_chatcontent));

		// Back in the history, which reloads on the chat's result.
		chat.finish();
		TestApp.back(chat, history);
		ListView list = history.findViewById(R.id.consult_list);
		// History row 1 now shows the last message sent.
		TestApp.waitFor(() -> row(list, 1, R.id.tv_content).equals(tag + "你好医生"));
	}

	@Test
	public void sendsOnlyNonBlankTextAndOnlyWhileTheConsultationGoesOn() throws Exception {
		Activity history = consultHistory();
		Activity chat = openChat(history);
		ListView messages = chat.findViewById(R.id.lv_chat_msg);
		// Waits for the adapter so a count of 0 means nothing was sent, rather than nothing loaded
		// yet.
		TestApp.waitFor(() -> messages.getAdapter() != null);
		((EditText) chat.findViewById(R.id.et_message_edit)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		// The condition always holds, so this wait only lets any pending work run once before the
		// assertions.
		TestApp.waitFor(() -> true);
		assertEquals(0, messages.getAdapter().getCount());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat_box).getVisibility());
		// Closing this chat lets openChat start a new one from the same history.
		chat.finish();

		// The doctor ends the consultation: the chat offers to consult again instead of the input bar.
		server.endConsult(userId, 503);
		Activity ended = openChat(history);
		TestApp.waitFor(() -> ended.findViewById(R.id.ll_consult_end).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ended.findViewById(R.id.ll_chat_box).getVisibility());

		// Consulting again goes to the payment screen, which (with a paid recharge) orders and returns the result.
		AppContext.getInstance().createRechargeItemAndAddRemaindsum("T1", "100", (short) 1);
		ended.findViewById(R.id.btn_consult).performClick();
		Intent pay = shadowOf(ended).peekNextStartedActivity();
		assertEquals(PayMoenyActiy.class.getName(), pay.getComponent().getClassName());
		assertEquals(3, pay.getIntExtra("jumptype", -1));
		assertEquals(503, pay.getLongExtra("doctorId", -1));
		// The payment screen receives the conversation id as roomids.
		assertEquals(ended.getIntent().getStringExtra("convid"), pay.getStringExtra("roomids"));
		Activity payment = TestApp.next(ended);
		Button payButton = payment.findViewById(R.id.btn_paymoney);
		// Paying only after both the price and the balance have loaded avoids clicking on a
		// half-filled screen.
		TestApp.waitFor(() -> ((TextView) payment.findViewById(R.id.tv_realprice)).getText().toString().equals("10.0")
				&& ((TextView) payment.findViewById(R.id.tv_accountmoney)).getText().length() > 0);
		payButton.performClick();
		// The payment screen finishes on success, and TestApp.back hands its result to the ended
		// chat.
		TestApp.waitFor(() -> payment.isFinishing());
		TestApp.back(payment, ended);
		TestApp.waitFor(() -> ended.findViewById(R.id.ll_chat_box).getVisibility() == View.VISIBLE);
		assertTrue(ended.findViewById(R.id.ll_consult_end).getVisibility() == View.GONE);
	}
}
