/*
 * Holds a single boolean flag, callBack, exposed through a getter and a setter.
 */
package com.dd.dds.android.doctor.activity.find;

public class DonotMindback {

	private boolean callBack;

	public boolean isCallBack() {
		return callBack;
	}

	public void setCallBack(boolean callBack) {
		this.callBack = callBack;
	}
}
