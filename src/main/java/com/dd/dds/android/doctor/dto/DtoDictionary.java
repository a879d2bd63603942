/*
 * A dictionary entry as sent by the server: a nullable id and a name, plus the record status
 * inherited from DtoBase.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class DtoDictionary extends DtoBase implements Serializable {

	private static final long serialVersionUID = -158092847045414605L;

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
}
