/*
 * Builds a dialog with a title, one text input and two buttons. builder() must run first, because
 * every other method writes to the views it creates. The left button's listener runs with the
 * dialog left open, so the caller can read getData(), check it and call dismiss().
 */
package com.draravia.yhup.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;

/**
 * 单行输入对话框（U店名称、邮箱、地址、账户密码等）。
 * 调用方用 setNegativeButton 放“确定”：点击后不自动关闭，由调用方校验输入后自行 dismiss；
 * setPositiveButton 放“取消”：点击后执行 listener 并关闭。
 * 各 set 方法在 show() 之后调用也有效。
 */
public class PromoteNameDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private EditText etContent;
	private Button btn_neg;
	private Button btn_pos;
	/**
	 * Used only to size the dialog to 85% of the screen width.
	 */
	private Display display;

	public PromoteNameDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * 必须在其他方法之前调用
	 */
	public PromoteNameDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_promotename, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		etContent = (EditText) view.findViewById(R.id.et_content);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// After the content is set, the background below is sized to 85% of the display width,
		// truncated, with a height that follows the content.
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public PromoteNameDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	/**
	 * 输入框预填内容，光标放到末尾
	 */
	public PromoteNameDialog setMessage(String message) {
		etContent.setText(message);
		// Selecting at the text length puts the cursor after the last character; for "abc" that is
		// index 3.
		etContent.setSelection(etContent.getText().length());
		return this;
	}

	/**
	 * 输入框改为密码输入
	 */
	public void setInputType() {
		// Both flags are needed because the password variation only applies within the text class;
		// no method here switches the field back.
		etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * 左边按钮（调用方放“确定”）：只执行 listener，不关闭对话框
	 */
	public PromoteNameDialog setNegativeButton(String text, final OnClickListener listener) {
		btn_neg.setText(text);
		// The listener is installed directly, so nothing closes the dialog until dismiss() is
		// called.
		btn_neg.setOnClickListener(listener);
		return this;
	}

	/**
	 * 右边按钮（调用方放“取消”）：执行 listener 后关闭对话框
	 */
	public PromoteNameDialog setPositiveButton(String text, final OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null; dismiss runs only after it returns.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 当前输入内容，没有输入时为 ""
	 */
	public String getData() {
		// Read live from the EditText, so the result reflects every edit up to this call.
		return etContent.getText().toString();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
