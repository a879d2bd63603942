/*
 * Wraps one photo path string, nullable and unchecked.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoDossierphoto implements Serializable {

	private static final long serialVersionUID = 7976412956960638048L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
