/*
 * Binds a list of GoodsSale records to rows of a list widget, one inflated row layout per item.
 * getView inflates a row only when no recycled view is passed, caches its child views in a
 * ViewHolder stored as the row's tag, and then refills every field from the item at that position,
 * so recycled rows never show stale text. The picture is sized once, at inflation, to a square a
 * quarter of the screen width. Each row's share icon builds a message from the product name, the
 * detail address constant and the product id, and hands it to ShareUtils.
 */
package com.draravia.yhup.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.GoodsSale;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.ShareUtils;

import java.util.List;

/**
 * 商品信息
 */
public class GoodsAdapter extends BaseAdapter {
    private List<GoodsSale> list;// 数据源
    /**
     * Holds whichever holder getView bound last; it is reassigned on every call, so it only means
     * something inside a single getView.
     */
    private ViewHolder viewHolder;
    private Activity context;

    public GoodsAdapter(List<GoodsSale> list, Activity context) {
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is available for reuse; only then is the layout inflated
        // and its children looked up, which keeps findViewById out of the scrolling path.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_goodssale, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_goodssale_pic);
            ViewGroup.LayoutParams linearParams = viewHolder.ivPic
                    .getLayoutParams();// 取控件layout当前的布局参数
            // 图片宽高均为屏幕宽度的四分之一
            linearParams.height = App.getApplication().getWidth() / 4;
            // Sizing happens only at inflation because recycled rows keep their layout params; a
            // 1080-pixel-wide screen gives a 270 by 270 picture.
            linearParams.width = App.getApplication().getWidth() / 4;
            viewHolder.ivPic.setLayoutParams(linearParams);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_goodssale_title);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goodssale_price);
            viewHolder.ivShare = (ImageView) convertView.findViewById(R.id.iv_goodssale_share);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_goodssale_num);
            viewHolder.tvCollect = (TextView) convertView.findViewById(R.id.tv_goodssale_collect);
            viewHolder.tvInventory = (TextView) convertView.findViewById(R.id.tv_goodssale_inventory);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_goodssale_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GoodsSale goodssale = list.get(position);
        viewHolder.tvTitle.setText(goodssale.getProductName());
        // Two fixed decimals in the default locale: a price of 12.5 shows as ¥12.50.
        viewHolder.tvPrice.setText("\u00a5" + String.format("%.2f", goodssale.getPriceShow()));
        viewHolder.tvNum.setText("销量  " + goodssale.getSellNum());
        viewHolder.tvCollect.setText("收藏  " + goodssale.getCollect());
        viewHolder.tvInventory.setText("库存   " + goodssale.getInvNum());
        viewHolder.tvDate.setText("添加日期：" + goodssale.getOnlineTime());
        viewHolder.ivPic.setImageURI(Uri.parse(goodssale.getImageUrl()));

        // A fresh listener is set on each bind, so the captured goodssale is the item this row
        // shows now, not the one the recycled view held before.
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ShareUtils.shareMsg(context, "分享到", "",
                        "我在示例商城发现这件商品很不错哦~快来看看吧！" + goodssale.getProductName() + COMMONURLYHUP.DETAIL
                                + goodssale.getId(), "");
            }
        });

        return convertView;
    }

    // 存放控件
    public class ViewHolder {
        public SimpleDraweeView ivPic;
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvNum;
        public TextView tvCollect;
        public TextView tvInventory;
        public TextView tvDate;
        public ImageView ivShare;
    }
}
