package com.dd.dds.android.doctor.entity;

import java.io.Serializable;

/**
 * A record picture: its type (a dictionary id), its path on the server and its photo id, -1 for a
 * picture uploaded in this edit.
 */
public class PathAndTypeEntity implements Serializable {

	private static final long serialVersionUID = -624598849886105457L;

	private long dictionaryid;
	private String path;
	private long hrphotoid;

	public PathAndTypeEntity(long dictionaryid, String path, long hrphotoid) {
		this.dictionaryid = dictionaryid;
		this.path = path;
		this.hrphotoid = hrphotoid;
	}

	public long getDictionaryid() {
		return dictionaryid;
	}

	public void setDictionaryid(long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getHrphotoid() {
		return hrphotoid;
	}

	public void setHrphotoid(long hrphotoid) {
		this.hrphotoid = hrphotoid;
	}
}
