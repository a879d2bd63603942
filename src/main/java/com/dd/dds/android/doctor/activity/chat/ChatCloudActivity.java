package com.dd.dds.android.doctor.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.dd.dds.android.doctor.activity.alipay.PayMoenyActiy;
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
 * The chat of one IM conversation between the signed-in patient ("p1_" plus the stored userid)
 * and a doctor (toUserId, "d3_" plus the doctor's user id). The callers join the conversation and
 * register it with ChatManager before passing its id as convid; a notification (MyCustomReceiver)
 * passes only convid, so then the screen joins it itself. It shows the conversation's messages,
 * sends text (emoticons are tags such as "[微笑]" from AppContext's mEmoticonsMap, picked in the
 * emoticon panel), records each sent text with the backend as the conversation's latest message,
 * and shows what the doctor sends while the screen is shown. It always returns result code 12,
 * on which the consultation list reloads.
 * Text is sent only while the consultation is in progress (the backend's chat status): once it
 * has ended the input bar gives way to a note and a button to consult again, which opens the
 * payment screen with what the callers passed (prices, remaining count, jumptype,
 * fromMyCustomReceiver). Not coming from the doctor station, that screen returns the order's
 * result (result code 12, "dtoresult"), after which the status is read again.
 */
@SuppressLint("HandlerLeak")
public class ChatCloudActivity extends BaseActivity implements View.OnClickListener {

	/** How many of the latest messages are shown. */
	static final int HISTORY_LIMIT = 100;

	private String selfId;
	private String convid;
	private String doctorName;
	private String toAvatar;
	private long doctorId;
	private int jumptype;
	private int fromMyCustomReceiver;
	private long goodsid;
	private int normalremain;
	private String commonPrice;

	private AVIMConversation conversation;
	private final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
	private MessageAdapter adapter;

	private ListView lv_chat_msg;
	private LinearLayout ll_chat_box;
	private LinearLayout ll_consult_end;
	private EmojiEditText et_message_edit;
	private EmojiView emojiview;

	/**
	 * Message 0: the backend's answer to recording the latest message; only errors show.
	 * Message 1: the chat status, "000000" with whether the consultation is in progress.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DtoResult dr = (DtoResult) msg.obj;
				if ("000000".equals(dr.getCode())) {
					showOrderStatus((Boolean) dr.getResult());
				}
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
		setContentView(R.layout.chat_cloud_layout);
		getPageName("ChatCloudActivity");
		SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		selfId = "p1_" + preferences.getLong("userid", 0);
		// The conversation id is also the room id the backend knows the chat by.
		convid = getIntent().getStringExtra("convid");
		doctorName = getIntent().getStringExtra("doctorName");
		toAvatar = getIntent().getStringExtra("toAvatar");
		// Only the doctor station and the payment screen pass doctorId; otherwise it is the number
		// after "d3_" in toUserId.
		doctorId = getIntent().getLongExtra("doctorId", -1);
		String toUserId = getIntent().getStringExtra("toUserId");
		if (doctorId == -1 && toUserId != null && toUserId.length() > 3) {
			doctorId = Long.parseLong(toUserId.substring(3));
		}
		// For consulting again: the doctor station passes goodsid and a number as commonPrice,
		// the payment screen commonid and a text; the lists pass jumptype 3, a notification
		// fromMyCustomReceiver 1 (the payment screen then looks the price up itself).
		jumptype = getIntent().getIntExtra("jumptype", -1);
		fromMyCustomReceiver = getIntent().getIntExtra("fromMyCustomReceiver", -1);
		goodsid = getIntent().getLongExtra("goodsid", getIntent().getLongExtra("commonid", -1));
		normalremain = getIntent().getIntExtra("normalremain", -1);
		Object price = getIntent().getExtras().get("commonPrice");
		commonPrice = price == null ? "" : price.toString();
		setHeaderTitle(doctorName == null ? "" : doctorName);
		hideRightBtn();
		// Opening the chat reads its messages and sending changes the latest one, so the caller's
		// list is reloaded on every return.
		setResult(12);

		initViews();
		openConversation();
		getChatStatus();
	}

	private void initViews() {
		ViewFinder finder = new ViewFinder(this);
		lv_chat_msg = finder.find(R.id.lv_chat_msg);
		ll_chat_box = finder.find(R.id.ll_chat_box);
		ll_consult_end = finder.find(R.id.ll_consult_end);
		et_message_edit = finder.find(R.id.et_message_edit);
		emojiview = finder.find(R.id.emojiview);
		emojiview.setEditText(et_message_edit);
		finder.find(R.id.ib_emoji).setOnClickListener(this);
		finder.find(R.id.btn_send).setOnClickListener(this);
		finder.find(R.id.btn_consult).setOnClickListener(this);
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

	/**
	 * Uses the conversation the caller registered; one not registered (a notification's) is
	 * joined first. A failed join shows the error and leaves the screen empty.
	 */
	private void openConversation() {
		final ChatManager chatManager = ChatManager.getInstance();
		AVIMConversation registered = chatManager.lookUpConversationById(convid);
		if (registered != null) {
			conversation = registered;
			loadMessages();
			return;
		}
		final AVIMConversation conv = AVIMClient.getInstance(selfId).getConversation(convid);
		conv.join(new AVIMConversationCallback() {
			@Override
			public void done(AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(ChatCloudActivity.this, e.getMessage());
				} else {
					chatManager.registerConversation(conv);
					conversation = conv;
					loadMessages();
				}
			}
		});
	}

	/** Replaces the list with the conversation's latest messages, oldest first. */
	private void loadMessages() {
		conversation.queryMessages(HISTORY_LIMIT, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> list, AVException e) {
				if (e != null) {
					UIHelper.ToastMessage(ChatCloudActivity.this, e.getMessage());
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
		case R.id.btn_consult:
			consultAgain();
			break;
		default:
			break;
		}
	}

	/** Sends the typed text; nothing happens while it is blank or the conversation is not open. */
	private void sendText() {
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
					UIHelper.ToastMessage(ChatCloudActivity.this, e.getMessage());
				} else {
					et_message_edit.setText("");
					addMessage(message);
					updateChatRecord(content);
				}
			}
		});
	}

	private void getChatStatus() {
		new Thread() {
			public void run() {
				AppContext ac = getAppContext();
				try {
					DtoResult dr = ac.getChatStatus(doctorId);
					Message msg = handler.obtainMessage(1);
					msg.obj = dr;
					msg.sendToTarget();
				} catch (AppException e) {
					sendErrorMsg(handler, e);
				}
			}
		}.start();
	}

	/** The input bar while the consultation is in progress, otherwise the note and consult again. */
	private void showOrderStatus(boolean inProgress) {
		ll_chat_box.setVisibility(inProgress ? View.VISIBLE : View.GONE);
		ll_consult_end.setVisibility(inProgress ? View.GONE : View.VISIBLE);
	}

	/** The payment screen for a new consultation with the doctor (request code 5). */
	private void consultAgain() {
		Intent intent = new Intent(this, PayMoenyActiy.class);
		intent.putExtra("servicename", "图文咨询");
		intent.putExtra("doctorId", doctorId);
		intent.putExtra("doctorName", doctorName);
		intent.putExtra("toAvatar", toAvatar);
		intent.putExtra("roomids", convid);
		intent.putExtra("goodsid", goodsid);
		intent.putExtra("commonPrice", commonPrice);
		intent.putExtra("normalremain", normalremain);
		intent.putExtra("jumptype", jumptype);
		intent.putExtra("fromMyCustomReceiver", fromMyCustomReceiver);
		startActivityForResult(intent, 5);
	}

	/**
	 * The order the payment screen made: a refusal shows why (the backend's text for "020041" in
	 * consultation already and "020044" balance too low), then the status is read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == 12 && data != null) {
			DtoResult dr = (DtoResult) data.getSerializableExtra("dtoresult");
			if ("020041".equals(dr.getCode()) || "020044".equals(dr.getCode())) {
				UIHelper.ToastMessage(this, dr.getResult().toString());
			} else if (!"010032".equals(dr.getCode())) {
				UIHelper.ToastMessage(this, "发起咨询失败");
			}
			getChatStatus();
		}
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
	 * as images. Also used by ChatActivity1.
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
