/*
 * Serves as both the pull-to-refresh header view and its UI handler: the PtrFrameLayout calls the
 * handler methods as a pull moves through reset, prepare, refresh and complete, and each call
 * swaps the arrow, spinner and label. While the finger drags, onUIPositionChange switches between
 * the pull and release prompts when the position crosses the refresh offset. The constructor
 * leaves the header in the pull state.
 */
package com.draravia.yhup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draravia.yhup.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部：同时作为 PtrFrameLayout 的 header 和 PtrUIHandler。
 * 下拉时显示向下箭头和“下拉刷新”，超过刷新位置显示向上箭头和“松开刷新”，刷新中显示转圈。
 */
public class TTRefreshHeader extends FrameLayout implements PtrUIHandler {
	private ImageView ivArrow;
	private TextView tvRefresh;
	private ProgressBar pbRefreshing;

	public TTRefreshHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tt_refresh_header_layout, this);
		ivArrow = (ImageView) findViewById(R.id.refresh_image);
		tvRefresh = (TextView) findViewById(R.id.refresh_text);
		pbRefreshing = (ProgressBar) findViewById(R.id.refreshing_image);
		showPull();
	}

	/**
	 * 下拉状态：箭头向下
	 */
	private void showPull() {
		pbRefreshing.setVisibility(View.GONE);
		ivArrow.setVisibility(View.VISIBLE);
		// Rotation is set absolutely, to 0 here and 180 in showRelease, so repeated calls never
		// add up.
		ivArrow.setRotation(0);
		tvRefresh.setText(R.string.refresh_pull);
	}

	/**
	 * 可松开状态：箭头向上
	 */
	private void showRelease() {
		pbRefreshing.setVisibility(View.GONE);
		ivArrow.setVisibility(View.VISIBLE);
		ivArrow.setRotation(180);
		tvRefresh.setText(R.string.refresh_release);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		showPull();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		showPull();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		ivArrow.setVisibility(View.GONE);
		pbRefreshing.setVisibility(View.VISIBLE);
		tvRefresh.setText(R.string.refresh_refreshing);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// Hides both the arrow and the spinner, leaving only the completion text until the next
		// reset or prepare.
		pbRefreshing.setVisibility(View.GONE);
		ivArrow.setVisibility(View.GONE);
		tvRefresh.setText(R.string.refresh_complete);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		// 只在手指拖动、还未开始刷新时根据是否越过刷新位置切换提示
		if (!isUnderTouch || status != PtrFrameLayout.PTR_STATUS_PREPARE) {
			return;
		}
		int offsetToRefresh = frame.getOffsetToRefresh();
		int currentPos = ptrIndicator.getCurrentPosY();
		int lastPos = ptrIndicator.getLastPosY();
		// Only a crossing changes the prompt. With an offset of 100, moving from 95 to 105 shows
		// release and moving from 105 to 95 shows pull; moves that stay on one side, or land
		// exactly on 100, change nothing.
		if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
			showPull();
		} else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
			showRelease();
		}
	}
}
