/*
 * Declares a serializable type with a fixed serialVersionUID and no fields or methods.
 */
package com.dd.dds.android.doctor.entity;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 8913882674936630941L;
}
