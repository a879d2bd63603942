/*
 * Pairs a department id with its display name, both nullable and set through plain accessors.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoDepartment implements Serializable {

	private static final long serialVersionUID = 8941522276725922151L;

	/**
	 * Boxed Long, so an unset id reads null rather than zero.
	 */
	private Long departmentid;
	private String name;

	public Long getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(Long departmentid) {
		this.departmentid = departmentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
