// Stand-in for the Alipay SDK's page-load time-out of H5AuthActivity (obfuscated "d"): after 30 s without the page finishing, hides the loading dialog.
package com.alipay.sdk.app;

/**
 * 授权页加载超时：关闭加载框
 */
class d implements Runnable {
	private final H5AuthActivity activity;

	d(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.b();
			activity.loadingDialog = null;
		}
	}
}
