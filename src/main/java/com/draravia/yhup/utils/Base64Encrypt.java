/*
 * Converts a string's UTF-8 bytes either to single-line Base64 or to a lowercase hex SHA-1 digest,
 * using MD5.toHex for the hex step.
 */
package com.draravia.yhup.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码Base64编码与SHA-1摘要
 */
public class Base64Encrypt {

	/**
	 * 字符串(UTF-8)的标准Base64编码，不换行
	 */
	public static String getBase64(String str) {
		try {
			// NO_WRAP keeps the output on one line; e.g. "abc" encodes to YWJj.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字符串(UTF-8)的SHA-1摘要，小写十六进制
	 */
	public static String SHA1Digest(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return MD5.toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
