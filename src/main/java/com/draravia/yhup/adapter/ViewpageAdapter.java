/*
 * Pages framework android.app fragments in a ViewPager, which FragmentPagerAdapter does not
 * handle. instantiateItem queues an add for each fragment not yet added into one shared
 * transaction, and finishUpdate commits that batch and runs it at once. destroyItem does nothing,
 * so once added a page stays in the FragmentManager.
 */
package com.draravia.yhup.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 在ViewPager中分页显示android.app.Fragment。
 * 每页第一次显示时加入FragmentManager，之后一直保留：这些页在onCreateView中注册EventBus，
 * 分离后重建视图会重复注册。
 */
public class ViewpageAdapter extends PagerAdapter {
	private ArrayList<Fragment> fragments;
	private FragmentManager fragmentManager;
	/**
	 * Open transaction that collects the adds of one pager update; it is null whenever nothing is
	 * pending.
	 */
	private FragmentTransaction transaction;

	public ViewpageAdapter(ArrayList<Fragment> fragments, FragmentManager fragmentManager) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// Fragments already added are returned as they are, so each page is added at most once
		// into the container's id.
		if (!fragment.isAdded()) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			transaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Commits the batched adds even after state has been saved, then runs them at once so
			// each fragment's view exists before isViewFromObject compares it.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches a pager child to its page by identity with the fragment's current view; a
		// fragment whose view is not yet created matches nothing.
		return ((Fragment) object).getView() == view;
	}
}
