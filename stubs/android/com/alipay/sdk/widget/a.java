// Stand-in for the Alipay SDK's loading dialog (obfuscated widget "a"): a() shows it, b() hides it.
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框
 */
public class a {
	private final Context context;
	private final String message;
	private ProgressDialog dialog;

	public a(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * 显示
	 */
	@SuppressWarnings("deprecation")
	public void a() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * 关闭
	 */
	public void b() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
