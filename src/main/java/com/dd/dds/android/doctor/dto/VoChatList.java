/*
 * Holds one chat entry as four nullable values: who sent it, the text, a type code and when it was
 * sent. The setters store what they are given without checks.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class VoChatList implements Serializable {

	private static final long serialVersionUID = -3694891758723939577L;

	private Long senderid;
	private String content;
	/**
	 * Boxed Short, so an unset type is null; unbox only after a null check.
	 */
	private Short type;
	/**
	 * java.sql.Timestamp keeps nanoseconds, so two entries may compare unequal even when they
	 * print the same time.
	 */
	private Timestamp chatdate;

	public Long getSenderid() {
		return senderid;
	}

	public void setSenderid(Long senderid) {
		this.senderid = senderid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Short getType() {
		return type;
	}

	public void setType(Short type) {
		this.type = type;
	}

	public Timestamp getChatdate() {
		return chatdate;
	}

	public void setChatdate(Timestamp chatdate) {
		this.chatdate = chatdate;
	}
}
