/*
 * Shows the details of one order, passed in as the "orderItem" intent extra, and offers the
 * actions that fit its status. onCreate calls initUI, which reads the extra, binds the views,
 * registers click handlers and picks a status panel by switching on the status string. showData
 * then fills in the contact details, goods list, totals, message, order number and times. onClick
 * routes button taps to other activities or to OrderRequest calls. It also keeps the chosen
 * payment method in paytype, which the pay button reads later.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.OrderGoodsAdapter;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.pay.alipay.PayUtils;
import com.draravia.yhup.request.AddressRequest;
import com.draravia.yhup.request.OrderRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.TimeUtil;
import com.draravia.yhup.widget.ListViewForScrollView;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.wxapi.WXPayEntryActivity;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 * 
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private Title title;
	private LinearLayout llOrderinfo;
	private LoadingBackGround loadingBg;
	private NoBackGround noBg;
	private TextView tvOrderType;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvPhone;
	private ListViewForScrollView lvGoods;
	private TextView tvTotal;
	private TextView tvMessage;
	private TextView tvOrderNum;
	private TextView tvCreatTime;
	private TextView tvPayTime;
	private TextView tvSendTime;
	private TextView tvCompleteTime;
	// 选择支付方式
	private LinearLayout llPaytype;
	private RelativeLayout rlWechat;
	private RelativeLayout rlAlipay;
	private TextView tvWechat;
	private TextView tvAlipay;
	private TextView tvYibao;
	private RelativeLayout rlYibao;

	private RelativeLayout rlNopay;
	private TextView tvNopayTotal;

	private TextView tvNopayCancel;
	private TextView tvNopayBalance;
	private RelativeLayout rlHaspay;
	private TextView tvHaspayRefund;
	private RelativeLayout rlHassend;
	private TextView tvHassendExpress;
	private TextView tvHassendOk;
	private RelativeLayout rlEvaluation;
	private TextView tvServer;

	/**
	 * Backing list for the goods adapter; showData appends the order's goods here and then
	 * notifies the adapter.
	 */
	private List<OrderGoods> list = new ArrayList<OrderGoods>();
	private OrderGoodsAdapter adapter;
	/**
	 * Read once from the intent extras in initUI, then forwarded unchanged to the refund and
	 * express pages, to OrderRequest and to the payment helpers.
	 */
	private OrderItem orderItem;

	private Callback.Cancelable cancelableAddress;
	private Address address;

	/**
	 * Starts at 1, so tapping pay without choosing a method takes the WeChat branch; the value 3
	 * has no branch in the pay switch, so pay then does nothing.
	 */
	private int paytype = 1;// 1代表微信 2 代表支付宝 3代表易宝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_orderinfo);
		initUI();
		showData();
	}

	private void initUI() {

		Intent intent = this.getIntent();
		// getExtras() returns null when the intent carries no extras, so the caller must supply a
		// Bundle holding a serializable OrderItem under "orderItem"; the status switch below
		// dereferences it directly.
		orderItem = (OrderItem) intent.getExtras().getSerializable("orderItem");
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.orderinfo_title, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		lvGoods = (ListViewForScrollView) this.findViewById(R.id.lv_goods);
		// The adapter wraps this same list instance, so later additions to list show up after
		// notifyDataSetChanged.
		adapter = new OrderGoodsAdapter(list, this);
		lvGoods.setAdapter(adapter);
		llOrderinfo = (LinearLayout) findViewById(R.id.ll_orderinfo);
		loadingBg = (LoadingBackGround) findViewById(R.id.loading);
		noBg = (NoBackGround) findViewById(R.id.nobg);
		tvOrderType = (TextView) findViewById(R.id.tv_ordertype);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvPhone = (TextView) findViewById(R.id.tv_phone);

		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvOrderNum = (TextView) findViewById(R.id.tv_ordernum);
		tvCreatTime = (TextView) findViewById(R.id.tv_creattime);
		tvPayTime = (TextView) findViewById(R.id.tv_paytime);
		tvSendTime = (TextView) findViewById(R.id.tv_sendtime);
		tvCompleteTime = (TextView) findViewById(R.id.tv_completetime);

		llPaytype = (LinearLayout) findViewById(R.id.ll_paytype);

		rlAlipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rlAlipay.setOnClickListener(this);
		rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rlWechat.setOnClickListener(this);
		rlYibao = (RelativeLayout) findViewById(R.id.rl_yibao);
		rlYibao.setOnClickListener(this);

		tvWechat = (TextView) findViewById(R.id.tv_wechat);
		tvAlipay = (TextView) findViewById(R.id.tv_alipay);
		tvYibao = (TextView) findViewById(R.id.tv_yibao);

		rlNopay = (RelativeLayout) findViewById(R.id.rl_nopay);
		tvNopayTotal = (TextView) findViewById(R.id.tv_nopay_total);

		tvNopayCancel = (TextView) findViewById(R.id.tv_nopay_cancel);
		tvNopayCancel.setOnClickListener(this);
		tvNopayBalance = (TextView) findViewById(R.id.tv_nopay_balance);
		tvNopayBalance.setOnClickListener(this);
		rlHaspay = (RelativeLayout) findViewById(R.id.rl_haspay);
		tvHaspayRefund = (TextView) findViewById(R.id.tv_haspay_refund);
		tvHaspayRefund.setOnClickListener(this);
		rlHassend = (RelativeLayout) findViewById(R.id.rl_hassend);
		tvHassendExpress = (TextView) findViewById(R.id.tv_hassend_express);
		tvHassendExpress.setOnClickListener(this);
		tvHassendOk = (TextView) findViewById(R.id.tv_hassend_ok);
		tvHassendOk.setOnClickListener(this);
		rlEvaluation = (RelativeLayout) findViewById(R.id.rl_complete);
		tvServer = (TextView) findViewById(R.id.tv_evaluation_server);
		tvServer.setOnClickListener(this);

		// Status codes are compared as strings; for example, "3" shows the panel with the express
		// and confirm-receipt buttons. Statuses "5" to "8" share one layout and differ only in the
		// icon. "9" only sets the label, and an unknown code leaves both label and panels
		// untouched.
		switch (orderItem.getStatus()) {
		case "1":// 待付款
			showNopay();
			tvOrderType.setText(R.string.myorder_nopay);
			break;
		case "2":
			showHaspay();
			tvOrderType.setText(R.string.myorder_haspay);
			break;
		case "3":
			showHassend();
			tvOrderType.setText(R.string.myorder_hassend);
			break;
		case "4":
			tvOrderType.setText(R.string.myorder_evaluations);
			showEvaluation();
			break;
		case "5":
			tvOrderType.setText(R.string.myorder_complete);
			showCompleteReturnRefund(R.drawable.ic_complete);
			break;
		case "6":
			tvOrderType.setText(R.string.myorder_reing);
			showCompleteReturnRefund(R.drawable.ic_return);
			break;
		case "7":
			tvOrderType.setText(R.string.myorder_hasreturn);
			showCompleteReturnRefund(R.drawable.ic_return);
			break;
		case "8":
			tvOrderType.setText(R.string.myorder_hasrefund);
			showCompleteReturnRefund(R.drawable.ic_refund);
			break;
		case "9":
			tvOrderType.setText(R.string.myorder_hascancel);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取收货地址
	 * 
	 */
	private void getAddress() {
		AddressRequest request = new AddressRequest(activity,
				cancelableAddress, orderItem.getAddressId());
		request.getAddressData();
	}

	/**
	 * 显示订单详情数据
	 * 
	 */
	private void showData() {
		Resources res = this.getResources();
		tvName.setText(orderItem.getLinkMan());
		tvAddress.setText(orderItem.getAddress());
		tvPhone.setText(orderItem.getTelephone());
		// Copies every OrderGoods from the order into the adapter's list; each call appends, so
		// this relies on showData running once per page.
		for (int i = 0; i < orderItem.getList().size(); i++) {
			list.add(orderItem.getList().get(i));
		}
		adapter.notifyDataSetChanged();
		// Double.valueOf throws NumberFormatException on a non-numeric total; a value such as
		// "12.5" is shown as the currency symbol followed by "12.50".
		double total = Double.valueOf(orderItem.getTotalPrice());
		tvTotal.setText(new StringBuilder(res.getString(R.string.shoppingcart_symbol)).append(String.format("%.2f", total)) + "");
		// The pending-payment bar shows the same amount, preceded by the total label and the
		// symbol.
		tvNopayTotal.setText(new StringBuilder(res.getString(R.string.balancecenter_total)).append(res.getString(R.string.shoppingcart_symbol)).append(String.format("%.2f", total)) + "");
		// The literal text "null" is treated as no message and replaced by the no-message string;
		// a real null reference here would throw.
		tvMessage.setText(orderItem.getOrderDesc().equals("null")?res.getString(R.string.orderinfo_message)+res.getString(R.string.balancecenter_nomessage):res.getString(R.string.orderinfo_message)+orderItem.getOrderDesc()); 
		tvOrderNum.setText(res.getString(R.string.orderinfo_ordernum)+orderItem.getOrderNO());
		// Create and pay times are left empty when they hold the text "null"; otherwise they are
		// prefixed with a label and reformatted through TimeUtil.changeDate.
		tvCreatTime.setText(orderItem.getCreateTime().equals("null")?"":res.getString(R.string.orderinfo_creattime)+TimeUtil.changeDate(orderItem.getCreateTime()));
		tvPayTime.setText(orderItem.getPayTime().equals("null")?"":res.getString(R.string.orderinfo_paytime)+TimeUtil.changeDate(orderItem.getPayTime()));
	}

	/**
	 * 显示订单“待付款”时的页面
	 * 
	 */
	private void showNopay() {
		tvOrderType.setText(R.string.myorder_nopay);
		// setCompoundDrawables draws using the drawable's own bounds, so without this setBounds
		// call the icon would have zero size and not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_nopay);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOrderType.setCompoundDrawables(drawable, null, null, null);
		rlNopay.setVisibility(View.VISIBLE);
		llPaytype.setVisibility(View.VISIBLE);
		tvCreatTime.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示订单“待发货“时的页面
	 * 
	 */
	private void showHaspay() {
		tvOrderType.setText(R.string.myorder_haspay);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_pay);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOrderType.setCompoundDrawables(drawable, null, null, null);
		rlHaspay.setVisibility(View.VISIBLE);
		tvCreatTime.setVisibility(View.VISIBLE);
		tvPayTime.setVisibility(View.VISIBLE);
		// Only the exact value "1" hides the refund button; any other value shows it, and a null
		// value would throw.
		if (orderItem.getNonReturnable().equals("1")) {
			tvHaspayRefund.setVisibility(View.GONE);
		} else {
			tvHaspayRefund.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示订单“待收货“时的页面
	 * 
	 */
	private void showHassend() {
		tvOrderType.setText(R.string.myorder_hassend);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_hassend);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOrderType.setCompoundDrawables(drawable, null, null, null);
		rlHassend.setVisibility(View.VISIBLE);
		tvCreatTime.setVisibility(View.VISIBLE);
		tvPayTime.setVisibility(View.VISIBLE);
		tvSendTime.setVisibility(View.GONE);
	}

	/**
	 * 显示订单“待评价“时的页面
	 * 
	 */
	private void showEvaluation() {
		Drawable drawable = getResources()
				.getDrawable(R.drawable.ic_evaluation);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOrderType.setCompoundDrawables(drawable, null, null, null);
		rlEvaluation.setVisibility(View.VISIBLE);
		tvCreatTime.setVisibility(View.VISIBLE);
		tvPayTime.setVisibility(View.VISIBLE);
		tvSendTime.setVisibility(View.GONE);
	}

	/**
	 * 显示已退货，退款中、已退款、已完成时的页面
	 * 
	 */
	private void showCompleteReturnRefund(int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOrderType.setCompoundDrawables(drawable, null, null, null);
		tvCreatTime.setVisibility(View.VISIBLE);
		tvPayTime.setVisibility(View.VISIBLE);
		tvSendTime.setVisibility(View.VISIBLE);
		tvCompleteTime.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the id of the tapped view, and every listener registered in initUI points
		// here.
		switch (arg0.getId()) {
		case R.id.tv_evaluation_server:// 评价客服
			Intent intent = new Intent(activity, ServerActivity.class);
			startActivity(intent);
			AnimUtils.slideLeft(activity);
			break;
		case R.id.tv_haspay_refund:// 待发货申请退货
			Intent intentrefund = new Intent(this, RefundActivity.class);
			Bundle bundlerefund = new Bundle();
			// RefundActivity reads the order back from the "orderItem" key, so the key must match.
			bundlerefund.putSerializable("orderItem", orderItem);
			intentrefund.putExtras(bundlerefund);
			startActivity(intentrefund);

			break;
		case R.id.tv_hassend_express:// 待收货查看快递
			Intent intentExpress = new Intent(activity, ExpressActivity.class);
			Bundle bundleExpress = new Bundle();
			bundleExpress.putSerializable("orderItem", orderItem);
			intentExpress.putExtras(bundleExpress);
			startActivity(intentExpress);
			break;
		case R.id.tv_hassend_ok:// 待收货确认收货
			// The second argument selects the OrderRequest operation: this code uses 1 with a
			// reason for refunds, 2 for cancel and 3 for confirming receipt, passing an empty text
			// for the last two.
			OrderRequest confirmRequest = new OrderRequest(activity, 3, "", this,
					orderItem);
			confirmRequest.order();
			break;
		case R.id.tv_nopay_cancel:// 待付款取消订单
			OrderRequest cancelRequest = new OrderRequest(activity, 2, "", this,
					orderItem);
			cancelRequest.order();
			// The page closes right after the cancel request is sent, so its result is never shown
			// here.
			finish();
			break;
		case R.id.tv_nopay_balance:
			// Pays using the method last chosen through the rl_wechat, rl_alipay or rl_yibao rows.
			switch (paytype) {
			case 1:// 微信支付
				// The order is handed to WXPayEntryActivity through its static field before the
				// WeChat payment starts.
				WXPayEntryActivity.orderItem = orderItem;
				PayUtils.wechatpay(activity, orderItem);
				break;
			case 2:// 支付宝支付
				PayUtils.alipay(this, orderItem, true);
				break;
			default:
				break;
			}
			break;
		case R.id.rl_wechat:
			paytype = 1;
			// The first argument gets the checked icon; for example, tapping rl_alipay calls
			// reset(tvAlipay, tvYibao, tvWechat), which marks only Alipay.
			reset(tvWechat, tvAlipay, tvYibao);
			break;
		case R.id.rl_alipay:
			paytype = 2;
			reset(tvAlipay, tvYibao, tvWechat);
			break;
		case R.id.rl_yibao:
			paytype = 3;
			reset(tvYibao, tvAlipay, tvWechat);
			break;
		}
	}

	/**
	 * Builds the checked and unchecked icons with bounds, then marks tv1 as selected and tv2 and
	 * tv3 as not selected, so the order of the last two does not matter.
	 */
	private void reset(TextView tv1, TextView tv2, TextView tv3) {
		Drawable drawablefalse = getResources().getDrawable(R.drawable.ic_false);
		drawablefalse.setBounds(0, 0, drawablefalse.getMinimumWidth(),
				drawablefalse.getMinimumHeight());
		Drawable drawabletrue = getResources().getDrawable(R.drawable.ic_true);
		drawabletrue.setBounds(0, 0, drawabletrue.getMinimumWidth(),
				drawabletrue.getMinimumHeight());
		tv1.setCompoundDrawables(drawabletrue, null, null, null);
		tv2.setCompoundDrawables(drawablefalse, null, null, null);
		tv3.setCompoundDrawables(drawablefalse, null, null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard skips cancel when no address request handle is held.
		if (cancelableAddress != null) {
			this.cancelableAddress.cancel();
		}
	}

}
