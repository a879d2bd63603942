/*
 * Holds one doctor row for a list as nullable values: id, name, title, qualification, hospital and
 * department names, portrait and a follow status. All of them are set through plain accessors with
 * no checks.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * A doctor in search results. attentionstatus: -1 not applied, 0 applied, 1 followed.
 */
public class VoDoctor implements Serializable {

	private static final long serialVersionUID = -2572024171614735723L;

	/**
	 * Boxed Long; null until set.
	 */
	private Long userid;
	private String name;
	private String title;
	private String qualification;
	private String hospitalname;
	private String departmentname;
	/**
	 * Kept as the string received; no path or address form is enforced.
	 */
	private String portrait;
	/**
	 * Boxed Short, so guard against null before unboxing to compare with the coded values.
	 */
	private Short attentionstatus;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Short getAttentionstatus() {
		return attentionstatus;
	}

	public void setAttentionstatus(Short attentionstatus) {
		this.attentionstatus = attentionstatus;
	}
}
