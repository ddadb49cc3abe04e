/*
 * Validates phone numbers and nicknames with precompiled patterns, and escapes non-ASCII
 * characters.
 */
package com.dalredex.utils;

import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * Eleven digits, starting with 1 and then 3 to 9; a second digit of 0 to 2 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/**
	 * 11 位手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 中文、字母、下划线、数字
	 */
	public static boolean isNicknameValid(String nickname) {
		return NICKNAME.matcher(nickname).matches();
	}

	/**
	 * 把非 ASCII 字符写成 \\u 加四位十六进制，报文只含 ASCII 且仍是合法的 JSON
	 */
	public static String chinaToUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
