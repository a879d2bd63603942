/*
 * Pairs a dictionary id with a name. Because toString yields only the name, a widget that renders
 * items with toString shows just the name.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoDictionary implements Serializable {

	private static final long serialVersionUID = 7893788405184598860L;

	private Long dictionaryid;
	private String name;

	public Long getDictionaryid() {
		return dictionaryid;
	}

	public void setDictionaryid(Long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 在选择列表中显示字典名称 */
	@Override
	public String toString() {
		// Returns null while no name is set, and string concatenation then prints "null".
		return name;
	}
}
