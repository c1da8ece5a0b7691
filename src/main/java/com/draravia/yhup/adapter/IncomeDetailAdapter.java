/*
 * Lists the U shop's income records, one row each with product name, order time and earned amount.
 * Rows are recycled through a ViewHolder kept in the view's tag, and the time string is turned
 * into display text by TimeUtil.changeDate, whose format is set there.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.Income;
import com.draravia.yhup.utils.TimeUtil;

import java.util.List;

/**
 * 收益明细
 */
public class IncomeDetailAdapter extends BaseAdapter {
	private List<Income> list;
	private Context context;
	private ViewHolder viewHolder;

	public IncomeDetailAdapter(List<Income> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_incomedetail, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_incomedetail_title);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_incomedetail_date);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_incomedetail_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Income income = list.get(position);
		viewHolder.tvTitle.setText(income.getProductName());
		// 下单时间为毫秒数
		viewHolder.tvDate.setText(TimeUtil.changeDate(income.getOrderTime()));
		// The amount is shown as raw text after a plus sign, e.g. an income of "12.50" appears as
		// "+12.50"; no parsing or rounding happens here.
		viewHolder.tvMoney.setText("+" + income.getIncomeMoney());
		return convertView;
	}

	public class ViewHolder {
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvMoney;
	}
}
