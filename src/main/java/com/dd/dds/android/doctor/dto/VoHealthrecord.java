package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * VO_HealthRecord Entity
 */
public class VoHealthrecord implements Serializable {

    // Fields    
	private static final long serialVersionUID = -6672757309176680560L;
	/**
	 * Every field starts null, and the setters store values with no checks. Callers must handle
	 * null ids, names, dates and lists.
	 */
	private Long hrid;
	private Long userid;
	private Timestamp medicaldate;  
	private String hospital;
	private String department;
	private String doctorname;
    private Long dictionaryid;
    private String diseasedescription;
    private String medicalname;
    private String contacter;
    private String contactway;
    private String introducer;
    private String curraddress;
    private String currjob;
    private String diagnosis;
    /**
     * The id fields and the name strings (hospital, department, doctorname) are set independently.
     * Changing one never updates the other, so keeping them consistent is up to the caller.
     */
    private Long hospitalid;
    private Long departmentid;
    private Long doctorid;
    private Short medicaltype;
    /**
     * imageurls and hrphotos are separate lists, and nothing here derives one from the other.
     */
    private List<String> imageurls;
    private List<VoHRPhoto> hrphotos;

	/**
	 * @return the departmentid
	 */
	public Long getDepartmentid() {
		return departmentid;
	}

	/**
	 * @param departmentid the departmentid to set
	 */
	public void setDepartmentid(Long departmentid) {
		this.departmentid = departmentid;
	}

	/**
	 * @return the doctorid
	 */
	public Long getDoctorid() {
		return doctorid;
	}

	/**
	 * @param doctorid the doctorid to set
	 */
	public void setDoctorid(Long doctorid) {
		this.doctorid = doctorid;
	}

	/**
	 * @return the hospitalid
	 */
	public Long getHospitalid() {
		return hospitalid;
	}

	/**
	 * @param hospitalid the hospitalid to set
	 */
	public void setHospitalid(Long hospitalid) {
		this.hospitalid = hospitalid;
	}

	/**
	 * @return the contacter
	 */
	public String getContacter() {
		return contacter;
	}

	/**
	 * @param contacter the contacter to set
	 */
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	/**
	 * @return the contactway
	 */
	public String getContactway() {
		return contactway;
	}

	/**
	 * @param contactway the contactway to set
	 */
	public void setContactway(String contactway) {
		this.contactway = contactway;
	}

	/**
	 * @return the introducer
	 */
	public String getIntroducer() {
		return introducer;
	}

	/**
	 * @param introducer the introducer to set
	 */
	public void setIntroducer(String introducer) {
		this.introducer = introducer;
	}

	/**
	 * @return the curraddress
	 */
	public String getCurraddress() {
		return curraddress;
	}

	/**
	 * @param curraddress the curraddress to set
	 */
	public void setCurraddress(String curraddress) {
		this.curraddress = curraddress;
	}

	/**
	 * @return the currjob
	 */
	public String getCurrjob() {
		return currjob;
	}

	/**
	 * @param currjob the currjob to set
	 */
	public void setCurrjob(String currjob) {
		this.currjob = currjob;
	}

	/**
	 * @return the diseasedescription
	 */
	public String getDiseasedescription() {
		return diseasedescription;
	}

	/**
	 * @param diseasedescription the diseasedescription to set
	 */
	public void setDiseasedescription(String diseasedescription) {
		this.diseasedescription = diseasedescription;
	}

	/**
	 * @return the dictionaryid
	 */
	public Long getDictionaryid() {
		return dictionaryid;
	}

	/**
	 * @param dictionaryid the dictionaryid to set
	 */
	public void setDictionaryid(Long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	/**
	 * @return the medicalname
	 */
	public String getMedicalname() {
		return medicalname;
	}

	/**
	 * @param medicalname the medicalname to set
	 */
	public void setMedicalname(String medicalname) {
		this.medicalname = medicalname;
	}

	/**
	 * @return the imageurls
	 */
	public List<String> getImageurls() {
		return imageurls;
	}

	/**
	 * @param imageurls the imageurls to set
	 */
	public void setImageurls(List<String> imageurls) {
		// The caller's list reference is kept rather than copied, so later edits by either side
		// are shared. List itself is not Serializable, so the runtime list must be for this record
		// to serialize.
		this.imageurls = imageurls;
	}

	/**
	 * @return the hrid
	 */
	public Long getHrid() {
		return hrid;
	}

	/**
	 * @param hrid the hrid to set
	 */
	public void setHrid(Long hrid) {
		this.hrid = hrid;
	}

	/**
	 * @return the userid
	 */
	public Long getUserid() {
		return userid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(Long userid) {
		this.userid = userid;
	}

	/**
	 * @return the diagnosis
	 */
	public String getDiagnosis() {
		return diagnosis;
	}

	/**
	 * @param diagnosis the diagnosis to set
	 */
	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	/**
	 * @return the medicaldate
	 */
	public Timestamp getMedicaldate() {
		return medicaldate;
	}

	/**
	 * @param medicaldate the medicaldate to set
	 */
	public void setMedicaldate(Timestamp medicaldate) {
		// The given Timestamp object is stored as is, so mutating it later alters this record's
		// date.
		this.medicaldate = medicaldate;
	}

	/**
	 * @return the medicaltype
	 */
	public Short getMedicaltype() {
		return medicaltype;
	}

	/**
	 * @param medicaltype the medicaltype to set
	 */
	public void setMedicaltype(Short medicaltype) {
		this.medicaltype = medicaltype;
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

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public List<VoHRPhoto> getHrphotos() {
		return hrphotos;
	}

	/**
	 * This follows the same sharing rule as setImageurls. Each VoHRPhoto in the list may carry its
	 * own nested allPic list, which is serialized along with it.
	 */
	public void setHrphotos(List<VoHRPhoto> hrphotos) {
		this.hrphotos = hrphotos;
	}
	
}
