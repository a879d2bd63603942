/*
 * Declares an empty serializable type with a fixed serialVersionUID and no fields.
 */
package com.dd.dds.android.doctor.entity;

import java.io.Serializable;

public class ChatEntity implements Serializable {

	private static final long serialVersionUID = -9181404862076339930L;
}
