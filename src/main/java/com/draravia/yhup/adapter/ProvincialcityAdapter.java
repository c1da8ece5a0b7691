/*
 * Fills a list for picking a province, city or district, one text row per Provincialcity showing
 * its area name. The row text comes only from getAreaName, so every level of area is shown the
 * same way; rows are recycled through a ViewHolder kept in the view's tag and the list is read
 * live from the caller's reference.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.Provincialcity;

import java.util.List;

/**
 * 省、市、区选择列表
 */
public class ProvincialcityAdapter extends BaseAdapter {
	private List<Provincialcity> list;
	private Context context;
	private ViewHolder viewHolder;

	public ProvincialcityAdapter(List<Provincialcity> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_provincialcity, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(list.get(position).getAreaName());
		return convertView;
	}

	public class ViewHolder {
		public TextView tvName;
	}
}
