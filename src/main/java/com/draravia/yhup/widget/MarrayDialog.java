/*
 * Offers two marital-status choices in a dialog half the screen wide. Picking one writes the
 * matching text into the TextView passed in, closes the dialog and sends the new value through
 * AccountRequest. The constructor only records the activity, the target view and the display.
 * builder() inflates the layout and creates the Dialog, so it must run before show() or dismiss().
 */
package com.draravia.yhup.widget;

import android.app.Activity;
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
import com.draravia.yhup.bean.User;
import com.draravia.yhup.request.AccountRequest;

import org.xutils.common.Callback;

public class MarrayDialog implements View.OnClickListener{
    private Activity context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Display display;
    private TextView tv1,tv2;
    private ImageView ivClose;
	private TextView tv;
	/**
	 * Stays 0 until the user picks; tv1 sets 1 and tv2 sets 2.
	 */
	private int marryType=0;
	private Callback.Cancelable cancelable;
	
	public MarrayDialog(Activity context,TextView tv) {
		this.context = context;
		this.tv=tv;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public MarrayDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_marraydialog, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1=(TextView) view.findViewById(R.id.tv1);
		tv1.setOnClickListener(this);
		tv2=(TextView) view.findViewById(R.id.tv2);
		tv2.setOnClickListener(this);
		ivClose=(ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
		return this;
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			// Set before changeMarry runs, because that method reads marryType to build the
			// request.
			marryType=1;
			tv.setText(R.string.account_marray1);
			dialog.dismiss();
			changeMarry();
			break;
		case R.id.tv2:
			marryType=2;
			tv.setText(R.string.account_marray2);
			dialog.dismiss();
			changeMarry();
			break;
		// Closing leaves marryType and tv unchanged, and nothing is sent.
		case R.id.iv_close:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	public int getMarryType() {
		return marryType;
	}

	/**
	 * Changes only the stored value; it neither updates tv nor sends anything.
	 */
	public void setMarryType(int marryType) {
		this.marryType = marryType;
	}

	/**
	 * 修改婚姻状况
	 */
	private void changeMarry() {
		// A new AccountRequest is built for every choice.
		AccountRequest request = new AccountRequest(context, cancelable);
		User user = new User();
		user.setIdcard("");// 身份证号码
		user.setSex("");// 性别
		user.setRealName("");// 真实名
		user.setNickname("");// 昵称
		user.setBusiName("");// 商户/单位名称
		user.setEmail("");// 邮箱地址
		user.setAddress("");// 地址
		user.setBirthday("");// 生日
		user.setMonthWage("");// 月收入
		user.setUserTelephone("");// 用户电话
		// Every other User field is sent as an empty string, and only isMarry carries the choice:
		// tapping tv2 sends "2".
		user.setIsMarry(String.valueOf(marryType));
		request.changeUserInfo(9, user, 1);
	}
}
