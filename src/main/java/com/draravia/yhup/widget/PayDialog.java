/*
 * Lets the user choose one of three payment rows in a dialog 85 percent of the screen wide, then
 * confirm or cancel. Tapping a row moves the check icon to it through reset and records that row's
 * code in paytype. The caller's listener from setPositiveButton runs on confirm and can read
 * getPaytype. builder() creates the dialog and the views, so it must run before any other method.
 */
package com.draravia.yhup.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;

public class PayDialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private Button btnCancel, btnOk;
	private Display display;
	private RelativeLayout rlAlipay, rlWechat, rlYibao;
	private TextView tvAlipay, tvWechat, tvYibao;
	/**
	 * Starts at 1, the rl_wechat code, even before any row is tapped; rl_alipay sets 2 and
	 * rl_yibao sets 3.
	 */
	private int paytype = 1;

	public PayDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public PayDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.widget_paydialog, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		btnCancel = (Button) view.findViewById(R.id.btn_neg);
		btnCancel.setOnClickListener(this);
		// The confirm button gets no listener here; it does nothing until setPositiveButton is
		// called.
		btnOk = (Button) view.findViewById(R.id.btn_pos);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(
				new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		rlAlipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		rlAlipay.setOnClickListener(this);
		rlWechat = (RelativeLayout) view.findViewById(R.id.rl_wechat);
		rlWechat.setOnClickListener(this);
		rlYibao = (RelativeLayout) view.findViewById(R.id.rl_yibao);
		rlYibao.setOnClickListener(this);

		tvWechat = (TextView) view.findViewById(R.id.tv_wechat);
		tvAlipay = (TextView) view.findViewById(R.id.tv_alipay);
		tvYibao = (TextView) view.findViewById(R.id.tv_yibao);
		return this;
	}

	public PayDialog setCancelable(boolean cancel) {
		// Controls whether the back key can close the dialog.
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * 确定按钮点击监听
	 */
	public PayDialog setPositiveButton(final View.OnClickListener listener) {
		// The caller's listener runs first and the dialog is dismissed after it returns, so the
		// listener sees the dialog still open.
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用点击事件
				listener.onClick(v);
				// 隐藏dialog
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_neg:
			dialog.dismiss();
			break;
		case R.id.rl_wechat:
			// The first argument gets the ic_true icon and the other two get ic_false, so after
			// any row tap one row looks selected.
			reset(tvWechat, tvAlipay, tvYibao);
			paytype = 1;
			break;
		case R.id.rl_alipay:
			reset(tvAlipay, tvYibao, tvWechat);
			paytype = 2;
			break;
		case R.id.rl_yibao:
			reset(tvYibao, tvAlipay, tvWechat);
			paytype = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * Loads fresh drawables on every call, one for the chosen row and one shared by the other two.
	 */
	private void reset(TextView tv1, TextView tv2, TextView tv3) {
		Drawable drawablefalse = context.getResources().getDrawable(R.drawable.ic_false);// 获取图片
		drawablefalse.setBounds(0, 0, drawablefalse.getMinimumWidth(), drawablefalse.getMinimumHeight());// 这一步必须要做
																											// ,否则不会显示.
		Drawable drawabletrue = context.getResources().getDrawable(R.drawable.ic_true);// 获取图片
		drawabletrue.setBounds(0, 0, drawabletrue.getMinimumWidth(), drawabletrue.getMinimumHeight());// 这一步必须要做
																										// ,否则不会显示.

		tv1.setCompoundDrawables(drawabletrue, null, null, null);
		tv2.setCompoundDrawables(drawablefalse, null, null, null);
		tv3.setCompoundDrawables(drawablefalse, null, null, null);

	}

	public int getPaytype() {
		return paytype;
	}

	/**
	 * Only the stored code changes; the check icons are not moved.
	 */
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

}
