/*
 * Replaces a view's background with one that keeps the old background and adds press feedback. On
 * API 21 and above this is a ripple; below that, a flat color is shown while the view is pressed.
 */
package com.draravia.yhup.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.draravia.yhup.R;

/**
 * 给控件加上点击水波纹效果（5.0以下为按下变暗）
 */
public class RippleEffectHelper {

	public static void addRippleEffectInView(View view) {
		// 水波纹颜色：半透明黑
		int rippleColor = view.getResources().getColor(R.color.ripple);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 以原背景为内容，遮罩限定在控件范围内
			view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor),
					view.getBackground(), new ColorDrawable(Color.WHITE)));
		} else {
			StateListDrawable drawable = new StateListDrawable();
			// Order matters: the pressed entry must come before the empty state set, because the
			// empty set matches every state.
			drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(rippleColor));
			drawable.addState(new int[] {}, view.getBackground());
			view.setBackgroundDrawable(drawable);
		}
	}
}
