/*
 * Lists member entries, each with a head picture, nickname, address, join time and total income.
 * The row layout is inflated once per new row and its views are kept in a holder in the row's tag.
 * Recycled rows are only rebound to the member at the current position.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.bean.Vip;

import java.util.List;

public class VipAdapter extends BaseAdapter {

	private List<Vip> list;
	private Context context;
	private ViewHolder viewHolder;

	public VipAdapter(List<Vip> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation and lookups by reusing the holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_vip, null);
			viewHolder = new ViewHolder();
			viewHolder.ivHead = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_vip_pic);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_vip_name);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_vip_address);
			viewHolder.tvCost = (TextView) convertView
					.findViewById(R.id.tv_vip_cost);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_vip_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Vip vip = list.get(position);
		viewHolder.tvName.setText(vip.getNickName());
		// Address, join time and income each get a fixed Chinese label followed by two spaces
		// before the value.
		viewHolder.tvAddress.setText("地址:  "+vip.getAddress());
		viewHolder.tvTime.setText("加入时间:  "+vip.getLoginTime());
		// Income is shown with two decimals, e.g. 1234.5 becomes 1234.50.
		viewHolder.tvCost.setText("总效益:  "+String.format("%.2f", vip.getIncome()));
		// The head picture is loaded from the member's image URL string.
		viewHolder.ivHead.setImageURI(Uri.parse(vip.getImageUrl()));
		return convertView;
	}

	/**
	 * Caches one row's views between recycles.
	 */
	public class ViewHolder {
		public SimpleDraweeView ivHead;
		public TextView tvName;
		public TextView tvAddress;
		public TextView tvTime;
		public TextView tvCost;
	}

}
