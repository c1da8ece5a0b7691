/*
 * Builds a six-cell password field. init fills the first LinearLayout child of the inflated layout
 * with equal-width cells split by thin dividers. It then wires the transparent inputView so that
 * each text change redraws the cells and notifies the listener. The cells array is the state
 * shared by init and showCells. The length filter keeps the text at six characters or fewer, so
 * showCells never indexes past the array.
 */
package com.draravia.yhup.password;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;

/**
 * 格子密码输入框：一排 6 个格子，输入由盖在格子上的透明 EditText（inputView）接收，
 * 每个格子显示一个圆点。每次变化回调 onChanged，输满 6 位回调 onMaxLength。
 */
public class GridPasswordView extends FrameLayout {
	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;
	/** 格子里代替密码字符显示的圆点 */
	private static final String PASSWORD_DOT = "●";

	private EditText inputView;
	private TextView[] cells = new TextView[PASSWORD_LENGTH];
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.gridpasswordview, this);
		// 布局里第一个子控件是放格子的横排 LinearLayout
		LinearLayout llCells = (LinearLayout) getChildAt(0);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i > 0) {
				// 格子之间的竖线
				View divider = new View(context);
				divider.setBackgroundColor(getResources().getColor(R.color.password_line));
				// Divider width is one dp in pixels but never below one pixel: density 0.75 gives
				// 1 px, density 2 gives 2 px.
				llCells.addView(divider, new LinearLayout.LayoutParams((int) Math.max(1, density),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(getResources().getColor(R.color.gray1));
			cell.setTextSize(18);
			cell.setBackgroundColor(getResources().getColor(R.color.white));
			// Width 0 with weight 1 splits the space left after the fixed-width dividers evenly
			// among the six cells.
			llCells.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			cells[i] = cell;
		}
		inputView = (EditText) findViewById(R.id.inputView);
		// Capping the text at six characters is what lets onMaxLength fire exactly when the length
		// equals PASSWORD_LENGTH.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		// Must come after inputView is looked up, because it sets that view's input type.
		setPasswordType(PasswordType.NUMBER);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				showCells(psw);
				// Cells are redrawn even with no listener. onMaxLength follows onChanged for the
				// same text, and fires again whenever the text returns to six characters, for
				// example after deleting one and typing another.
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
	}

	/**
	 * 把已输入的字符显示到格子里
	 */
	private void showCells(String psw) {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Example: with three characters typed, cells 0 to 2 show a dot and cells 3 to 5 are
			// cleared.
			if (i < psw.length()) {
				cells[i].setText(PASSWORD_DOT);
			} else {
				cells[i].setText("");
			}
		}
	}

	/**
	 * 设置输入类型（数字密码）
	 */
	public void setPasswordType(PasswordType passwordType) {
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 密码输入监听
	 */
	public interface OnPasswordChangedListener {
		/**
		 * 密码每次变化时调用
		 */
		public void onChanged(String psw);

		/**
		 * 输满 6 位时调用
		 */
		public void onMaxLength(String psw);
	}
}
