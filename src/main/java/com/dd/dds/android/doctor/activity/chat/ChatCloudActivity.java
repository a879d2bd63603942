package com.dd.dds.android.doctor.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.alipay.PayMoenyActiy;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;

/**
 * The chat of one IM conversation between the signed-in patient and a doctor (toUserId, "d3_"
 * plus the doctor's user id); ConversationActivity shows and sends the messages. The callers join
 * the conversation and register it with ChatManager before passing its id as convid; a
 * notification (MyCustomReceiver) passes only convid, so then the screen joins it itself. It
 * always returns result code 12, on which the consultation list reloads.
 * Text is sent only while the consultation is in progress (the backend's chat status): once it
 * has ended the input bar gives way to a note and a button to consult again, which opens the
 * payment screen with what the callers passed (prices, remaining count, jumptype,
 * fromMyCustomReceiver). Not coming from the doctor station, that screen returns the order's
 * result (result code 12, "dtoresult"), after which the status is read again.
 */
public class ChatCloudActivity extends ConversationActivity {

	private int jumptype;
	private int fromMyCustomReceiver;
	private long goodsid;
	private int normalremain;
	private String commonPrice;

	private LinearLayout ll_consult_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_cloud_layout);
		getPageName("ChatCloudActivity");
		initChat();
		// The conversation id is also the room id the backend knows the chat by.
		convid = getIntent().getStringExtra("convid");
		// Only the doctor station and the payment screen pass doctorId; otherwise it is the number
		// after "d3_" in toUserId.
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
		// Opening the chat reads its messages and sending changes the latest one, so the caller's
		// list is reloaded on every return.
		setResult(12);

		ll_consult_end = (LinearLayout) findViewById(R.id.ll_consult_end);
		findViewById(R.id.btn_consult).setOnClickListener(this);
		openConversation();
		getChatStatus();
	}

	/**
	 * Uses the conversation the caller registered; one not registered (a notification's) is
	 * joined first.
	 */
	private void openConversation() {
		AVIMConversation registered = ChatManager.getInstance().lookUpConversationById(convid);
		if (registered != null) {
			setConversation(registered);
		} else {
			join(convid);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_consult) {
			consultAgain();
		} else {
			super.onClick(v);
		}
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

	/** The chat status: "000000" with whether the consultation is in progress. */
	@Override
	void handleAnswer(DtoResult dr) {
		if ("000000".equals(dr.getCode())) {
			showOrderStatus((Boolean) dr.getResult());
		}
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
}
