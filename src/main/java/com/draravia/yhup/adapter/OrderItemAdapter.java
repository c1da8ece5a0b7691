/*
 * Lists orders. Each row shows a status label, a nested list of the order's goods, a summary line
 * with the total item count and total price, and up to two action buttons. The adapter gets an
 * orderType in its constructor that is not reassigned afterwards. That value, not each order's own
 * status, decides which buttons appear and what a tap does, so all rows in one adapter share the
 * same actions. Both buttons use the adapter itself as click listener and carry their row position
 * as a tag. onClick branches on the view id and orderType to cancel, pay, open a refund or
 * tracking screen, or confirm receipt for the order at that position.
 */
package com.draravia.yhup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.pay.alipay.PayUtils;
import com.draravia.yhup.request.BalanceRequest;
import com.draravia.yhup.request.OrderRequest;
import com.draravia.yhup.ui.my.ExpressActivity;
import com.draravia.yhup.ui.my.RefundActivity;
import com.draravia.yhup.utils.ShareUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.ListViewForScrollView;
import com.draravia.yhup.widget.PayDialog;
import com.draravia.yhup.wxapi.WXPayEntryActivity;

import java.util.List;

import org.xutils.common.Callback;

public class OrderItemAdapter extends BaseAdapter implements View.OnClickListener {
    private List<OrderItem> list;// 数据源
    private ViewHolder viewHolder;
    /**
     * Used for inflation, resources and starting screens, while activity goes to the request,
     * payment and toast helpers.
     */
    private Context context;
    private String orderType;
    /**
     * Fetched once in the constructor and reused for the summary and label strings on every bind.
     */
    private Resources res;
    private Activity activity;

    /**
     * Handed to BalanceRequest for zero-total payments; nothing in this class assigns it.
     */
    private Callback.Cancelable cancelableBalanceZero;

    public OrderItemAdapter(List<OrderItem> list, Context context, String orderType, Activity activity) {
        this.list = list;
        this.context = context;
        this.orderType = orderType;
        this.activity = activity;
        res = context.getResources();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_orderitem, null);
            viewHolder = new ViewHolder();
            viewHolder.tvAll = (TextView) convertView.findViewById(R.id.tv_all);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.lvContent = (ListViewForScrollView) convertView.findViewById(R.id.lv_content);
            // Made non-focusable once, at inflation, so the nested list does not take focus from
            // the enclosing row.
            viewHolder.lvContent.setFocusable(false);
            viewHolder.rlBtn = (RelativeLayout) convertView.findViewById(R.id.rl_btn);
            viewHolder.line = (View) convertView.findViewById(R.id.view_line);
            viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
            viewHolder.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderItem order = list.get(position);

        // A new goods adapter is built on every bind because a recycled row may now belong to a
        // different order.
        OrderItemGoodsAdapter adapter = new OrderItemGoodsAdapter(order.getList(), context);
        viewHolder.lvContent.setAdapter(adapter);
        // The nested list is made non-clickable, unpressed and disabled so the goods area does not
        // behave as a list of selectable rows.
        viewHolder.lvContent.setClickable(false);
        viewHolder.lvContent.setPressed(false);
        viewHolder.lvContent.setEnabled(false);

        // Sums the buy counts of all goods in the order; goods bought 2 and 3 times give 5 in the
        // summary, and an order with no goods gives 0.
        int num = 0;
        for (int i = 0; i < order.getList().size(); i++) {
            num = num + Integer.valueOf(order.getList().get(i).getBuyNum());
        }
        viewHolder.tvAll.setText(res.getString(R.string.myorder_all1) + num + res.getString(R.string.myorder_num)
                + res.getString(R.string.myorder_total) + order.getTotalPrice() + res.getString(R.string.myorder_expresss));
        // Listener and tag are set on each bind, so after recycling the tag holds the position the
        // row shows now.
        viewHolder.tvLeft.setOnClickListener(this);
        viewHolder.tvLeft.setTag(position);
        viewHolder.tvRight.setOnClickListener(this);
        viewHolder.tvRight.setTag(position);

        // Maps the order's status code to its label; a status other than "1" to "9" leaves the
        // label as it was.
        switch (order.getStatus()) {
            case "1"://待支付
                viewHolder.tvType.setText(R.string.myorder_nopay);
                break;
            case "2"://待发货
                viewHolder.tvType.setText(R.string.myorder_haspay);
                break;
            case "3"://待收货
                viewHolder.tvType.setText(R.string.myorder_hassend);
                break;
            case "4"://待评价
                viewHolder.tvType.setText(R.string.myorder_evaluations);
                break;
            case "5"://已完成
                viewHolder.tvType.setText(R.string.myorder_complete);
                break;
            case "6"://待退货
                viewHolder.tvType.setText(R.string.myorder_reing);
                break;
            case "7"://已退货
                viewHolder.tvType.setText(R.string.myorder_hasreturn);
                break;
            case "8"://已退款
                viewHolder.tvType.setText(R.string.myorder_hasrefund);
                break;
            case "9"://已关闭
                viewHolder.tvType.setText(R.string.myorder_hascancel);
                break;
        }

