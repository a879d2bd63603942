package com.dd.dds.android.doctor.activity.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;

/**
 * The consultation chat with one doctor, opened from the doctor's station: from its history
 * button, or right after an order was made (chatorderstatus then true). It finds the IM
 * conversation with the doctor as the station does (the backend's room id, joined; without one,
 * the conversation of the patient and the doctor, made when missing); ConversationActivity shows
 * its messages and what the doctor sends while the screen is shown. It sends text only while the
 * consultation order is in progress (chatorderstatus); otherwise the input bar is hidden and a
 * note says the consultation has ended, with this week's remaining counts. The station refreshes
 * the chat status whenever this screen returns (request code 5), so no result is set.
 */
public class ChatActivity1 extends ConversationActivity {

	private boolean chatorderstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat1);
		getPageName("ChatActivity1");
		initChat();
		chatorderstatus = getIntent().getBooleanExtra("chatorderstatus", false);
		if (!chatorderstatus) {
			ll_chat_box.setVisibility(View.GONE);
			TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
			tv_hint.setText("本次咨询已结束。本周剩余普通咨询"
					+ getIntent().getIntExtra("normalremain", 0) + "次，VIP咨询"
					+ getIntent().getIntExtra("vipremain", 0) + "次，可在医生工作站再次发起咨询");
			tv_hint.setVisibility(View.VISIBLE);
		}

		retrieveRoomid();
	}

	private void retrieveRoomid() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dr = ac.retrieveRoomid(doctorId);
					Message msg = handler.obtainMessage(1);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * The backend's room id of this patient and doctor: joined; a refused or empty answer leads
	 * to the look-up by the doctor's client id.
	 */
	@Override
	void handleAnswer(DtoResult dr) {
		String roomid = "";
		if (dr != null && Integer.valueOf(dr.getCode()) < 20000 && dr.getResult() != null) {
			roomid = dr.getResult().toString();
		}
		if (StringUtils.isEmpty(roomid)) {
			ChatManager.getInstance().fetchConversationWithUserId("d3_" + doctorId,
					new AVIMConversationCreatedCallback() {
						@Override
						public void done(AVIMConversation conv, AVException e) {
							opened(conv, e);
						}
					});
		} else {
			join(roomid);
		}
	}

	/** Sending only while the consultation is in progress; otherwise a note says it has ended. */
	@Override
	boolean maySend() {
		if (!chatorderstatus) {
			UIHelper.ToastMessage(this, "本次咨询已结束");
		}
		return chatorderstatus;
	}
}
