package com.dd.dds.android.doctor.entity;

import java.io.Serializable;

/**
 * A chat message as the chat screen builds it: who sends it to whom and when, what it holds and
 * how far its sending got.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -4348274277923211394L;

	public enum CONTENT_TYPE {
		TEXT, IMAGE, VOICE
	}

	public enum MESSAGE_TYPE {
		SEND, RECEIVE
	}

	public enum MESSAGE_STATE {
		SENDING, SUCCESS, FAILED
	}

	public String messageId;
	public String fromId;
	public String toId;
	public long time;
	/** The text, or for a picture or voice message the JSON text of its attachment. */
	public String content;
	public CONTENT_TYPE contentType;
	public MESSAGE_TYPE messageType;
	public MESSAGE_STATE messageState;
	public String messageStateString;

	public Message(String fromId, String toId, long time,
			CONTENT_TYPE contentType, MESSAGE_TYPE messageType) {
		this.fromId = fromId;
		this.toId = toId;
		this.time = time;
		this.contentType = contentType;
		this.messageType = messageType;
	}
}
