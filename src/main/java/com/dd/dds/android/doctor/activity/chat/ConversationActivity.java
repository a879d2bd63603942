package com.dd.dds.android.doctor.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.FaceTextUtils;
import com.dd.dds.android.doctor.utils.ImageLoadOptions;
import com.dd.dds.android.doctor.view.EmojiEditText;
import com.dd.dds.android.doctor.view.EmojiView;
import com.dd.dds.android.doctor.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * What ChatCloudActivity and ChatActivity1 share: the chat of one IM conversation between the
 * signed-in patient ("p1_" plus the stored userid) and a doctor (extras doctorId, doctorName,
 * toAvatar). It shows the conversation's messages and what the doctor sends while the screen is
 * shown, and sends text (emoticons are tags such as "[微笑]" from AppContext's mEmoticonsMap,
 * picked in the emoticon panel), recording each sent text with the backend as the conversation's
 * latest message. The screens differ in how they find the conversation and when they let the
 * patient send.
 */
@SuppressLint("HandlerLeak")
abstract class ConversationActivity extends BaseActivity implements View.OnClickListener {

	/** How many of the latest messages are shown. */
	static final int HISTORY_LIMIT = 100;

	String selfId;
	/** The conversation's id, which is also the room id the backend knows the chat by. */
	String convid;
	String doctorName;
	String toAvatar;
	long doctorId;

	private AVIMConversation conversation;
	private final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
	private MessageAdapter adapter;

	private ListView lv_chat_msg;
	LinearLayout ll_chat_box;
	private EmojiEditText et_message_edit;
	private EmojiView emojiview;

	/**
	 * Message 0: the backend's answer to recording the latest message; only errors show.
	 * Message 1: the answer to the screen's own call, for handleAnswer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				handleAnswer((DtoResult) msg.obj);
			}
			handleErrorMsg(msg);
		}
	};

	/** The answer the screen's own call sent as message 1. */
	abstract void handleAnswer(DtoResult dr);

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

	/**
	 * Reads the user and the doctor's extras, shows the doctor's name as the title and sets up the
	 * message list, the input bar and the emoticon panel of the layout already set.
	 */
	void initChat() {
		SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		selfId = "p1_" + preferences.getLong("userid", 0);
		doctorId = getIntent().getLongExtra("doctorId", -1);
		doctorName = getIntent().getStringExtra("doctorName");
		toAvatar = getIntent().getStringExtra("toAvatar");
		setHeaderTitle(doctorName == null ? "" : doctorName);
		hideRightBtn();

		ViewFinder finder = new ViewFinder(this);
		lv_chat_msg = finder.find(R.id.lv_chat_msg);
		ll_chat_box = finder.find(R.id.ll_chat_box);
		et_message_edit = finder.find(R.id.et_message_edit);
		emojiview = finder.find(R.id.emojiview);
		emojiview.setEditText(et_message_edit);
		finder.find(R.id.ib_emoji).setOnClickListener(this);
		finder.find(R.id.btn_send).setOnClickListener(this);
		adapter = new MessageAdapter(this, messages, selfId, doctorName, toAvatar);
		lv_chat_msg.setAdapter(adapter);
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

	/** Joins the room roomid, then opened. */
	void join(String roomid) {
		final AVIMConversation conv = AVIMClient.getInstance(selfId).getConversation(roomid);
		conv.join(new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
				opened(conv, e);
			}
		});
	}

	/**
	 * A conversation joined or found is registered with ChatManager and shown; on an error the
	 * message is shown and the screen stays empty.
	 */
	void opened(AVIMConversation conv, AVException e) {
		if (e != null) {
			UIHelper.ToastMessage(this, e.getMessage());
		} else {
			ChatManager.getInstance().registerConversation(conv);
			setConversation(conv);
		}
	}

	/** Shows conv's latest messages, oldest first. */
	void setConversation(AVIMConversation conv) {
		conversation = conv;
		convid = conv.getConversationId();
		conv.queryMessages(HISTORY_LIMIT, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> list, AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(ConversationActivity.this, e.getMessage());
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

	/** Whether the patient may send now; checked before anything else when send is clicked. */
	boolean maySend() {
		return true;
	}

	/**
	 * Sends the typed text when maySend; nothing happens while it is blank or the conversation is
	 * not open.
	 */
	private void sendText() {
		if (!maySend()) {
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
					UIHelper.ToastMessage(ConversationActivity.this, e.getMessage());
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
					handler.obtainMessage(0).sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** A message's text: a text message's text, otherwise its content; "" for none. */
	static String textOf(AVIMMessage message) {
		String text = message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText()
				: message.getContent();
		return text == null ? "" : text;
	}

	/**
	 * The message rows: the user's own messages (sent by selfId) on the right as "我", the
	 * doctor's on the left with the doctor's name and avatar; each with its time, emoticons shown
	 * as images.
	 */
	static class MessageAdapter extends BaseAdapter {

		private final Context context;
		private final List<AVIMMessage> messages;
		private final String selfId;
		private final String doctorName;
		private final String toAvatar;

		MessageAdapter(Context context, List<AVIMMessage> messages, String selfId,
				String doctorName, String toAvatar) {
			this.context = context;
			this.messages = messages;
			this.selfId = selfId;
			this.doctorName = doctorName;
			this.toAvatar = toAvatar;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isMine(messages.get(position)) ? 1 : 0;
		}

		private boolean isMine(AVIMMessage message) {
			return selfId.equals(message.getFrom());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AVIMMessage message = messages.get(position);
			boolean mine = isMine(message);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						mine ? R.layout.chatting_item_msg_text_right
								: R.layout.chatting_item_msg_text_left, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(DateUtil
					.formatTimeOfMessage(message.getTimestamp()));
			((TextView) convertView.findViewById(R.id.tv_username)).setText(mine ? "我"
					: (doctorName == null ? "" : doctorName));
			String text = EmotionHelper.replace(context, textOf(message)).toString();
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(FaceTextUtils
					.toSpannableString(context, text));
			if (!mine && !StringUtils.isEmpty(toAvatar)) {
				ImageLoader.getInstance().displayImage(
						AppContext.getInstance().getUploadfilepic() + toAvatar,
						(ImageView) convertView.findViewById(R.id.iv_userhead),
						ImageLoadOptions.getOptions());
			}
			return convertView;
		}
	}
}
