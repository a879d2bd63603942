/*
 * Holds one medical record entry for a patient: ids, a diagnosis time and text, a comment and a
 * list of photos. It stands alone rather than extending DtoBase, and every field starts as null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class VoDossier implements Serializable {

	private static final long serialVersionUID = -3264813342026201129L;

	private Long dossierid;
	private Long userid; // 患者ID
	private Long ddouserid; // 患者对应医生ID
	private Timestamp diagnosisdate; // 诊断时间
	private String patientidno; // 患者身份证ID
	private String diagnose; // 诊断描述
	private String comment; // 评论
	/**
	 * Null until set; the class never creates an empty list.
	 */
	private List<VoDossierphoto> img;

	public Long getDossierid() {
		return dossierid;
	}

	public void setDossierid(Long dossierid) {
		this.dossierid = dossierid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getDdouserid() {
		return ddouserid;
	}

	public void setDdouserid(Long ddouserid) {
		this.ddouserid = ddouserid;
	}

	public Timestamp getDiagnosisdate() {
		return diagnosisdate;
	}

	public void setDiagnosisdate(Timestamp diagnosisdate) {
		this.diagnosisdate = diagnosisdate;
	}

	public String getPatientidno() {
		return patientidno;
	}

	public void setPatientidno(String patientidno) {
		this.patientidno = patientidno;
	}

	public String getDiagnose() {
		return diagnose;
	}

	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<VoDossierphoto> getImg() {
		return img;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getImg.
	 */
	public void setImg(List<VoDossierphoto> img) {
		this.img = img;
	}
}
