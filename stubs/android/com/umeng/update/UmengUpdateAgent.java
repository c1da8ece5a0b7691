// Stand-in for Umeng's UmengUpdateAgent: every check finds no update; the listener (if one is set when the answer arrives) gets status 1.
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

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/**
	 * 有更新时是否自动弹出更新对话框
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static boolean isUpdateAutoPopup() {
		return updateAutoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * 检查更新。结果在主线程送达检查结束时设置的回调：没有更新
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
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
