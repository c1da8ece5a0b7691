/*
 * Provides a cancelable loading dialog with one message line. createDialog builds it with the
 * app's dialog style and setMessage changes the text. hideProgressDialog dismisses it only while
 * it is showing and its owning activity is not finishing.
 */
package com.draravia.yhup.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.draravia.yhup.R;

/**
 * 加载中对话框：转圈图标加一行提示文字。按返回键可取消，调用方在 OnCancelListener 里取消请求。
 */
public class CustomProgressDialog extends Dialog {
	/**
	 * Kept so that hideProgressDialog can check whether the owning activity is finishing.
	 */
	private Context context;
	private TextView tvMsg;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.widget_customprogressdialog);
		// The text view exists only after setContentView, so setMessage depends on the constructor
		// running these two steps in this order.
		tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}

	/**
	 * 创建对话框，默认提示为 R.string.loading
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.AlertDialogStyle);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 设置提示文字
	 * 
	 * @param resId>文字资源
	 */
	public CustomProgressDialog setMessage(int resId) {
		tvMsg.setText(resId);
		return this;
	}

	/**
	 * 关闭对话框。未显示或界面正在关闭时什么也不做（在请求的 onFinished 里调用；界面关闭时窗口随之移除）。
	 */
	public void hideProgressDialog() {
		if (!isShowing()) {
			return;
		}
		// A Context that is not an Activity skips this check and always reaches dismiss.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dismiss();
	}
}
