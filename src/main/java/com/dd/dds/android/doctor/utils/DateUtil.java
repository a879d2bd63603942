/*
 * Converts between epoch milliseconds, Timestamps and date strings. Each method makes its own
 * SimpleDateFormat, so no formatter is shared between calls. The string parsers go through parse,
 * which tries a fixed list of patterns strictly and returns null rather than throwing. The public
 * methods turn that null into an empty string or null.
 */
package com.dd.dds.android.doctor.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的格式化与解析
 */
public class DateUtil {

	/** yyyy-MM-dd HH:mm */
	public static String formatLongtoString(long time) {
		// Formats in the device's default time zone, as do all the formatters here.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** HH:mm */
	public static String formatLongtoStringhm(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** 档案等的日期：yyyy-MM-dd */
	public static String formatTimeOfDossier(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 消息的时间：yyyy-MM-dd HH:mm */
	public static String formatTimeOfMessage(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm，null 时为空串 */
	public static String formatTimestampOfString(Timestamp time) {
		if (time == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}

	/**
	 * 把界面上的日期（yyyy-MM-dd，也可带时间）转为提交用的 yyyy-MM-dd HH:mm:ss；
	 * 空的或无法解析时为空串
	 */
	public static String stringToString(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd；无法解析时为 null */
	public static Timestamp stringToTimestamp(String time) {
		Date date = parse(time);
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** 只取 yyyy-MM-dd 部分解析；无法解析时为 null */
	public static Timestamp stringToTimestampymd(String time) {
		if (time == null) {
			return null;
		}
		try {
			// SimpleDateFormat stops at the end of the pattern, so any time after the date is
			// ignored and the result is midnight of that day; this format is lenient, unlike the
			// ones in parse.
			return new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(time.trim()).getTime());
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM-dd 日期是星期几，如 "星期一"；无法解析时为空串 */
	public static String getWeekOfDate(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one into an array
		// that starts with Sunday.
		return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Date parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		String s = time.trim();
		// Longest pattern first: parsing stops where a pattern ends, so trying the date-only
		// pattern first would accept a full timestamp and drop its time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over into the next year.
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
