/*
 * Carries a family member's profile and login fields as plain nullable values with accessors. A
 * string flag chooses between adding the member and updating it.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A family member bound to the account. gender: 1 male, 2 female. isAddOrUpdate: "1" new member, "2" existing one.
 */
public class VoPatientfamily implements Serializable {

	private static final long serialVersionUID = -3332801023218371614L;

	private Long userid;
	private String name;
	/**
	 * Boxed Short: null when unset, so check it before unboxing to compare with 1 or 2.
	 */
	private Short gender;
	private Timestamp birthday;
	private String relationname;
	private String oid;
	private String email;
	private String mobile;
	private String portrait;
	private String contact;
	/**
	 * Not transient, so it is written out with the other fields whenever the object is serialized.
	 */
	private String password;
	/**
	 * A String, so compare "1" or "2" with equals on the literal; null and any other value match
	 * neither.
	 */
	private String isAddOrUpdate;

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

	public String getRelationname() {
		return relationname;
	}

	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsAddOrUpdate() {
		return isAddOrUpdate;
	}

	public void setIsAddOrUpdate(String isAddOrUpdate) {
		this.isAddOrUpdate = isAddOrUpdate;
	}
}
