package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * Reply of a plain call: code is the status ("000000" and other codes below 20000 mean success),
 * result the payload (a message text, a number, an object or a list).
 */
public class DtoResult implements Serializable {

	private static final long serialVersionUID = 7553507098585928485L;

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
