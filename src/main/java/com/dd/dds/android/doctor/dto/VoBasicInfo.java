/*
 * Collects a doctor's basic profile for a form: organization details, sitting-time text and type,
 * hospital, department and doctor selections, contact details and address. Most strings start as
 * an empty string and the ids start at -1, so unfilled entries read as empty or -1 rather than
 * null. The exceptions are organization, orgdept and staff, which have no initializer and start as
 * null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoBasicInfo implements Serializable{

	private static final long serialVersionUID = 2536897418190228005L;

	/**
	 * No initializer, unlike the fields below, so this getter and the next two return null until
	 * their setters are called.
	 */
	private String organization;//学学校&学术团体-1&-1

	private String orgdept;//学院系或所属部门

	private String staff;//教职工人数-1

	private String jztime = "";//坐诊时间-0000000
	private String jztype = "";//坐诊类型-擅长疾病分类等
	/**
	 * Primitive long, so it cannot be null; it starts at -1 until setJztypeid is called.
	 */
	private long jztypeid = -1;//坐诊类型字典id

	/**
	 * Names start empty and are held apart from the matching ids below; setting one does not
	 * update the other.
	 */
	private String hospital = "";
	private String department = "";
	private String doctorname = "";
	/**
	 * The three ids are boxed Long values starting at -1L; their setters accept null, so a caller
	 * can replace -1 with null.
	 */
	private Long hospitalid = -1L;
	private Long departmentid = -1L;
	private Long doctorid = -1L;

	private String contacter = "";//0-联系人

	private String contactway = "";//1-联系电话

	private String currjob = "";//现任学术职务-2

	private String introducer = "";//3-推荐人

	private String curraddress = "";//4-现地址
	/**
	 * Primitive long like jztypeid, starting at -1.
	 */
	private long cityid = -1;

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

	public String getJztime() {
		return jztime;
	}

	public void setJztime(String jztime) {
		this.jztime = jztime;
	}

	public String getJztype() {
		return jztype;
	}

	public void setJztype(String jztype) {
		this.jztype = jztype;
	}

	public long getJztypeid() {
		return jztypeid;
	}

	public void setJztypeid(long jztypeid) {
		this.jztypeid = jztypeid;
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

	public long getCityid() {
		return cityid;
	}

	public void setCityid(long cityid) {
		this.cityid = cityid;
	}
}
