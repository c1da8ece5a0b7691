/*
 * Fills the nested goods list inside an order row, one row per OrderGoods with picture, name, yen
 * price, size, colour and "×" quantity. Rows are inflated only when no recycled view is passed,
 * child views are cached in a ViewHolder stored as the row tag, and each bind rewrites every
 * field. The bottom area appears only for goods with status "4", where its evaluation button opens
 * EvaluationActivity with that goods item. The return button is hidden on every row. Starting the
 * screen needs only a Context, and the current screen stays open.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.ui.my.EvaluationActivity;

import java.util.List;

/**
 * 所有商品
 */
public class OrderItemGoodsAdapter extends BaseAdapter {
    private List<OrderGoods> list;// 数据源
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private ViewHolder viewHolder;
    private Context context;

    public OrderItemGoodsAdapter(List<OrderGoods> list, Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_order, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            ViewGroup.LayoutParams linearParams = viewHolder.ivPic
                    .getLayoutParams();// 取控件layout当前的布局参数
            // 图片宽高均为屏幕宽度的四分之一
            linearParams.height = App.getApplication().getWidth() / 4;
            // Square picture a quarter of the screen width, set only at inflation, since a
            // recycled row keeps its params.
            linearParams.width = App.getApplication().getWidth() / 4;
            viewHolder.ivPic.setLayoutParams(linearParams);

            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tvColor = (TextView) convertView.findViewById(R.id.tv_color);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);

            viewHolder.tvReturn = (TextView) convertView.findViewById(R.id.tv_return);
            viewHolder.tvEvaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
            viewHolder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_order);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderGoods goods = list.get(position);
        // Positions are stored as tags at bind time and read back in the click listener, so a
        // recycled button refers to the row it currently shows.
        viewHolder.tvReturn.setTag(position);
        viewHolder.tvEvaluation.setTag(position);

        viewHolder.tvTitle.setText(goods.getProductName());
        // Literal yen sign plus the price to two decimals: 99.9 shows as ¥99.90.
        viewHolder.tvPrice.setText("\u00a5" + String.format("%.2f", goods.getProductPrice()));
        viewHolder.tvSize.setText(context.getResources().getString(R.string.shoppingcart_size) + goods.getSize());
        viewHolder.tvColor.setText(context.getResources().getString(R.string.shoppingcart_color) + goods.getColor());
        viewHolder.tvNum.setText("×" + goods.getBuyNum());

        // Both branches set visibility, so a recycled row never keeps the bottom area from an
        // earlier item.
        if (goods.getStatus().equals("4")) {// 4:待评价
            viewHolder.rlBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlBottom.setVisibility(View.GONE);
        }
        // Hidden on every bind, whatever the goods status.
        viewHolder.tvReturn.setVisibility(View.INVISIBLE);
        viewHolder.tvEvaluation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int position = (int) arg0.getTag();
                Intent intent = new Intent(context, EvaluationActivity.class);
                Bundle bundle = new Bundle();
                // The goods item reaches the evaluation screen under the key "orderGoods".
                bundle.putSerializable("orderGoods", list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        viewHolder.ivPic.setImageURI(Uri.parse(goods.getProductPic()));

        return convertView;
    }

    // 存放控件
    public class ViewHolder {
        public SimpleDraweeView ivPic;
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvSize;
        public TextView tvColor;
        public TextView tvNum;
        public TextView tvReturn;
        public TextView tvEvaluation;
        public RelativeLayout rlBottom;
    }
}
