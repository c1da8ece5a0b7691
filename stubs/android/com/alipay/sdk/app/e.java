// Stand-in for the Alipay SDK's certificate-error prompt of H5AuthActivity (obfuscated "e"): asks the user whether to go on; going on proceeds (and lets the next error through once), leaving cancels and closes the page.
package com.alipay.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * 证书错误时询问用户是否继续
 */
class e implements Runnable {
	private final H5AuthActivity activity;
	private final SslErrorHandler handler;

	e(H5AuthActivity.AuthWebViewClient client, SslErrorHandler handler) {
		this.activity = h.a(client);
		this.handler = handler;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity)
				.setTitle("安全警告")
				.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，可能存在风险，请选择是否继续？")
				.setCancelable(false)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.sslProceed = true;
						handler.proceed();
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						p.a = p.a();
						activity.finish();
					}
				})
				.show();
	}
}