        // orderType picks the buttons. "1" gives cancel and pay. "2" gives refund only, with the
        // bar hidden when the order is marked non-returnable. "3" gives tracking and confirm
        // receipt. "4", "5" and the exact string "6,7,8" hide the bar. Any other value leaves the
        // bar's visibility as inflated or recycled.
        switch (orderType) {
            case "1":
                viewHolder.rlBtn.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tvLeft.setText(R.string.myorder_cancel);
                viewHolder.tvRight.setText(R.string.myorder_pay);
                break;
            case "2":
                if (order.getNonReturnable().equals("1")) {// 1：不可退货
                    viewHolder.rlBtn.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.rlBtn.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                // INVISIBLE rather than GONE keeps the left button's space in the bar, so the
                // right button stays where it is.
                viewHolder.tvLeft.setVisibility(View.INVISIBLE);
                viewHolder.tvRight.setText(R.string.myorder_refund);
                break;
            case "3":
                viewHolder.rlBtn.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tvLeft.setText(R.string.myorder_express);
                viewHolder.tvRight.setText(R.string.myorder_ok);
                break;
            case "4":
                viewHolder.rlBtn.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
                break;
            case "5":
                viewHolder.rlBtn.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
                break;
            case "6,7,8":
                viewHolder.rlBtn.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    // 存放控件
    public class ViewHolder {
        public TextView tvAll;
        public TextView tvType;
        public ListViewForScrollView lvContent;
        public RelativeLayout rlBtn;
        public View line;
        public TextView tvLeft;
        public TextView tvRight;
    }

    /**
     * Handles taps on both action buttons of every row; the position comes from the tag set in
     * getView and selects the order in list.
     */
    @Override
    public void onClick(View arg0) {
        final int position = (int) arg0.getTag();
        switch (arg0.getId()) {
            case R.id.tv_left:
                switch (orderType) {
                    case "1":// 取消订单
                        // The cancel branch builds OrderRequest with 2, and the confirm-receipt
                        // branch below uses 3, each with the order at this position.
                        new OrderRequest(activity, 2, "", context, list.get(position)).order();
                        break;

                    case "3":// 查看物流
                        Intent intent = new Intent(context, ExpressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderItem", list.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                }
                break;
            case R.id.tv_right:
                switch (orderType) {
                    case "1":// 支付
                        // An order whose total converts to exactly 0 skips the payment dialog and
                        // goes through BalanceRequest.payForZero; any other total opens the
                        // dialog.
                        if (Float.valueOf(list.get(position).getTotalPrice()) == (float) 0.0) {// 支付总额为0
                            BalanceRequest payforzero = new BalanceRequest(activity, cancelableBalanceZero);
                            payforzero.payForZero(list.get(position));
                        } else {
                            // The dialog is built and shown first; the positive-button listener
                            // then reads the pay type chosen in it when tapped.
                            final PayDialog dialog = new PayDialog(context);
                            dialog.builder();
                            dialog.show();
                            dialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (dialog.getPaytype()) {
                                        case 1:// 微信支付
                                            // WeChat payment needs WeChat installed, otherwise
                                            // only a toast appears; the order is stored in
                                            // WXPayEntryActivity's static orderItem field before
                                            // the payment starts.
                                            if (!ShareUtils.isHasWechat(activity)) {
                                                ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
                                            } else {
                                                WXPayEntryActivity.orderItem = list.get(position);
                                                PayUtils.wechatpay(activity, list.get(position));
                                            }
                                            break;
                                        case 2:// 支付宝支付
                                            // For Alipay the dialog is dismissed before payment
                                            // starts; any pay type other than 1 or 2 does nothing.
                                            dialog.dismiss();
                                            PayUtils.alipay(activity, list.get(position), false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                    case "2":// 退款
                        // The refund screen and the tracking screen both receive the order under
                        // the key "orderItem".
                        Intent intent = new Intent(context, RefundActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderItem", list.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case "3":// 确认收货
                        new OrderRequest(activity, 3, "", context, list.get(position)).order();
                        break;
                }
                break;
        }
    }

}
