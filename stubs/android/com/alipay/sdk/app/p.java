// Stand-in for the Alipay SDK's result holder (obfuscated "p"): the last result, and builders of result strings in Alipay's "resultStatus={..};memo={..};result={..}" form.
package com.alipay.sdk.app;

/**
 * 支付宝结果串
 */
public class p {
	/** 最近一次的结果 */
	public static String a;

	/**
	 * 结果串：resultStatus={code};memo={memo};result={result}
	 */
	public static String a(int code, String memo, String result) {
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
	}

	/** 用户取消的结果 */
	public static String a() {
		return a(q.CANCELED.a(), q.CANCELED.b(), "");
	}

	/** 失败的结果 */
	public static String b() {
		return a(q.FAILED.a(), q.FAILED.b(), "");
	}
}
