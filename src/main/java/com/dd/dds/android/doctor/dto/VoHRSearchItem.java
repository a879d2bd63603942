/*
 * Carries four lookup maps for the health record filters, one each for hospitals, departments,
 * doctors and diseases.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * Filter values for the health record list: each map goes from an id to a name.
 */
public class VoHRSearchItem implements Serializable {

	private static final long serialVersionUID = -278890086618821674L;

	/**
	 * Iteration order depends on the map type the caller passes; nothing here sorts the entries.
	 */
	private Map<Long, String> hospitals;
	private Map<Long, String> departments;
	private Map<Long, String> doctors;
	private Map<Long, String> diseases;

	public Map<Long, String> getHospitals() {
		return hospitals;
	}

	/**
	 * Stores the caller's map itself, not a copy.
	 */
	public void setHospitals(Map<Long, String> hospitals) {
		this.hospitals = hospitals;
	}

	public Map<Long, String> getDepartments() {
		return departments;
	}

	public void setDepartments(Map<Long, String> departments) {
		this.departments = departments;
	}

	public Map<Long, String> getDoctors() {
		return doctors;
	}

	public void setDoctors(Map<Long, String> doctors) {
		this.doctors = doctors;
	}

	public Map<Long, String> getDiseases() {
		return diseases;
	}

	public void setDiseases(Map<Long, String> diseases) {
		this.diseases = diseases;
	}
}
