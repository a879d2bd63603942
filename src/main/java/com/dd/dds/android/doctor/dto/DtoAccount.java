/*
 * Carries an account record that links a user id and its DtoUser with two text settings; it adds
 * these fields to DtoBase and is Java-serializable.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoAccount extends DtoBase implements Serializable {
	/**
	 * The id and the nested user are stored separately, and the setters do not keep them in step.
	 */
	private Long userid;
	private DtoUser user;
	private String hotline;//咨询热线
	private String position;//帮助

	
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public DtoUser getUser() {
		return user;
	}
	public void setUser(DtoUser user) {
		this.user = user;
	}
	public String getHotline() {
		return hotline;
	}
	public void setHotline(String hotline) {
		this.hotline = hotline;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
}
