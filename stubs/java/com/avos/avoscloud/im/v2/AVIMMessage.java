// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: a
// message. The sender, conversation, time and id are set when it is sent.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

	private String content;
	private String from;
	private String conversationId;
	private long timestamp;
	private String messageId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The sender's client id. */
	public String getFrom() {
		return from;
	}

	public String getConversationId() {
		return conversationId;
	}

	/** When it was sent, in milliseconds since the epoch. */
	public long getTimestamp() {
		return timestamp;
	}

	public String getMessageId() {
		return messageId;
	}

	void stamp(String from, String conversationId, long timestamp, String messageId) {
		this.from = from;
		this.conversationId = conversationId;
		this.timestamp = timestamp;
		this.messageId = messageId;
	}
}
