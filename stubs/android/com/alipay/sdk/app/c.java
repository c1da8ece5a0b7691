// Stand-in for the Alipay SDK's second download listener of H5AuthActivity (obfuscated "c"), set once the page is loading: like "b", hands a download link to the system.
package com.alipay.sdk.app;

/**
 * 授权页下载监听（页面开始加载后使用）：交给系统打开下载地址
 */
class c extends b {

	c(H5AuthActivity activity) {
		super(activity);
	}
}
