/*
 * Robolectric job tests for the doctor-side ChatActivity, opened straight from an intent carrying
 * patientId and patientName. The tests send text and a camera photo, then check the server's
 * record of the chat. The service the screen starts is captured as an intent, then built and
 * started by hand so the patient's messages are polled in. A received picture and a received voice
 * file are sent through the server before the screen opens. The test then checks that the picture
 * renders as an image and that tapping the voice starts playback.
 */
package com.dd.dds.android.doctor.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.service.DeviceMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;

import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityJobTest {

	private StubServer server;
	/**
	 * Held in a field so tearDown can destroy the service once a test has started it.
	 */
	private ServiceController<GetMsgService> poller;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		// DeviceMediaStore.install runs before any screen opens, so the camera flow has it in
		// place.
		DeviceMediaStore.install();
	}

	@After
	public void tearDown() {
		// The poller is null when a test never built the service.
		if (poller != null) {
			poller.destroy();
		}
		server.stop();
	}

	/**
	 * Builds a fresh view for the row and reads its text content.
	 */
	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent))
				.getText().toString();
	}

	@Test
	public void sendsTextAndPicturesAndShowsWhatThePatientSends() throws Exception {
		long me = server.addUser("13800000001", "secret1", "王医生");
		long patient = server.addUser("13800000002", "secret2", "李四");
		Activity home = TestApp.login("13800000001", "secret1");
		Intent intent = new Intent(home, ChatActivity.class).putExtra("patientId", patient).putExtra("patientName",
				"李四");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView messages = chat.findViewById(R.id.lv_chat_msg);

		// The send button takes the place of the more button once there is text.
		View send = chat.findViewById(R.id.btn_send);
		// With an empty input, only the more button is offered.
		assertEquals(View.GONE, send.getVisibility());
		((EditText) chat.findViewById(R.id.et_message_edit)).setText("今天感觉怎么样");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.ib_more).getVisibility());
		send.performClick();
		// Waits on the server's record rather than the list, since the upload is what the
		// assertion below checks.
		TestApp.waitFor(() -> server.chatContents(me, patient).size() == 1);
		assertEquals("今天感觉怎么样", server.chatContents(me, patient).get(0));

		// A photo from the camera goes up as a file.
		chat.findViewById(R.id.ib_more).performClick();
		chat.findViewById(R.id.ll_camera).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera does not run under Robolectric, so the test writes the JPEG to the screen's
		// static picfile before delivering RESULT_OK.
		try (FileOutputStream out = new FileOutputStream(ChatActivity.picfile)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		TestApp.waitFor(() -> server.chatContents(me, patient).size() == 2);
		// A photo is recorded as a path under /upload/, not as text.
		assertTrue(server.chatContents(me, patient).get(1).startsWith("/upload/"));
		// The adapter holds two rows beyond the messages, and message k sits at position k: here
		// the picture, message 2, is at position 2.
		assertEquals(2, messages.getAdapter().getCount() - 2);
		View picture = messages.getAdapter().getView(2, null, messages);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.iv_chatcontent).getVisibility());
		assertEquals(View.GONE, picture.findViewById(R.id.tv_chatcontent).getVisibility());

		// The patient answers; the polling service started by the screen brings it in.
		server.sendChat(patient, me, "好多了，谢谢");
		// Robolectric records the service start without running it. The test builds GetMsgService
		// from that intent and starts it with flags 0 and startId 1.
		poller = Robolectric.buildService(GetMsgService.class, shadowOf(chat).getNextStartedService());
		poller.create().startCommand(0, 1);
		// Two sent messages plus the patient's reply make three. Only membership is checked,
		// because the reply's position is not fixed here.
		TestApp.waitFor(() -> messages.getAdapter().getCount() - 2 == 3);
		List<String> shown = new java.util.ArrayList<>();
		for (int i = 1; i <= 3; i++)
			shown.add(text(messages, i));
		assertTrue(shown.contains("好多了，谢谢"));

		// A later message comes in too, below the first, in the order they were sent.
		server.sendChat(patient, me, "明天见");
		// The later message arrives through the same running poller, without a second start.
		TestApp.waitFor(() -> messages.getAdapter().getCount() - 2 == 4);
		assertEquals("好多了，谢谢", text(messages, 3));
		assertEquals("明天见", text(messages, 4));
	}

	@Test
	public void aReceivedPictureShowsAsAnImageAndAReceivedVoicePlaysWhenTapped() throws Exception {
		long me = server.addUser("13800000001", "secret1", "王医生");
		long patient = server.addUser("13800000002", "secret2", "李四");
		Activity home = TestApp.login("13800000001", "secret1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picture goes first, so the voice is the second entry in the chat record read below.
		server.sendChatFile(patient, me, jpeg.toByteArray(), "photo.jpg", (short) 1);
		server.sendChatFile(patient, me, new byte[] { 1, 2, 3 }, "voice.amr", (short) 2);
		// The voice URL is the upload prefix plus the stored path. The same string is the view tag
		// and the MediaPlayer data source.
		String voiceUrl = AppContext.getInstance().getUploadfilepic() + server.chatContents(me, patient).get(1);
		// The shadow MediaPlayer only handles a data source registered with it. This one gets a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));

		Intent intent = new Intent(home, ChatActivity.class).putExtra("patientId", patient).putExtra("patientName",
				"李四");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView messages = chat.findViewById(R.id.lv_chat_msg);
		poller = Robolectric.buildService(GetMsgService.class, shadowOf(chat).getNextStartedService());
		poller.create().startCommand(0, 1);
		TestApp.waitFor(() -> messages.getAdapter().getCount() - 2 == 2);
		// findViewWithTag only sees laid-out children, so the voice row is scrolled into view
		// first.
		messages.setSelection(2); // the voice message, sent after the picture
		TestApp.waitFor(() -> messages.findViewWithTag(voiceUrl) != null);
		ImageView voice = messages.findViewWithTag(voiceUrl);
		assertEquals(View.GONE, ((View) voice.getParent()).findViewById(R.id.tv_chatcontent).getVisibility());
		voice.performClick();
		assertTrue(voice.getDrawable() instanceof AnimationDrawable); // the screen plays it and animates the icon
		// Scrolls back to the picture row so it is laid out for the check below.
		messages.setSelection(1);

		// The picture is loaded asynchronously. A visible image whose drawable is 40 wide matches
		// the 40×30 bitmap sent.
		TestApp.waitFor(() -> {
			for (int i = 0; i < messages.getChildCount(); i++) {
				ImageView picture = messages.getChildAt(i).findViewById(R.id.iv_chatcontent);
				if (picture != null && picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null
						&& picture.getDrawable().getIntrinsicWidth() == 40)
					return true;
			}
			return false;
		});
	}
}
