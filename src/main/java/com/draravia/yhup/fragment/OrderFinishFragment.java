/*
 * Finished-orders tab with a two-button radio group. Each check replaces the container's content
 * with a new UShopOrderFragment built with that group's status codes.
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
 * U店已完成订单：已完成（待评价、已评价）、退款两类，各由一个UShopOrderFragment显示
 */
public class OrderFinishFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	/** 已收货：待评价、已完成 */
	private static final String ORDERTYPE_DELIVERED = "4,5";
	/** 退款 */
	private static final String ORDERTYPE_REFUND = "6,7,8";

	public OrderFinishFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderfinish, container, false);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rgp_storemanagements);
		// The listener is set before check(), so the check below fires onCheckedChanged and the
		// delivered list loads as soon as the view is created.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.rbtn_storemanagement_delivered);
		return view;
	}

	/**
	 * 切换分类时换上该状态的订单列表，放在界面FragmentManager管理的本页容器中
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the delivered button maps to refund; for example, checking the refund
		// button passes "6,7,8".
		String orderType = checkedId == R.id.rbtn_storemanagement_delivered ? ORDERTYPE_DELIVERED : ORDERTYPE_REFUND;
		// A new list fragment is created on each switch, and replace removes the one previously
		// shown in that container.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_storemanagements, new UShopOrderFragment(orderType)).commit();
	}
}
