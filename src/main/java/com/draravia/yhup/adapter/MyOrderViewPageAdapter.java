/*
 * Pages the my-orders status fragments through the fragment-list pager base class, changing only
 * destroyItem so pages scrolled away are never detached.
 */
package com.draravia.yhup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 我的订单各状态页
 */
public class MyOrderViewPageAdapter extends UShopViewpageAdapter {

	/**
	 * The fragment list and manager go straight to UShopViewpageAdapter, which keeps the list and
	 * serves pages by index.
	 */
	public MyOrderViewPageAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
		super(fragments, fm);
	}

	/**
	 * 滑出的页不分离，保留其视图：订单页在onCreateView中注册EventBus，重建视图会重复注册
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
