/*
 * Unfinished-orders tab with a two-button radio group. Each check replaces the container's content
 * with a new UShopOrderFragment built with the paid or shipped status code.
 */
package com.draravia.yhup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.draravia.yhup.R;

/**
 * U店未完成订单：已付款、已发货两类，各由一个UShopOrderFragment显示
 */
public class OrderUnfinishFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	/** 已付款 */
	private static final String ORDERTYPE_PAID = "2";
	/** 已发货 */
	private static final String ORDERTYPE_SHIPPED = "3";

	public OrderUnfinishFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderunfinish, container, false);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rgp_storemanagement);
		// The listener is set before check(), so the check below fires onCheckedChanged and the
		// paid list loads as soon as the view is created.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.rbtn_storemanagement_paid);
		return view;
	}

	/**
	 * 切换分类时换上该状态的订单列表。支持库的Fragment没有子FragmentManager，
	 * 列表放进本页布局中的容器，由界面的FragmentManager管理（容器id与已完成页不同）。
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Anything other than the paid button maps to shipped, so the paid button passes "2" and
		// the other button passes "3".
		String orderType = checkedId == R.id.rbtn_storemanagement_paid ? ORDERTYPE_PAID : ORDERTYPE_SHIPPED;
		// A new list fragment is created on each switch, and replace removes the one previously
		// shown in that container.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_storemanagement, new UShopOrderFragment(orderType)).commit();
	}
}
