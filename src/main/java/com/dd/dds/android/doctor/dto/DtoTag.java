/*
 * Holds a label with an id, a name, a tag string and an optional status, and reports that status
 * through DtoBase's getStatus as a primitive short.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoTag extends DtoBase implements Serializable {

	private Long dossierlabelid;
	private String dossierlabelname;
	private String tag;
	/**
	 * Boxed, so a tag can lack a status; getStatus turns null into 0 because unboxing null would
	 * throw NullPointerException.
	 */
	private Short status;


	/**
	 * A status that was never set reads as 0, the default of DtoBase's status.
	 */
	@Override
	public short getStatus() {
		return status == null ? 0 : status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Long getDossierlabelid() {
		return dossierlabelid;
	}

	public void setDossierlabelid(Long dossierlabelid) {
		this.dossierlabelid = dossierlabelid;
	}

	public String getDossierlabelname() {
		return dossierlabelname;
	}

	public void setDossierlabelname(String dossierlabelname) {
		this.dossierlabelname = dossierlabelname;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
