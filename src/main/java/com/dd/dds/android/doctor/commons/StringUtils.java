/*
 * Checks strings for emptiness, and whitespace-only input counts as empty.
 */
package com.dd.dds.android.doctor.commons;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null、空串或只有空白字符时为 true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
