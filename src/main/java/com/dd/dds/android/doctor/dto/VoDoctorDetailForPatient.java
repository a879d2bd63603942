/*
 * Holds a doctor's profile for a patient's view: identity and workplace text, speciality, brief, a
 * QR code path, a count, a follow status and a list of VoDoctoronline entries. Every field is a
 * nullable value behind plain accessors. The list setter stores the caller's reference and the
 * getter returns it, so both sides share one list.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.util.List;

public class VoDoctorDetailForPatient implements Serializable {

	private static final long serialVersionUID = 2009951776492342013L;

	private String name;
	private String portrait;
	private String title;
	private String qualification;
	private String hospitalname;
	private String departmentname;
	private String speciality;
	private String brief;
	private String qrcodepath;
	/**
	 * Boxed Long: unboxing it while null throws NullPointerException.
	 */
	private Long extraregisterCount;
	/**
	 * Boxed Short; null until set.
	 */
	private Short attentionstatus;
	/**
	 * May be null or empty; each VoDoctoronline holds a work state and a period string.
	 */
	private List<VoDoctoronline> doctoronlines;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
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

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getQrcodepath() {
		return qrcodepath;
	}

	public void setQrcodepath(String qrcodepath) {
		this.qrcodepath = qrcodepath;
	}

	public Long getExtraregisterCount() {
		return extraregisterCount;
	}

	public void setExtraregisterCount(Long extraregisterCount) {
		this.extraregisterCount = extraregisterCount;
	}

	public Short getAttentionstatus() {
		return attentionstatus;
	}

	public void setAttentionstatus(Short attentionstatus) {
		this.attentionstatus = attentionstatus;
	}

	public List<VoDoctoronline> getDoctoronlines() {
		return doctoronlines;
	}

	/**
	 * Keeps the given list itself, so later changes to it show through getDoctoronlines.
	 */
	public void setDoctoronlines(List<VoDoctoronline> doctoronlines) {
		this.doctoronlines = doctoronlines;
	}
}
