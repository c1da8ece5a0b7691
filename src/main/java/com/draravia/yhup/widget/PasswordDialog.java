/*
 * Shows a payment password dialog 85 percent of the screen wide, with an amount line, a numeric
 * password grid and a close button. builder() creates the dialog and finds the views. So builder()
 * must run before show, dismiss, setMoney or setOnPasswordChangedListener, which all use fields
 * set there. The setters return this so calls can be chained.
 */
package com.draravia.yhup.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.password.GridPasswordView;
import com.draravia.yhup.password.PasswordType;

public class PasswordDialog{
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Display display;
    private ImageView ivClose;
    private TextView tvMoney;
    private GridPasswordView gpvPassword;
	
	public PasswordDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public PasswordDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_password, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		ivClose=(ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only dismisses; no password callback is fired.
				dialog.dismiss();
			}
		});
		gpvPassword=(GridPasswordView) view.findViewById(R.id.gpv_normal);
		// Limits the grid to numeric input.
		gpvPassword.setPasswordType(PasswordType.NUMBER);
		
		tvMoney=(TextView) view.findViewById(R.id.tv_money);
		return this;
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	/**
	 * 输入密码监听
	 */
	public PasswordDialog setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener){
		// Wraps the caller's listener and forwards both callbacks with the same string, so the
		// caller sees exactly what the grid reports.
		gpvPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			
			@Override
			public void onMaxLength(String psw) {
				listener.onMaxLength(psw);
			}
			
			@Override
			public void onChanged(String psw) {
				listener.onChanged(psw);
			}
		});
		return this;
	}
	
	/**
	 * 设置支付金额
	 * @param money>支付金额
	 */
	public PasswordDialog setMoney(String money){
		// Prefixes the yen sign and a space without reformatting the amount: "12.50" becomes "¥
		// 12.50".
		tvMoney.setText("¥ "+money);
		return this;
	}
}
