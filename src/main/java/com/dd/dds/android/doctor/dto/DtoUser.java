/*
 * A user account: id, display name, account name, password, mobile number, portrait and mainuser,
 * plus the status from DtoBase. Every field is a wrapper or a string, so missing values are null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoUser extends DtoBase implements Serializable {

	private static final long serialVersionUID = 6983885102923041804L;

	/**
	 * A Long, so unboxing an absent id throws NullPointerException.
	 */
	private Long userid;
	private String name;
	private String accountname;
	private String password;
	private String mobile;
	private String portrait;
	private Long mainuser;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Long getMainuser() {
		return mainuser;
	}

	public void setMainuser(Long mainuser) {
		this.mainuser = mainuser;
	}
}
