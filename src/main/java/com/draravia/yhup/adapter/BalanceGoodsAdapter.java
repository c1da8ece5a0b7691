/*
 * Renders shopping cart items as read-only rows. Each row shows a square thumbnail, the product
 * name, labeled color, size and quantity, and the line total. getView inflates the row and caches
 * its views in a ViewHolder on first use, then rebinds from the ShoppingCart at that position on
 * every call. Labels and the currency symbol come from string resources loaded once in the
 * constructor.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;

import java.util.List;

public class BalanceGoodsAdapter extends BaseAdapter{

    private List<ShoppingCart> listshoppingcart;
    private Context context;
    private Resources res;

    public BalanceGoodsAdapter(List<ShoppingCart> shoppingcart,Context context){
        this.listshoppingcart=shoppingcart;
        this.context =context;
        // Resources are taken from the application object, not from the passed context.
        this.res= App.getApplication().getResources();

    }

    @Override
    public int getCount() {
        return listshoppingcart.size();
    }

    @Override
    public Object getItem(int position) {
        return listshoppingcart.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private ViewHolder viewHolder;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_list_balancecenter, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic=(SimpleDraweeView)convertView.findViewById(R.id.iv_pic);
            // The thumbnail side is a quarter of App's stored width by integer division; for
            // example, 1080 gives 270. It is set only when the row is inflated.
            ViewGroup.LayoutParams params=viewHolder.ivPic.getLayoutParams();
            params.height=App.getApplication().getWidth()/4;
            params.width=App.getApplication().getWidth()/4;
            viewHolder.ivPic.setLayoutParams(params);
            viewHolder.tvColor=(TextView)convertView.findViewById(R.id.tv_color);
            viewHolder.tvPrice=(TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.tvSize=(TextView)convertView.findViewById(R.id.tv_size);
            viewHolder.tvNum=(TextView)convertView.findViewById(R.id.tv_num);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShoppingCart shoppingcartinfo=listshoppingcart.get(position);
        viewHolder.tvColor.setText(new StringBuilder().append(res.getString(R.string.shoppingcart_color)).append(shoppingcartinfo.getColor()).toString());
        viewHolder.tvSize.setText(new StringBuilder().append(res.getString(R.string.shoppingcart_size)).append(shoppingcartinfo.getSize()).toString());
        // This plain count is overwritten below by the labeled text, so only the labeled form is
        // shown.
        viewHolder.tvNum.setText(String.valueOf(shoppingcartinfo.getNumber()));
        viewHolder.ivPic.setTag(position);
        viewHolder.tvTitle.setText(shoppingcartinfo.getProductName());
        viewHolder.ivPic.setImageURI(Uri.parse(shoppingcartinfo.getImg()));
        viewHolder.tvNum.setText(new StringBuilder().append(res.getString(R.string.shoppingcart_num)).append(String.valueOf(shoppingcartinfo.getNumber())).toString());
        viewHolder.tvNum.setTag(position);
        // The line total is unit price times quantity with two decimals; for example, 12.5 × 3
        // gives "37.50" after the symbol. String.format uses the default locale, so the decimal
        // mark may be a comma.
        viewHolder.tvPrice.setText(res.getString(R.string.shoppingcart_symbol) + String.format("%.2f", shoppingcartinfo.getPriceShow() * shoppingcartinfo.getNumber()));
        return convertView;
    }

    public class ViewHolder {
        public SimpleDraweeView ivPic;
        public TextView tvTitle;
        public TextView tvColor;
        public TextView tvSize;
        public TextView tvPrice;
        public TextView tvNum;
        public TextView tvDelete;
    }
}
