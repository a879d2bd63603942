/*
 * Orders strings by their pinyin initials from CharacterParser, so names with the same initials
 * compare as equal.
 */
package com.dd.dds.android.doctor.utils;

import java.util.Comparator;

/**
 * 按拼音（CharacterParser.getSelling）比较名称，用于按拼音排序
 */
public class PinyinComparator implements Comparator<String> {

	private final CharacterParser characterParser = CharacterParser.getInstance();

	@Override
	public int compare(String o1, String o2) {
		return characterParser.getSelling(o1).compareTo(characterParser.getSelling(o2));
	}
}
