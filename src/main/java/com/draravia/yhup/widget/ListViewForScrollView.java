/*
 * Measures a ListView tall enough for all its rows, so an enclosing scroll container does the
 * scrolling instead of the list.
 */
package com.draravia.yhup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 量出全部行高度的 ListView，可放在 ScrollView 里或别的列表的行里。
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加最大高度时 ListView 会量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for its size; a larger
		// value would spill into the mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
