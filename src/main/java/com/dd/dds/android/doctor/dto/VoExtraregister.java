/*
 * Holds one request record: hospital, department and doctor details, card numbers, the request and
 * approval times, the visit time and period, a status with an optional message, and an attention
 * flag. Every field has a plain getter and setter, so values pass through unchanged, with nothing
 * checked when they are set.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class VoExtraregister implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -1523978239921156932L;

	private String reservedcard;
    private String hospitalName;
    private String departmentName;
	private Long departmentId;
    /**
     * A String, unlike the Long departmentId, so code that compares it with numeric ids has to
     * parse it first.
     */
    private String doctorId;
    private String doctorName;
    private String headUrl;
	private Long extraregisterId;
	private Timestamp applyDate;//申请时间
	/**
	 * Four separate Timestamp fields for approval; the setters do not relate or order them, and
	 * each may be null.
	 */
	private Timestamp approvedTime;
	private Timestamp endapprovedtime;
	private Timestamp approveDate;
	private String medicalCard;
	private String etiology;
    private String approvedMessage;//拒绝原因
    private Short status;//申请状态
	private Timestamp visitTime;//就诊时间
	/**
	 * Boxed Short; unboxing a null period throws NullPointerException.
	 */
	private Short period;
	/**
	 * Primitive short, so it reads as 0 until set and can never be null, unlike the boxed status
	 * above.
	 */
	private short attentionstatus;

	public String getReservedcard() {
		return reservedcard;
	}

	public void setReservedcard(String reservedcard) {
		this.reservedcard = reservedcard;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public Long getExtraregisterId() {
		return extraregisterId;
	}

	public void setExtraregisterId(Long extraregisterId) {
		this.extraregisterId = extraregisterId;
	}

	public Timestamp getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Timestamp applyDate) {
		this.applyDate = applyDate;
	}

	/**
	 * approveDate is a different field from approvedTime above, and each getter reads only its own
	 * field.
	 */
	public Timestamp getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Timestamp approveDate) {
		this.approveDate = approveDate;
	}

	public String getMedicalCard() {
		return medicalCard;
	}

	public void setMedicalCard(String medicalCard) {
		this.medicalCard = medicalCard;
	}

	public String getEtiology() {
		return etiology;
	}

	public void setEtiology(String etiology) {
		this.etiology = etiology;
	}

	public Timestamp getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Timestamp visitTime) {
		this.visitTime = visitTime;
	}

	public Short getPeriod() {
		return period;
	}

	public void setPeriod(Short period) {
		this.period = period;
	}

	public Timestamp getApprovedTime() {
		return approvedTime;
	}

	public void setApprovedTime(Timestamp approvedTime) {
		this.approvedTime = approvedTime;
	}

	public Timestamp getEndapprovedtime() {
		return endapprovedtime;
	}

	public void setEndapprovedtime(Timestamp endapprovedtime) {
		this.endapprovedtime = endapprovedtime;
	}

	public String getApprovedMessage() {
		return approvedMessage;
	}

	public void setApprovedMessage(String approvedMessage) {
		this.approvedMessage = approvedMessage;
	}

	/**
	 * Returns null when no status was set, so compare with equals or check for null before
	 * unboxing.
	 */
	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public short getAttentionstatus() {
		return attentionstatus;
	}

	public void setAttentionstatus(short attentionstatus) {
		this.attentionstatus = attentionstatus;
	}
}
