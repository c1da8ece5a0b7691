// Stand-in for Umeng's UmengUpdateAgent: every check finds no update; the listener (if one is set when the answer arrives) gets status 1.
// Only test code may set another answer (statusForTests, updateForTests); with an update and auto-popup on, the update dialog shows.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 版本更新
 */
public class UmengUpdateAgent {
	/** 检查没有更新 */
	private static final int STATUS_NO_UPDATE = 1;

	/** 检查的结果，只有测试代码可改：0 有更新 (updateForTests)，1 没有更新，2 非 WiFi，3 超时 */
	public static int statusForTests = STATUS_NO_UPDATE;
	public static UpdateResponse updateForTests;

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	/**
	 * 有更新时是否自动弹出更新对话框
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * 检查更新。结果在主线程送达检查结束时设置的回调
	 */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse update = statusForTests == 0 ? updateForTests : null;
				if (update != null && updateAutoPopup) {
					showUpdateDialog(context, update);
				}
				if (updateListener != null) {
					updateListener.onUpdateReturned(statusForTests, update);
				}
			}
		});
	}

	/**
	 * 显示更新对话框
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}
}
