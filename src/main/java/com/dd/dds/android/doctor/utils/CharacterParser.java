/*
 * Reduces text to a string of lowercase pinyin initials, one output char per input char. It does
 * this by encoding each non-ASCII char in GB2312 and finding which initial's code range contains
 * it. getSelling walks the string, convert picks the letter and gbCode forms the two-byte code;
 * getInstance hands out one shared instance.
 */
package com.dd.dds.android.doctor.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音，用于按拼音排序和筛选。每个汉字取拼音的首字母（小写），
 * 如 "感冒" 为 "gm"；字母数字原样（字母转小写），其余字符不变。
 * 只识别 GB2312 一级汉字（按拼音排列的 3755 个常用字）。
 */
public class CharacterParser {

	/** GB2312 一级汉字中各拼音首字母的起始编码，最后一个为一级汉字的结束 */
	private static final int[] SECTION_START = { 45217, 45253, 45761, 46318, 46826, 47010, 47297,
			47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218,
			52698, 52980, 53689, 54481, 55290 };
	/**
	 * Holds one letter fewer than there are starts, so range i runs from SECTION_START[i] up to
	 * but not including SECTION_START[i + 1]; i, u and v have no range because no pinyin syllable
	 * starts with them.
	 */
	private static final char[] SECTION_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 整段文字的拼音（每个汉字取首字母） */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}

	private char convert(char c) {
		if (c < 128) {
			return Character.toLowerCase(c);
		}
		// A code outside every range, including the 0 that gbCode gives on failure, falls through
		// the loop and the char is returned unchanged.
		int code = gbCode(c);
		for (int i = 0; i < SECTION_LETTER.length; i++) {
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
				return SECTION_LETTER[i];
			}
		}
		return c;
	}

	private int gbCode(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length < 2) {
				return 0;
			}
			// The first encoded byte becomes the high byte, in the same order as the table's
			// codes.
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
