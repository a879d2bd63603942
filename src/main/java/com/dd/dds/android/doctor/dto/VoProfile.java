/*
 * Pairs a setting's dictionary id with its Short value, both nullable.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * One user setting: the setting's dictionary id and its value.
 */
public class VoProfile implements Serializable {

	private static final long serialVersionUID = 8438801622418779417L;

	private Long dictionaryid;
	/**
	 * Boxed; unboxing an unset value throws NullPointerException.
	 */
	private Short value;

	public Long getDictionaryid() {
		return dictionaryid;
	}

	public void setDictionaryid(Long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	public Short getValue() {
		return value;
	}

	public void setValue(Short value) {
		this.value = value;
	}
}
