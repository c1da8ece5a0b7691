/*
 * Shows the goods of an order as list rows, each with picture, name, price, size, colour and
 * quantity built from string resources plus the item's fields. Rows are inflated only when no
 * recycled view is given, with child views cached in a ViewHolder kept as the row tag, and every
 * bind rewrites all fields. An evaluation area appears only for goods whose status is "4". Tapping
 * it opens EvaluationActivity with that goods item in the intent extras and then finishes the
 * hosting activity, so going back from the evaluation screen does not return to this list.
 */
package com.draravia.yhup.adapter;

import android.app.Activity;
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
public class OrderGoodsAdapter extends BaseAdapter {
    private List<OrderGoods> list;// 数据源
    /**
     * Reassigned on every getView call; it points at the holder of the row currently being bound.
     */
    private ViewHolder viewHolder;
    private Activity context;

    public OrderGoodsAdapter(List<OrderGoods> list, Activity context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_ordergoods, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            ViewGroup.LayoutParams linearParams = viewHolder.ivPic
                    .getLayoutParams();// 取控件layout当前的布局参数
            // 图片宽高均为屏幕宽度的四分之一
            linearParams.height = App.getApplication().getWidth() / 4;
            // Set only when the row is inflated, since a recycled row keeps these params; a
            // 720-pixel-wide screen gives a 180-pixel square.
            linearParams.width = App.getApplication().getWidth() / 4;
            viewHolder.ivPic.setLayoutParams(linearParams);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tvColor = (TextView) convertView.findViewById(R.id.tv_color);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.rlEvaluation = (RelativeLayout) convertView.findViewById(R.id.rl_evaluation);
            viewHolder.tvEvaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderGoods order = list.get(position);
        viewHolder.tvTitle.setText(order.getProductName());
        // The currency symbol resource is followed by the price to two decimals, so a price of 8
        // shows as that symbol plus "8.00".
        viewHolder.tvPrice.setText(context.getResources().getString(R.string.shoppingcart_symbol)
                + String.format("%.2f", order.getProductPrice()));
        viewHolder.tvSize.setText(context.getResources().getString(R.string.shoppingcart_size) + order.getSize());
        viewHolder.tvColor.setText(context.getResources().getString(R.string.shoppingcart_color) + order.getColor());
        viewHolder.tvNum.setText(context.getResources().getString(R.string.orderinfo_num) + order.getBuyNum());
        viewHolder.ivPic.setImageURI(Uri.parse(order.getProductPic()));

        // Visibility is set in both branches, so a recycled row that showed the evaluation area
        // hides it again for goods in any other status.
        if (order.getStatus().equals("4")) {
            viewHolder.rlEvaluation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlEvaluation.setVisibility(View.GONE);
        }
        // The position is stored on the button at bind time and read back in onClick, so a
        // recycled button always refers to the row it currently shows.
        viewHolder.tvEvaluation.setTag(position);
        viewHolder.tvEvaluation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int position = (int) arg0.getTag();
                Intent intent = new Intent(context, EvaluationActivity.class);
                Bundle bundle = new Bundle();
                // The goods item goes to the evaluation screen under the key "orderGoods".
                bundle.putSerializable("orderGoods", list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
                // The hosting activity is closed right after the evaluation screen starts, which
                // is why the context is held as an Activity rather than a plain Context.
                context.finish();
            }
        });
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
        public RelativeLayout rlEvaluation;
        public TextView tvEvaluation;
    }
}
