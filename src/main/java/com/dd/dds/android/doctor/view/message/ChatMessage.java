package com.dd.dds.android.doctor.view.message;

import android.content.Intent;

import com.dd.dds.android.doctor.entity.Message;

/**
 * Chat message actions: a chat screen implements ChatMessageCallback to act on what is done to a
 * message in its list.
 */
public class ChatMessage {

	public interface ChatMessageCallback {
		/** The message was tapped; the intent opens what it shows. */
		void onItemClick(Intent data);

		/** Plays the voice file fileName; the row's voice icon has the tag tag, id names the sender. */
		void playVoice(String fileName, String tag, String id);

		void onCopy(String msg);

		void onDelete(Message m);

		void onResend(Message m);

		void showGifDialog(Message m);
	}
}
