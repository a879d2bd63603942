/*
 * One conversation row: the other party's id, nickname, portrait and department, the latest
 * message text and time, the room id, the unread count and whether an order is open. Unlike the
 * Dto classes it does not extend DtoBase, so it has no record status. All fields are wrappers or
 * objects, so they are null when the reply omits them.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A conversation with a doctor: the doctor, the last message, the unread count and whether an order is open.
 */
public class VoChat implements Serializable {

	private static final long serialVersionUID = -2765670983550582840L;

	private Long userid;
	private String nickname;
	private String portrait;
	private String departmentname;
	private String content;
	/**
	 * Kept as a String, unlike the numeric user id.
	 */
	private String roomid;
	/**
	 * An Integer, so check it for null before using it as a number.
	 */
	private Integer count;
	private Timestamp latestchatdate;
	/**
	 * A Boolean wrapper, so null, false and true are three distinct states.
	 */
	private Boolean orderstatus;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Timestamp getLatestchatdate() {
		return latestchatdate;
	}

	public void setLatestchatdate(Timestamp latestchatdate) {
		this.latestchatdate = latestchatdate;
	}

	public Boolean getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(Boolean orderstatus) {
		this.orderstatus = orderstatus;
	}
}
