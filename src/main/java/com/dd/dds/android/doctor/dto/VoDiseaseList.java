/*
 * Holds one disease entry as an id, a display name and a type code kept as text.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * A disease dictionary entry. type "0" marks a leaf entry.
 */
public class VoDiseaseList implements Serializable {

	private static final long serialVersionUID = 6890707648131396650L;

	private Long id;
	private String name;
	/**
	 * A String, so test for "0" with equals on the literal, which also copes with a null type.
	 */
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
