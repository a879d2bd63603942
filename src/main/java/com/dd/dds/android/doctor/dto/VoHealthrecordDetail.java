/*
 * Carries one health record: the visit date, a name, type codes, description and diagnosis, and
 * hospital, department and doctor both as text and as ids. It also holds contact and job details,
 * an address, an area id and the attached photos as VoHRPhoto entries. Almost every field is a
 * nullable wrapper or string. Only areaid is a primitive long, so it reads 0 until set and is
 * never null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * One health record with its photos. dictionaryid is the visit type (VoDictionary id), areaid the city.
 */
public class VoHealthrecordDetail implements Serializable {

	private static final long serialVersionUID = 8606986518227412831L;

	/**
	 * Boxed Long; null until set.
	 */
	private Long hrid;
	private Timestamp medicaldate;
	private String medicalname;
	/**
	 * A Short code whose values are not defined in this class; null when unset.
	 */
	private Short medicaltype;
	private Long dictionaryid;
	private String diseasedescription;
	private String diagnosis;
	/**
	 * Hospital, department and doctor each appear twice, as display text here and as ids below.
	 * The setters do not keep each pair in step, so a caller that changes one side must also set
	 * the other.
	 */
	private String hospital;
	private String department;
	private String doctorname;
	/**
	 * Boxed ids, each null independently of its matching text field.
	 */
	private Long hospitalid;
	private Long departmentid;
	private Long doctorid;
	private String organization;
	private String orgdept;
	private String staff;
	private String contacter;
	private String contactway;
	private String currjob;
	private String introducer;
	private String curraddress;
	/**
	 * Primitive long: an unset area reads 0 instead of null.
	 */
	private long areaid;
	/**
	 * Stored by reference and null until set, so check it before iterating.
	 */
	private List<VoHRPhoto> hrphotos;

	public Long getHrid() {
		return hrid;
	}

	public void setHrid(Long hrid) {
		this.hrid = hrid;
	}

	public Timestamp getMedicaldate() {
		return medicaldate;
	}

	public void setMedicaldate(Timestamp medicaldate) {
		this.medicaldate = medicaldate;
	}

	public String getMedicalname() {
		return medicalname;
	}

	public void setMedicalname(String medicalname) {
		this.medicalname = medicalname;
	}

	public Short getMedicaltype() {
		return medicaltype;
	}

	public void setMedicaltype(Short medicaltype) {
		this.medicaltype = medicaltype;
	}

	public Long getDictionaryid() {
		return dictionaryid;
	}

	public void setDictionaryid(Long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	public String getDiseasedescription() {
		return diseasedescription;
	}

	public void setDiseasedescription(String diseasedescription) {
		this.diseasedescription = diseasedescription;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public Long getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(Long hospitalid) {
		this.hospitalid = hospitalid;
	}

	public Long getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(Long departmentid) {
		this.departmentid = departmentid;
	}

	public Long getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(Long doctorid) {
		this.doctorid = doctorid;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getOrgdept() {
		return orgdept;
	}

	public void setOrgdept(String orgdept) {
		this.orgdept = orgdept;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public String getContactway() {
		return contactway;
	}

	public void setContactway(String contactway) {
		this.contactway = contactway;
	}

	public String getCurrjob() {
		return currjob;
	}

	public void setCurrjob(String currjob) {
		this.currjob = currjob;
	}

	public String getIntroducer() {
		return introducer;
	}

	public void setIntroducer(String introducer) {
		this.introducer = introducer;
	}

	public String getCurraddress() {
		return curraddress;
	}

	public void setCurraddress(String curraddress) {
		this.curraddress = curraddress;
	}

	public long getAreaid() {
		return areaid;
	}

	/**
	 * Takes a primitive, so passing a null Long unboxes and throws NullPointerException.
	 */
	public void setAreaid(long areaid) {
		this.areaid = areaid;
	}

	public List<VoHRPhoto> getHrphotos() {
		return hrphotos;
	}

	public void setHrphotos(List<VoHRPhoto> hrphotos) {
		this.hrphotos = hrphotos;
	}
}
