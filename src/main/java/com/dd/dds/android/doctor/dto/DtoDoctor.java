/*
 * Holds one doctor from a followed-doctor list: user id, name, role, title, qualification,
 * hospital, department and portrait. Every field is a wrapper type or a string, so a value the
 * reply leaves out stays null and must be checked before unboxing.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * A followed doctor. counts is the number of pages of the list it came in.
 */
public class DtoDoctor extends DtoBase implements Serializable {

	private static final long serialVersionUID = 2806351219169253942L;

	/**
	 * A Long, so a missing id is null rather than zero.
	 */
	private Long userid;
	private String name;
	private String rolename;
	private String title;
	private String qualification;
	private String hospitalname;
	private String departmentname;
	private String portrait;
	/**
	 * Sent with each entry rather than once for the list. As a Short it holds at most 32767, and
	 * unboxing a missing value throws NullPointerException.
	 */
	private Short counts;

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

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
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

	public Short getCounts() {
		return counts;
	}

	public void setCounts(Short counts) {
		this.counts = counts;
	}
}
