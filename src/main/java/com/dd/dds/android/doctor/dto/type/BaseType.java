package com.dd.dds.android.doctor.dto.type;

import java.io.Serializable;

/**
 * One choice of a filter list: an id and the text shown for it.
 */
public class BaseType implements Serializable {

	private static final long serialVersionUID = 8964191039943689862L;

	private Long id;
	private String name;

	public BaseType() {
	}

	public BaseType(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
