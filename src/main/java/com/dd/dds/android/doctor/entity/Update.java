/*
 * Holds a version code, a version name, a download address and an update log, each nullable.
 */
package com.dd.dds.android.doctor.entity;

import java.io.Serializable;

/**
 * The latest app version the server offers.
 */
public class Update implements Serializable {

	private static final long serialVersionUID = 7153092950211698374L;

	/**
	 * Boxed Integer: null when none is given, so unbox only after a null check when comparing
	 * codes.
	 */
	private Integer versionCode;
	private String versionName;
	/**
	 * Kept as a plain string; nothing here parses or checks it.
	 */
	private String downloadUrl;
	private String updateLog;

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
}
