package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * Superclass of the Dto classes: the record status they all carry. A subclass that keeps its own
 * status field overrides getStatus.
 */
public class DtoBase implements Serializable {

	private static final long serialVersionUID = -3395591369955887231L;

	private short status;

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}
}
