/*
 * Pairs a tenant code with a display name, both nullable.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoTenantInfo implements Serializable {

	private static final long serialVersionUID = 5207602715383977941L;

	private String tenantCode;
	private String tenantName;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	/** 在选择列表中显示租户名称 */
	@Override
	public String toString() {
		// Returns null while tenantName is unset; the code stays reachable only through
		// getTenantCode.
		return tenantName;
	}
}
