/*
 * Holds one chat message for display, with text, sender name and date, avatars, order time, voice
 * length, send status and a comparison timestamp. It is a Serializable bean whose fields are read
 * and written through getters and setters; the five-argument constructor fills name, date, text,
 * image and the incoming flag and leaves the rest at defaults. The int constants name send states
 * and content kinds, but nothing here checks that status or MessageType hold one of them.
 */
package com.dd.dds.android.doctor.activity.chat;

import java.io.Serializable;
import java.sql.Timestamp;

public class ChatMsgEntity implements Serializable {
	/**
	 * Send states for the value kept by setStatus; plain ints, not checked on assignment.
	 */
	public static final int STATUS_SEND_START = 0;
	public static final int STATUS_SEND_SUCCESS = 1;
	public static final int STATUS_SEND_FAIL = 2;
	public static final int STATUS_SEND_RECEIVERED = 3;
	
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VOICE = 2;
	
	/**
	 * Kept fixed so serialized copies stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String date;
	private String message;
	/**
	 * Defaults to true, so a message counts as incoming unless setMsgType(false) is called; read
	 * and written through getMsgType and setMsgType.
	 */
	private boolean isComMeg = true;
	/**
	 * Also true by default; only setRemote changes it.
	 */
	private boolean isRemote = true;
	private boolean orderstatus;
	/**
	 * 用户id
	 */
	private String userid;
	private int img;
	private int MessageType;
	private int voiceTime;
	private Long assistantid;
	private String userAvatar;//用户头像
	private String toAvatar;//接诊师头像
	private String ordertime;//订单时间
	private int status;
	/**
	 * Timestamp is Serializable, so it travels with the entity.
	 */
	private Timestamp compareData;//传递时间
	
	/**
	 * Public as well as behind getIsShowTime and setIsShowTime, so both paths read and write the
	 * same field.
	 */
	public String isShowTime;
	
	public ChatMsgEntity() {
		
	}
	
	
	public boolean isOrderstatus() {
		return orderstatus;
	}


	public void setOrderstatus(boolean orderstatus) {
		this.orderstatus = orderstatus;
	}


	public Long getAssistantid() {
		return assistantid;
	}


	public void setAssistantid(Long assistantid) {
		this.assistantid = assistantid;
	}


	public int getVoiceTime() {
		return voiceTime;
	}


	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getUserAvatar() {
		return userAvatar;
	}


	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}


	public String getToAvatar() {
		return toAvatar;
	}


	public void setToAvatar(String toAvatar) {
		this.toAvatar = toAvatar;
	}


	public String getOrdertime() {
		return ordertime;
	}


	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}


	public Timestamp getCompareData() {
		return compareData;
	}


	public void setCompareData(Timestamp compareData) {
		this.compareData = compareData;
	}


	public String getIsShowTime() {
		return isShowTime;
	}


	public void setIsShowTime(String isShowTime) {
		this.isShowTime = isShowTime;
	}


	public String getUserid() {
		return userid;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	/**
	 * Despite the name, returns the incoming flag, not the int content kind held by
	 * getMessageType.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}


	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}


	public boolean isRemote() {
		return isRemote;
	}


	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}


	public int getImg() {
		return img;
	}


	public void setImg(int img) {
		this.img = img;
	}


	public int getMessageType() {
		return MessageType;
	}


	public void setMessageType(int messageType) {
		MessageType = messageType;
	}


	/**
	 * Fields it does not set keep their defaults, such as status 0 and isRemote true.
	 */
	public ChatMsgEntity(String name, String date, String text, int img, boolean isComMsg) {
		super();
		this.name = name;
		this.date = date;
		this.message = text;
		this.img = img;
		isComMeg = isComMsg;
	}

	

}
