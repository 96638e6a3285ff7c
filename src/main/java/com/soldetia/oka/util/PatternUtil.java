/*
 * Checks that a string is exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
 */
package com.soldetia.oka.util;

import java.util.regex.Pattern;

public class PatternUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobile(String str) {
		// matches() must cover the whole string: "13511140001" passes, while the 10-digit
		// "1351114000" fails.
		return MOBILE.matcher(str).matches();
	}
}
