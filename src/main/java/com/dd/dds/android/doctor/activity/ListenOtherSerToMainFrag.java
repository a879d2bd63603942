/*
 * Holds one boolean flag that starts as false and is read and written only through its plain
 * getter and setter.
 */
package com.dd.dds.android.doctor.activity;

public class ListenOtherSerToMainFrag {
	private boolean callBack;

	public boolean isCallBack() {
		return callBack;
	}

	public void setCallBack(boolean callBack) {
		this.callBack = callBack;
	}
}
