/*
 * Holds one patient-related entry as a serializable bean of ids, strings, Short values and a chat
 * timestamp. Every accessor only stores or returns its field, so nothing here is checked, derived
 * or copied.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * VO_Patientattention Entity
 */
public class VoPatientattention implements Serializable {

    // Fields    
	private static final long serialVersionUID = -6672757309176680560L;
	private Long patientattentionid;
    private Long userid;
    private String portrait;
    private Short gender;
    /**
     * The boxed Short fields gender, age, hrCount and infostatus are null until set, and unboxing
     * a null one throws NullPointerException. A Short also cannot hold values above 32767.
     */
    private Short age;
    private String comment;
    /**
     * The getter returns the same Timestamp object the setter received. Timestamp is mutable, so a
     * change made through either reference also shows up in this bean.
     */
    private Timestamp latestchatdate;
    private String name;
    private Short hrCount;
    private Short infostatus;
    private Long doctorattentionid;
    /**
     * index and sortLetters are independent Strings: setting one never updates the other, so code
     * that relies on both must set both.
     */
    private String index; 
    private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public Long getPatientattentionid() {
        return this.patientattentionid;
    }
    
    public void setPatientattentionid(Long patientattentionid) {
        this.patientattentionid = patientattentionid;
    }
    
    
    public Long getUserid() {
        return this.userid;
    }
    
    public void setUserid(Long userid) {
        this.userid = userid;
    }
    
    
    public String getPortrait() {
        return this.portrait;
    }
    
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
    
    
    public Short getGender() {
        return this.gender;
    }
    
    public void setGender(Short gender) {
        this.gender = gender;
    }
    
    
    public Short getAge() {
        return this.age;
    }
    
    public void setAge(Short age) {
        this.age = age;
    }
    
    
    public String getComment() {
        return this.comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    
    public Timestamp getLatestchatdate() {
        return this.latestchatdate;
    }
    
    public void setLatestchatdate(Timestamp latestchatdate) {
        this.latestchatdate = latestchatdate;
    }
    
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    
    public Short getHrCount() {
        return this.hrCount;
    }
    
    public void setHrCount(Short hrCount) {
        this.hrCount = hrCount;
    }
    
    
    public Short getInfostatus() {
        return this.infostatus;
    }
    
    public void setInfostatus(Short infostatus) {
        this.infostatus = infostatus;
    }
    
    
    public Long getDoctorattentionid() {
        return this.doctorattentionid;
    }
    
    public void setDoctorattentionid(Long doctorattentionid) {
        this.doctorattentionid = doctorattentionid;
    }
    

   
}
