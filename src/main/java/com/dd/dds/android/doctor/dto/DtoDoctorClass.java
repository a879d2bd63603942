/*
 * A course record: its id, name, path, brief and creation time, the diseases it is tagged with,
 * counters, and the user's collection state. All fields are wrappers or objects, so absent values
 * are null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A course. diseases maps disease ids to names; favoritestatus 1 means the user has collected it.
 */
public class DtoDoctorClass extends DtoBase implements Serializable {

	private static final long serialVersionUID = -7973436077787560320L;

	private Long courseid;
	private String name;
	private String path;
	private String brief;
	/**
	 * A java.sql.Timestamp, which is a Date subclass that also keeps nanoseconds.
	 */
	private Timestamp createDate;
	/**
	 * Keyed by disease id, and null when the reply carries no diseases.
	 */
	private Map<Long, String> diseases;
	private Long pv;
	/**
	 * Kept beside favoritestatus, so the count and the user's own state arrive together.
	 */
	private Long favoritecount;
	private Long favoritestatus;

	public Long getCourseid() {
		return courseid;
	}

	public void setCourseid(Long courseid) {
		this.courseid = courseid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Map<Long, String> getDiseases() {
		return diseases;
	}

	public void setDiseases(Map<Long, String> diseases) {
		this.diseases = diseases;
	}

	public Long getPv() {
		return pv;
	}

	public void setPv(Long pv) {
		this.pv = pv;
	}

	public Long getFavoritecount() {
		return favoritecount;
	}

	public void setFavoritecount(Long favoritecount) {
		this.favoritecount = favoritecount;
	}

	public Long getFavoritestatus() {
		return favoritestatus;
	}

	public void setFavoritestatus(Long favoritestatus) {
		this.favoritestatus = favoritestatus;
	}
}
