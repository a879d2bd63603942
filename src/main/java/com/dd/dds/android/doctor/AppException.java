/*
 * Wraps a failure from a server call together with a category byte and, for HTTP status failures,
 * the status code. getHumanMsg turns the category into a Chinese message for a toast. Instances
 * come only from the static factories, each of which picks the category from the kind of failure.
 */
package com.dd.dds.android.doctor;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常：按类型（网络、http状态、数据解析、运行）给出可读的提示
 */
public class AppException extends Exception {

	private static final long serialVersionUID = -2917233384460385316L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_RUN = 0x07;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/** 提示的文字 */
	public String getHumanMsg() {
		switch (type) {
		case TYPE_HTTP_CODE:
			// For an HTTP status failure the code is shown in the text, so a code of 500 gives
			// 网络异常，错误码：500.
			return "网络异常，错误码：" + code;
		case TYPE_HTTP_ERROR:
			return "网络异常，请求超时";
		case TYPE_SOCKET:
			return "网络异常，读取数据超时";
		case TYPE_NETWORK:
			return "网络连接失败，请检查网络设置";
		case TYPE_XML:
			return "数据解析异常";
		default:
			return "应用程序运行时异常";
		}
	}

	/** 提示友好的错误信息 */
	public void makeToast(Context ctx) {
		Toast.makeText(ctx, getHumanMsg(), Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		// A socket timeout gets its own read-timeout message; any other exception counts as a
		// connection failure.
		if (e instanceof java.net.SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

}
