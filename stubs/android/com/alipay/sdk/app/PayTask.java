// Stand-in for the Alipay SDK's PayTask. There is no Alipay here: pay() always answers "not paid"
// (resultStatus 6001, user cancelled). Only test code may set the static switch `paidForTests`,
// after which it answers "paid" (9000). It checks no key and signs nothing.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付
 */
public class PayTask {
	/** 仅供测试代码设置：为 true 时 pay() 答复已支付（9000） */
	public static volatile boolean paidForTests = false;

	/** 最近一次交给 pay() 的订单串 */
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * 支付，须在子线程调用。返回 resultStatus={..};memo={..};result={..}
	 *
	 * @param orderInfo         订单串
	 * @param isShowPayLoading  是否显示加载框
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		String result;
		if (paidForTests) {
			result = p.a(q.SUCCEEDED.a(), q.SUCCEEDED.b(), orderInfo + "&success=\"true\"");
		} else {
			result = p.a();
		}
		p.a = result;
		return result;
	}

	/**
	 * 最近一次的订单串，没有支付过时为空
	 */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
