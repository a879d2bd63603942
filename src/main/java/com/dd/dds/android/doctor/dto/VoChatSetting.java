/*
 * Holds one chat setting as a doctor's name and portrait string, a content text and a send time.
 * Each field is nullable and stored as given by its setter.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class VoChatSetting implements Serializable {

	private static final long serialVersionUID = 4263862597268821456L;

	private String doctorname;
	/**
	 * A plain string kept exactly as received; nothing here checks its form.
	 */
	private String doctorportrait;
	private String content;
	/**
	 * Null until set, so check it before formatting or comparing times.
	 */
	private Timestamp senddate;

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public String getDoctorportrait() {
		return doctorportrait;
	}

	public void setDoctorportrait(String doctorportrait) {
		this.doctorportrait = doctorportrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getSenddate() {
		return senddate;
	}

	public void setSenddate(Timestamp senddate) {
		this.senddate = senddate;
	}
}
