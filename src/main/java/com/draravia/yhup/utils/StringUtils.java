/*
 * Validates phone numbers, passwords and email addresses against precompiled patterns, and tidies
 * strings for display by masking or blanking them.
 */
package com.draravia.yhup.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验与显示
 */
public class StringUtils {

	/** 手机号：1开头，第二位3-9，共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 密码：6-16位，须同时包含字母和数字 */
	private static final Pattern PASS = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}$");
	/** 邮箱 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z\\d-]+(\\.[A-Za-z\\d-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 隐藏手机号（账号）中间四位，如 138****8000；不足7位的原样显示
	 */
	public static String hidePhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 7) {
			return phone;
		}
		// Keeps the first three characters and everything from index 7 on, so 13800138000 becomes
		// 138****8000; a seven-character input such as 1234567 becomes 123****.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * null 或 "null" 显示为空
	 */
	public static String ifNull(String str) {
		// Also blanks the four-letter text "null", not just a null reference.
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 密码是否为6-16位字母和数字的组合
	 */
	public static boolean isPass(String password) {
		// The two lookaheads require at least one digit and one letter, and the character class
		// then allows only ASCII letters and digits. So "abc123" passes, while "abcdef" and
		// "abc_123" fail.
		return PASS.matcher(password).matches();
	}
}
