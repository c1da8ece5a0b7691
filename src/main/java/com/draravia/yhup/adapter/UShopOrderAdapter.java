/*
 * Fills each order row with the product picture, name, price, contact name and a converted time
 * from a list of order items. Views are looked up once per inflated row and kept in a holder
 * stored in the row's tag. Recycled rows skip the lookups and are only rebound to the item at the
 * current position.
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
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopOrderItem;
import com.draravia.yhup.utils.TimeUtil;

import java.util.List;

public class UShopOrderAdapter extends BaseAdapter {
	private List<UShopOrderItem> list;
	private Context context;
	private ViewHolder viewHolder;
	
	public UShopOrderAdapter(List<UShopOrderItem> list, Context context){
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
		// Only freshly inflated rows get the lookups and the picture sizing; recycled ones reuse
		// the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_ushoporder, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_order_pic);
			// The picture is a square a quarter of the app-reported width, e.g. a width of 720
			// gives 180 by 180.
			ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
			params.height = App.getApplication().getWidth() / 4;
			params.width = App.getApplication().getWidth() / 4;
			viewHolder.ivPic.setLayoutParams(params);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_order_title);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
			viewHolder.tvBuyers = (TextView) convertView.findViewById(R.id.tv_order_buyers);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_order_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UShopOrderItem order = list.get(position);
		viewHolder.tvTitle.setText(order.getProductName());
		// The price always shows two decimals after the yuan sign, e.g. 5 shows as ¥5.00.
		viewHolder.tvPrice.setText("¥"+ String.format("%.2f", order.getProductPrice()));
		viewHolder.tvBuyers.setText(order.getLinkMan());
		// TimeUtil.changeDate converts the item's stored time into the text shown.
		viewHolder.tvTime.setText(TimeUtil.changeDate(order.getTime()));
		viewHolder.ivPic.setImageURI(Uri.parse(order.getProductPic()));
		return convertView;
	}

	/**
	 * Caches one row's views between recycles.
	 */
	public class ViewHolder{
		public SimpleDraweeView ivPic;
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvBuyers;
		public TextView tvTime;
	}
}
