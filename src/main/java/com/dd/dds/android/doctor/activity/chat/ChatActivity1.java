package com.dd.dds.android.doctor.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTextMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.view.EmojiEditText;
import com.dd.dds.android.doctor.view.EmojiView;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The consultation chat with one doctor, opened from the doctor's station: from its history
 * button, or right after an order was made (chatorderstatus then true). It finds the IM
 * conversation with the doctor as the station does (the backend's room id, joined; without one,
 * the conversation of the patient and the doctor, made when missing), shows its messages and
 * what the doctor sends while the screen is shown, and sends text only while the consultation
 * order is in progress (chatorderstatus); otherwise the input bar is hidden and a note says the
 * consultation has ended, with this week's remaining counts. The station refreshes the chat
 * status whenever this screen returns (request code 5), so no result is set.
 */
@SuppressLint("HandlerLeak")
public class ChatActivity1 extends BaseActivity implements View.OnClickListener {

	private String selfId;
	private long doctorId;
	private boolean chatorderstatus;
	private String convid;

	private AVIMConversation conversation;
	private final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
	private ChatCloudActivity.MessageAdapter adapter;

	private ListView lv_chat_msg;
	private EmojiEditText et_message_edit;
	private EmojiView emojiview;

	/**
	 * Message 0: the backend's room id of this patient and doctor (a refused or empty answer
	 * leads to the look-up by the doctor's client id). Message 1: the answer to recording the
	 * latest message. Errors of either call only show.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DtoResult dr = (DtoResult) msg.obj;
				String roomid = "";
				if (dr != null && Integer.valueOf(dr.getCode()) < 20000 && dr.getResult() != null) {
					roomid = dr.getResult().toString();
				}
				openConversation(roomid);
				break;
			default:
				break;
			}
			handleErrorMsg(msg);
		}
	};

	/**
	 * Registered while the screen is shown. With several clients in one process a handler hears
	 * every receiving client, so only this user's copy in this conversation is shown.
	 */
	private final AVIMMessageHandler messageHandler = new AVIMMessageHandler() {
		@Override
		public void onMessage(AVIMMessage message, AVIMConversation conv, AVIMClient client) {
			if (selfId.equals(client.getClientId()) && conv.getConversationId().equals(convid)) {
				addMessage(message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat1);
		getPageName("ChatActivity1");
		SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		selfId = "p1_" + preferences.getLong("userid", 0);
		doctorId = getIntent().getLongExtra("doctorId", -1);
		String doctorName = getIntent().getStringExtra("doctorName");
		String toAvatar = getIntent().getStringExtra("toAvatar");
		chatorderstatus = getIntent().getBooleanExtra("chatorderstatus", false);
		setHeaderTitle(doctorName == null ? "" : doctorName);
		hideRightBtn();

		ViewFinder finder = new ViewFinder(this);
		lv_chat_msg = finder.find(R.id.lv_chat_msg);
		et_message_edit = finder.find(R.id.et_message_edit);
		emojiview = finder.find(R.id.emojiview);
		emojiview.setEditText(et_message_edit);
		finder.find(R.id.ib_emoji).setOnClickListener(this);
		finder.find(R.id.btn_send).setOnClickListener(this);
		adapter = new ChatCloudActivity.MessageAdapter(this, messages, selfId, doctorName,
				toAvatar);
		lv_chat_msg.setAdapter(adapter);

		if (!chatorderstatus) {
			LinearLayout ll_chat_box = finder.find(R.id.ll_chat_box);
			ll_chat_box.setVisibility(View.GONE);
			TextView tv_hint = finder.find(R.id.tv_hint);
			tv_hint.setText("本次咨询已结束。本周剩余普通咨询"
					+ getIntent().getIntExtra("normalremain", 0) + "次，VIP咨询"
					+ getIntent().getIntExtra("vipremain", 0) + "次，可在医生工作站再次发起咨询");
			tv_hint.setVisibility(View.VISIBLE);
		}

		retrieveRoomid();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVIMMessageManager.registerMessageHandler(AVIMMessage.class, messageHandler);
	}

	@Override
	protected void onPause() {
		AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class, messageHandler);
		super.onPause();
	}

	private void retrieveRoomid() {
		showDialog();
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dr = ac.retrieveRoomid(doctorId);
					Message msg = handler.obtainMessage(0);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/**
	 * Without a room id the conversation is looked up by the doctor's client id; otherwise the
	 * room is joined. Either way it is registered with ChatManager and its messages shown; on an
	 * error the message is shown and the screen stays empty.
	 */
	private void openConversation(String roomid) {
		final ChatManager chatManager = ChatManager.getInstance();
		if (StringUtils.isEmpty(roomid)) {
			chatManager.fetchConversationWithUserId("d3_" + doctorId,
					new AVIMConversationCreatedCallback() {
						@Override
						public void done(AVIMConversation conv, AVException e) {
							if (e != null) {
								UIHelper.ToastMessage(ChatActivity1.this, e.getMessage());
							} else {
								chatManager.registerConversation(conv);
								setConversation(conv);
							}
						}
					});
		} else {
			final AVIMConversation conv = AVIMClient.getInstance(selfId).getConversation(roomid);
			conv.join(new AVIMConversationCallback() {
				@Override
				public void done(AVException e) {
					if (e != null) {
						UIHelper.ToastMessage(ChatActivity1.this, e.getMessage());
					} else {
						chatManager.registerConversation(conv);
						setConversation(conv);
					}
				}
			});
		}
	}

	/** Shows conv's latest messages, oldest first. */
	private void setConversation(AVIMConversation conv) {
		conversation = conv;
		convid = conv.getConversationId();
		conv.queryMessages(ChatCloudActivity.HISTORY_LIMIT, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> list, AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(ChatActivity1.this, e.getMessage());
					return;
				}
				messages.clear();
				messages.addAll(list);
				adapter.notifyDataSetChanged();
				lv_chat_msg.setSelection(messages.size() - 1);
			}
		});
	}

	private void addMessage(AVIMMessage message) {
		messages.add(message);
		adapter.notifyDataSetChanged();
		lv_chat_msg.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_emoji:
			emojiview.setVisibility(emojiview.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.btn_send:
			sendText();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the typed text, only while the consultation is in progress; nothing happens while the
	 * text is blank or the conversation is not open.
	 */
	private void sendText() {
		if (!chatorderstatus) {
			UIHelper.ToastMessage(this, "本次咨询已结束");
			return;
		}
		final String content = et_message_edit.getText().toString();
		if (content.trim().length() == 0 || conversation == null) {
			return;
		}
		final AVIMTextMessage message = new AVIMTextMessage();
		message.setText(content);
		conversation.sendMessage(message, new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(ChatActivity1.this, e.getMessage());
				} else {
					et_message_edit.setText("");
					addMessage(message);
					updateChatRecord(content);
				}
			}
		});
	}

	/**
	 * Records content with the backend as the latest message of this room with the doctor
	 * (sendtype "1": sent by the patient; type "0": text).
	 */
	private void updateChatRecord(final String content) {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					ac.updateChatRecord(doctorId, convid, content, "1", "0");
					handler.obtainMessage(1).sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}
}
