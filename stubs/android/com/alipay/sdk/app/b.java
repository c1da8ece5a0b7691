// Stand-in for the Alipay SDK's download listener of H5AuthActivity (obfuscated "b"): hands a download link to the system (browser).
package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 授权页下载监听：交给系统打开下载地址
 */
class b implements DownloadListener {
	final H5AuthActivity activity;

	b(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable t) {
		}
	}
}
