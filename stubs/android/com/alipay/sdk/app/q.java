// Stand-in for the Alipay SDK's result-code table (obfuscated "q"): resultStatus codes with their memos.
package com.alipay.sdk.app;

/**
 * 支付宝结果码
 */
public enum q {
	/** 成功 */
	SUCCEEDED(9000, "处理成功"),
	/** 失败 */
	FAILED(4000, "系统繁忙，请稍后再试"),
	/** 用户取消 */
	CANCELED(6001, "用户取消"),
	/** 网络错误 */
	NETWORK_ERROR(6002, "网络连接异常");

	private final int code;
	private final String memo;

	q(int code, String memo) {
		this.code = code;
		this.memo = memo;
	}

	/** 结果码 */
	public int a() {
		return code;
	}

	/** 说明 */
	public String b() {
		return memo;
	}

	/**
	 * 按结果码查找，未知的码算作失败
	 */
	public static q a(int code) {
		for (q status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		return FAILED;
	}
}
