package com.dd.dds.android.doctor.utils;

import java.util.regex.Pattern;

/**
 * 手机号、电话、邮箱、身份证号的格式校验
 */
public class Verification {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：区号 3-4 位（0 开头，可带 "-"），号码 7-8 位；或不带区号的 7-8 位号码 */
	private static final Pattern TELE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern IDCARD15 = Pattern.compile("^\\d{15}$");
	private static final Pattern IDCARD18 = Pattern.compile("^\\d{17}[\\dXx]$");

	/** 11 位手机号码 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/** 手机号码或固定电话 */
	public static boolean checkMoblieOrTele(String number) {
		if (number == null) {
			return false;
		}
		String s = number.trim();
		return MOBILE.matcher(s).matches() || TELE.matcher(s).matches();
	}

	/** 电子邮箱 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 15 位或 18 位身份证号码，18 位的校验末位校验码 */
	public static boolean checkIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String s = idCard.trim();
		if (IDCARD15.matcher(s).matches()) {
			return true;
		}
		if (!IDCARD18.matcher(s).matches()) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		char[] checkCodes = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weights[i];
		}
		return Character.toUpperCase(s.charAt(17)) == checkCodes[sum % 11];
	}
}
