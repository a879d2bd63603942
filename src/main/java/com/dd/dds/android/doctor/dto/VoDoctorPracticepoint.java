/*
 * Groups one place of practice, given as hospital and department names, with its list of
 * VoVisittime entries.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.util.List;

public class VoDoctorPracticepoint implements Serializable {

	private static final long serialVersionUID = 3953534150356888952L;

	private String hospitalname;
	private String departmentname;
	/**
	 * Stored by reference as set, and null until setVisittime is called, so check before
	 * iterating.
	 */
	private List<VoVisittime> visittime;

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

	public List<VoVisittime> getVisittime() {
		return visittime;
	}

	public void setVisittime(List<VoVisittime> visittime) {
		this.visittime = visittime;
	}
}
