/*
 * Receives the payment result from the WeChat SDK. onCreate and onNewIntent pass the incoming
 * intent to the IWXAPI, which calls back onResp; the activity finishes when the SDK does not
 * handle the intent or once a response has been handled.
 */
package com.draravia.yhup.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.pay.alipay.PayUtils;
import com.draravia.yhup.ui.shopping.OrdersuccessActivity;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后由微信打开
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 正在支付的订单，调用 PayUtils.wechatpay 之前设置 */
	public static OrderItem orderItem;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PayUtils.WX_APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent rather than the one that first
		// created the activity.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	/**
	 * 微信发来的请求：支付只有结果，没有请求
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 支付结果：0 成功，打开支付成功页并刷新订单列表；-2 用户取消；其他失败
	 */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Intent intent = new Intent(this, OrdersuccessActivity.class);
				Bundle bundle = new Bundle();
				// orderItem is the static field set before payment; if it was never set, null is
				// passed on to the success screen.
				bundle.putSerializable("orderItem", orderItem);
				intent.putExtras(bundle);
				startActivity(intent);
				// 刷新订单列表
				EventBusUtils.nopayorder();
				EventBusUtils.haspayorder();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastHelper.showToast(this, "支付已取消", Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(this, "支付失败", Toast.LENGTH_SHORT);
			}
		}
		// Runs for every response type, so the activity closes even when the response is not a
		// payment one.
		finish();
	}
}
