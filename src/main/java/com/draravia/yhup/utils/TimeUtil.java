/*
 * Formats millisecond epoch timestamps, given as decimal strings, as yyyy-MM-dd HH:mm:ss text,
 * either in the device's time zone or fixed to UTC+8.
 */
package com.draravia.yhup.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间（毫秒数）的格式化
 */
public class TimeUtil {

	/**
	 * 显示用：毫秒数转为 yyyy-MM-dd HH:mm:ss（本地时区）
	 */
	public static String changeDate(String time) {
		// A string that is not numeric makes Long.parseLong throw NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(Long.parseLong(time)));
	}

	/**
	 * 支付时间：服务器东八区标准时间（毫秒数）转为 yyyy-MM-dd HH:mm:ss（东八区）
	 */
	public static String changeDates(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// A fixed zone makes the output independent of the device setting; for example, "0"
		// formats as 1970-01-01 08:00:00.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(Long.parseLong(time)));
	}
}
