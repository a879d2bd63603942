/*
 * A message record that carries only a course id, plus the record status inherited from DtoBase.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoMessage extends DtoBase implements Serializable {

	private static final long serialVersionUID = -776448854689784673L;

	private Long courseid;

	public Long getCourseid() {
		return courseid;
	}

	public void setCourseid(Long courseid) {
		this.courseid = courseid;
	}
}
