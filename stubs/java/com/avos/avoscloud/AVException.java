// A stand-in for LeanCloud's AVException (an error of the cloud service), which can't be had here.
package com.avos.avoscloud;

public class AVException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
