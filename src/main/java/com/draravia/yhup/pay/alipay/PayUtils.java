/*
 * Starts payment of an OrderItem through two channels. wechatpay builds a signed PayReq from the
 * order number, a random nonce and a timestamp in seconds, and sends it to the WeChat app; the
 * result arrives elsewhere. alipay builds an order string with getOrderInfo and runs the blocking
 * PayTask.pay on a new thread. It then posts the raw result to the UI thread. There onAlipayResult
 * reads the status through getResultStatus, and either opens the success page and refreshes the
 * order lists or shows a toast.
 */
package com.draravia.yhup.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.draravia.yhup.R;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.ui.shopping.OrdersuccessActivity;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.MD5;
import com.draravia.yhup.utils.ToastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付与支付宝支付
 */
public class PayUtils {

	/** 微信开放平台的应用号（此处未登记） */
	public static final String WX_APP_ID = "wx0000000000000000";

	/** 微信支付商户号（此处未登记） */
	public static final String WX_PARTNER_ID = "0000000000";

	/** 支付宝：支付成功 */
	private static final String ALIPAY_SUCCEEDED = "9000";
	/** 支付宝：结果确认中 */
	private static final String ALIPAY_CONFIRMING = "8000";
	/** 支付宝：用户取消 */
	private static final String ALIPAY_CANCELED = "6001";

	/**
	 * 微信支付。结果由微信交给 WXPayEntryActivity，调用前须设置 WXPayEntryActivity.orderItem
	 *
	 * @param activity  当前界面
	 * @param orderItem 要支付的订单
	 */
	public static void wechatpay(Activity activity, OrderItem orderItem) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
		// Without WeChat installed it stops with a toast before registering or building any
		// request.
		if (!api.isWXAppInstalled()) {
			ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
			return;
		}
		api.registerApp(WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = orderItem.getOrderNO();
		req.packageValue = "Sign=WXPay";
		// A random UUID with its dashes removed gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Dividing milliseconds by 1000 gives whole seconds, e.g. 12345678 ms becomes 12345.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 签名为大写十六进制的 MD5
		req.sign = new MD5().GetMD5Code("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp).toUpperCase();
		api.sendReq(req);
	}

	/**
	 * 支付宝支付：在子线程中支付，结果回到主线程处理。
	 * 成功则打开支付成功页并刷新订单列表，否则提示
	 *
	 * @param activity  当前界面
	 * @param orderItem 要支付的订单
	 * @param isFinish  支付成功后是否关闭当前界面
	 */
	public static void alipay(final Activity activity, final OrderItem orderItem, final boolean isFinish) {
		final String orderInfo = getOrderInfo(activity, orderItem);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// pay blocks until the payment ends, which is why it runs off the UI thread; all
				// UI work is posted back with runOnUiThread.
				final String result = payTask.pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAlipayResult(activity, orderItem, isFinish, result);
					}
				});
			}
		}).start();
	}

	/**
	 * 处理支付宝的结果
	 */
	private static void onAlipayResult(Activity activity, OrderItem orderItem, boolean isFinish, String result) {
		String resultStatus = getResultStatus(result);
		// Only status 9000 counts as paid. 8000 and 6001 get their own toasts, and any other value
		// reads as failure, including the empty status returned for a null result.
		if (ALIPAY_SUCCEEDED.equals(resultStatus)) {
			Intent intent = new Intent(activity, OrdersuccessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderItem", orderItem);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			// The success page is started before finishing, so the current screen closes behind
			// it.
			if (isFinish) {
				activity.finish();
			}
			// 刷新订单列表
			EventBusUtils.nopayorder();
			EventBusUtils.haspayorder();
		} else if (ALIPAY_CONFIRMING.equals(resultStatus)) {
			ToastHelper.showToast(activity, "支付结果确认中", Toast.LENGTH_SHORT);
		} else if (ALIPAY_CANCELED.equals(resultStatus)) {
			ToastHelper.showToast(activity, "支付已取消", Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(activity, "支付失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 支付宝订单串：订单号、标题、商品、金额
	 */
	private static String getOrderInfo(Activity activity, OrderItem orderItem) {
		StringBuilder body = new StringBuilder();
		if (orderItem.getList() != null) {
			for (OrderGoods goods : orderItem.getList()) {
				if (body.length() > 0) {
					body.append(",");
				}
				// Example: products A and B give the body A,B; an order with a null list gets an
				// empty body.
				body.append(goods.getProductName());
			}
		}
		return "service=\"mobile.securitypay.pay\""
				+ "&_input_charset=\"utf-8\""
				+ "&payment_type=\"1\""
				+ "&out_trade_no=\"" + orderItem.getOrderNO() + "\""
				+ "&subject=\"" + activity.getString(R.string.app_name) + "订单" + orderItem.getOrderNO() + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + orderItem.getTotalPrice() + "\"";
	}

	/**
	 * 从 resultStatus={..};memo={..};result={..} 中取出 resultStatus
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// Example: resultStatus={9000};memo={};result={} splits on semicolons, and the first part
		// loses its key and braces, giving 9000. The result is empty when no part has the key.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
		return "";
	}
}
