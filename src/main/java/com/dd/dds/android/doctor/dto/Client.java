/*
 * A Serializable type with no fields, only its serialVersionUID.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class Client implements Serializable {

	private static final long serialVersionUID = -1872082665712176084L;
}
