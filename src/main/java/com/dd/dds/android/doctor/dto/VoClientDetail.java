/*
 * Carries one account's profile fields as nullable values behind plain accessors. Setters store
 * mobile, email and the code strings without any format check.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The signed-in user's own details. gender: 1 male, 0 unknown, other values female.
 */
public class VoClientDetail implements Serializable {

	/**
	 * Fixed so serialized forms stay readable while the fields stay compatible; changing it makes
	 * earlier streams fail to deserialize.
	 */
	private static final long serialVersionUID = -6120373630236679771L;

	private String name;
	private String accountname;
	private String portrait;
	/**
	 * Kept as a String, so leading zeros and a leading plus sign survive unchanged.
	 */
	private String mobile;
	private String email;
	private String oid;
	private String dpcode;
	/**
	 * Boxed Short: null is possible apart from the coded values, so check it before unboxing.
	 */
	private Short gender;
	/**
	 * The time-of-day part is stored as given and is not trimmed to a date.
	 */
	private Timestamp birthday;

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

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getDpcode() {
		return dpcode;
	}

	public void setDpcode(String dpcode) {
		this.dpcode = dpcode;
	}

	public Short getGender() {
		return gender;
	}

	public void setGender(Short gender) {
		this.gender = gender;
	}

	public Timestamp getBirthday() {
		return birthday;
	}

	public void setBirthday(Timestamp birthday) {
		this.birthday = birthday;
	}
}
