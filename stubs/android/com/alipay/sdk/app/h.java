// Stand-in for the Alipay SDK's "result reached" step of H5AuthActivity (obfuscated "h"): closes the auth page once the result is set.
package com.alipay.sdk.app;

import java.lang.reflect.Field;

/**
 * 得到授权结果后关闭授权页
 */
class h implements Runnable {
	private final H5AuthActivity activity;

	h(H5AuthActivity.AuthWebViewClient client) {
		this.activity = a(client);
	}

	@Override
	public void run() {
		activity.finish();
	}

	/**
	 * 取得页面客户端所属的授权页（内部类对外部实例的引用）
	 */
	static H5AuthActivity a(Object client) {
		for (Field field : client.getClass().getDeclaredFields()) {
			if (field.getType() == H5AuthActivity.class) {
				try {
					field.setAccessible(true);
					return (H5AuthActivity) field.get(client);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no H5AuthActivity in " + client.getClass());
	}
}
