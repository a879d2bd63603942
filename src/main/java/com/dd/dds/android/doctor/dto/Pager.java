package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * Reply of a paged call: code as in DtoResult, result the list of the requested page.
 */
public class Pager implements Serializable {

	private static final long serialVersionUID = -7459671235719589202L;

	private String code;
	private Object result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
