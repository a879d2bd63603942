/*
 * Holds one chat message: its sender and receiver, an optional DtoAccount, a numeric type, the
 * text content, a time and a length. Every field is a boxed or object type, so each getter returns
 * null until its setter is called.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class DtoChat extends DtoBase implements Serializable {
	private Long chatid;
	private DtoUser sender; //发送用户
	private DtoUser receiver;//接受用户
	/**
	 * Typed DtoAccount rather than DtoUser like sender and receiver, so it carries its own nested
	 * user and text fields.
	 */
	private DtoAccount assistant;
	/**
	 * Short, so reading it into a primitive short throws NullPointerException when it is unset.
	 */
	private Short type;
	private String content;
	private Timestamp chatdate; // 会话时间（发送时间）
	private Double duration; // 语音时长
	public Long getChatid() {
		return chatid;
	}
	public void setChatid(Long chatid) {
		this.chatid = chatid;
	}
	public DtoUser getSender() {
		return sender;
	}
	public void setSender(DtoUser sender) {
		this.sender = sender;
	}
	public DtoUser getReceiver() {
		return receiver;
	}
	public void setReceiver(DtoUser receiver) {
		this.receiver = receiver;
	}
	public DtoAccount getAssistant() {
		return assistant;
	}
	public void setAssistant(DtoAccount assistant) {
		this.assistant = assistant;
	}
	public Short getType() {
		return type;
	}
	public void setType(Short type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public Timestamp getChatdate() {
		return chatdate;
	}
	public void setChatdate(Timestamp chatdate) {
		this.chatdate = chatdate;
	}
	public Double getDuration() {
		return duration;
	}
	public void setDuration(Double duration) {
		this.duration = duration;
	}
}
