// Stand-in for Umeng's UMShareAPI: tells whether a platform's client is installed (from the package manager) and takes activity results.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享入口
 */
public class UMShareAPI {
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/**
	 * 平台客户端是否已安装
	 */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		try {
			activity.getPackageManager().getPackageInfo(packageOf(platform), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 接收分享页面的返回结果。这里的分享不经过其他页面，没有要转交的结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 平台客户端的包名
	 */
	private static String packageOf(SHARE_MEDIA platform) {
		switch (platform) {
		case SINA:
			return "com.sina.weibo";
		case QQ:
			return "com.tencent.mobileqq";
		default:
			return "com.tencent.mm";
		}
	}
}
