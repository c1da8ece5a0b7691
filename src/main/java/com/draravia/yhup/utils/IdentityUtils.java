/*
 * Validates a mainland ID number in stages: length, digits, month and day, a birth date within the
 * last 150 years, the province code, and for 18-character numbers the check character. It returns
 * the message of the first stage that fails, or an empty string when all pass. A 15-digit number
 * is first widened to a 17-digit body by inserting 19 before its two-digit year, so every later
 * check reads the same offsets.
 */
package com.draravia.yhup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 身份证号码校验（GB 11643：18位含校验码，15位为旧号码）
 */
public class IdentityUtils {

	/** 省级行政区划代码 */
	private static final Set<String> AREA_CODES = new HashSet<String>(Arrays.asList(
			"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
			"71", "81", "82", "91"));

	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模11对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验身份证号码
	 *
	 * @param idCard 身份证号码
	 * @return 有效时返回""，否则返回错误信息
	 * @throws ParseException 出生日期无法解析
	 */
	public static String IDCardValidate(String idCard) throws ParseException {
		// 号码长度
		if (idCard.length() != 15 && idCard.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// 数字：15位全为数字，18位除最后一位外为数字；15位号码补为17位本体码
		String ai = idCard.length() == 18 ? idCard.substring(0, 17)
				: idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
		if (!ai.matches("\\d{17}")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		// 出生日期
		int year = Integer.parseInt(ai.substring(6, 10));
		int month = Integer.parseInt(ai.substring(10, 12));
		int day = Integer.parseInt(ai.substring(12, 14));
		if (month < 1 || month > 12) {
			return "身份证月份无效";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Setting day 1 keeps the month from rolling over, and getActualMaximum then gives 29 for
		// February of a leap year and 28 otherwise.
		calendar.set(year, month - 1, 1);
		if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return "身份证日期无效";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		Date birthday = format.parse(ai.substring(6, 14));
		Calendar earliest = Calendar.getInstance();
		// The earliest allowed birthday is today minus 150 years; a future date also fails.
		earliest.add(Calendar.YEAR, -150);
		if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
			return "身份证生日不在有效范围";
		}
		// 地区编码
		if (!AREA_CODES.contains(ai.substring(0, 2))) {
			return "身份证地区编码错误";
		}
		// 18位号码的校验码
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * WEIGHTS[i];
			}
			// Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X;
			// the uppercase comparison also accepts a lowercase x.
			char check = CHECK_CODES[sum % 11];
			if (Character.toUpperCase(idCard.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
