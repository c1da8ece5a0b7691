// Stand-in for the Alipay SDK's event log (obfuscated statistic "a"): writes the event to the Android log.
package com.alipay.sdk.app.statistic;

import android.util.Log;

/**
 * 事件记录
 */
public class a {
	private static final String TAG = "AlipaySDK";

	/**
	 * 记录一条事件：类别、名称、内容
	 */
	public static void a(String type, String name, String value) {
		Log.i(TAG, type + "," + name + "," + value);
	}
}
