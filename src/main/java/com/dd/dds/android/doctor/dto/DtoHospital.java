/*
 * A hospital with a nullable id, a name and a level, plus the record status from DtoBase.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoHospital extends DtoBase implements Serializable {

	private static final long serialVersionUID = -6907145164057095462L;

	private Long hospitalid;
	private String name;
	/**
	 * Kept as a String, so no ordering or range is enforced on it.
	 */
	private String level;

	public Long getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(Long hospitalid) {
		this.hospitalid = hospitalid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
