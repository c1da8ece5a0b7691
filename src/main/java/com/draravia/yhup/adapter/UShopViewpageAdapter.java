/*
 * Serves a fixed list of support fragments to a ViewPager by index through FragmentPagerAdapter,
 * which adds each page on first use and detaches it once it leaves the pager's kept range. The
 * page count is the list size.
 */
package com.draravia.yhup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * U店订单管理：未完成、已完成两页
 */
public class UShopViewpageAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public UShopViewpageAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
