// Stand-in for the Alipay SDK's AuthTask: only the lock that H5AuthActivity notifies when it closes.
package com.alipay.sdk.app;

/**
 * 授权任务
 */
public class AuthTask {
	/** 等待授权页关闭的锁 */
	static final Object a_3 = new Object();
}
