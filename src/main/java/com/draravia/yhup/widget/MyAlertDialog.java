/*
 * Builds a dialog whose title, message and two buttons all start hidden. builder() inflates the
 * layout and creates the Dialog, the setters record which parts were given, and show() makes only
 * those parts visible before showing the dialog. builder() must run first, because every setter
 * writes to views it creates. Each button wraps the caller's listener so that the dialog closes
 * after the listener runs.
 */
package com.draravia.yhup.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;

/**
 * 确定/取消提示框。先调用 builder()，再链式设置标题、内容和按钮，最后 show()。
 * 只设置了确定按钮时只显示这一个按钮（网页的 alert 就这样用）。
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Used only to size the dialog to 85% of the screen width.
	 */
	private Display display;
	/**
	 * Set by the matching setters and read only in setLayout; nothing resets them, so a part stays
	 * shown once it has been set.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public MyAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * 必须在其他方法之前调用
	 */
	public MyAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_alertdialog, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Everything starts hidden so that a part that was never set leaves no empty space;
		// setLayout reveals what was set.
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// After the content is set, the background is sized below as FrameLayout params at 85% of
		// the display width, truncated (1080px gives 918px), with a height that follows the
		// content.
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setTitle(int titleId) {
		// Resolves the string resource and reuses the String overload, which also marks the title
		// as shown.
		return setTitle(context.getResources().getString(titleId));
	}

	public MyAlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener，再关闭对话框
	 */
	public MyAlertDialog setPositiveButton(int textId, final OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(textId);
		btn_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null; it runs before dismiss, so the dialog is still
				// showing while it runs.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 取消按钮：先执行 listener，再关闭对话框
	 */
	public MyAlertDialog setNegativeButton(int textId, final OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(textId);
		btn_neg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 按设置过的内容决定显示哪些控件
	 */
	private void setLayout() {
		// Only turns parts on, never off, so a later show() keeps earlier parts visible.
		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}
		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		}
		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
		}
		// 两个按钮都在时中间加竖线
		if (showPosBtn && showNegBtn) {
			img_line.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// setLayout runs on every show(), so setters called after a first show() only change
		// visibility on the next show(), although texts update right away.
		setLayout();
		dialog.show();
	}
}
