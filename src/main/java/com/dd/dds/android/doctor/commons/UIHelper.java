/*
 * Shows a short-duration toast with the given context and message text.
 */
package com.dd.dds.android.doctor.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示
 */
public class UIHelper {

	/** 短时间显示的提示 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
