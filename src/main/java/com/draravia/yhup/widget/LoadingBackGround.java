/*
 * Fills itself with the loading layout when it is inflated and has no logic of its own.
 */
package com.draravia.yhup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.draravia.yhup.R;

/**
 * 加载中背景：整屏显示转圈和“加载中”，与 NoBackGround（无数据/无网络）成对使用，调用方只切换可见性。
 */
public class LoadingBackGround extends LinearLayout {

	public LoadingBackGround(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as the parent attaches the layout's root as its child.
		LayoutInflater.from(context).inflate(R.layout.widget_loading, this);
	}
}
