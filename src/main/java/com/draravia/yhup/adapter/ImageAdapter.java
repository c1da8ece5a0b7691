/*
 * Shows a product's detail images as a vertical list, one SimpleDraweeView per URL string, with
 * Fresco loading each picture from the parsed URI. Row views are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;

import java.util.List;

/**
 * 商品详情的图文内容，每行一张图片
 */
public class ImageAdapter extends BaseAdapter {
	private List<String> list;// 图片地址
	private Context context;
	private ViewHolder viewHolder;

	public ImageAdapter(List<String> list, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_image, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled view gets a new URI here, so Fresco replaces the picture it showed for its
		// previous row.
		viewHolder.ivPic.setImageURI(Uri.parse(list.get(position)));
		return convertView;
	}

	public class ViewHolder {
		public SimpleDraweeView ivPic;
	}
}
