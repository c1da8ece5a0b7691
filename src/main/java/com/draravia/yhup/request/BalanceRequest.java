/*
 * Pays an order from the account balance with a PUT to the orders endpoint, then opens either a
 * success screen or the unpaid-order detail screen. getTime fetches the server time into the
 * static field time. toJson builds the payment body from the order and that time, including a
 * SHA-1 token. getTime must have completed before payForZero, or the body carries an empty time.
 * Both requests share one cancelable field, so starting either one cancels whichever is still
 * pending.
 */
package com.draravia.yhup.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.my.NopayOrderInfoActivity;
import com.draravia.yhup.ui.shopping.OrdersuccessActivity;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.TimeUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 余额支付请求
 * 
 */
public class BalanceRequest {
	private Activity activity;
	private Callback.Cancelable cancelable;
	/**
	 * This field is static, so the value fetched by getTime is seen by every instance and stays
	 * until the next successful getTime overwrites it.
	 */
	public static String time = "";

	public BalanceRequest(Activity activity, Callback.Cancelable cancelable) {
		this.activity = activity;
		this.cancelable = cancelable;
	}

	/**
	 * 余额支付
	 * 
	 * @param orderitem
	 */
	public void payForZero(final OrderItem orderitem) {
		if (cancelable != null) {
			cancelable.cancel();
		}
		// Without network only a toast is shown; no dialog appears and the current screen stays
		// open.
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror,
					Toast.LENGTH_SHORT);
		} else {
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			// Backing out of the dialog cancels through the field, which by then holds the handle
			// assigned below.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelable != null) {
						cancelable.cancel();
					}
				}
			});
			RequestParams params = new RequestParams(COMMONURLYHUP.ORDERS);
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()
					+ "");
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			// The body is built before sending, so it captures whatever value time has at this
			// moment.
			params.setBodyContent(toJson(orderitem));
			cancelable = x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							System.out.print(result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								Log.i("success>>>>>>>>>>>>>>",
										jsonObject.toString());
								String retCode = jsonObject
										.getString("retCode");
								switch (retCode) {
								// On code "0" the success screen receives the order, this activity
								// finishes, and both order lists are told to refresh. The return
								// skips the failure path below.
								case "0":
									Intent intent = new Intent(activity,
											OrdersuccessActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("orderItem",
											orderitem);
									intent.putExtras(bundle);
									activity.startActivity(intent);
									activity.finish();
									// 刷新订单列表
									EventBusUtils.nopayorder();
									EventBusUtils.haspayorder();
									return;
								default:
									break;
								}
								// 失败
								Intent intents = new Intent(activity,
										NopayOrderInfoActivity.class);
								Bundle bundles = new Bundle();
								bundles.putSerializable("orderItem", orderitem);
								intents.putExtras(bundles);
								activity.startActivity(intents);
								activity.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// A transport error leads to the same unpaid-order screen as a non-zero
						// code.
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// 失败
							Intent intents = new Intent(activity,
									NopayOrderInfoActivity.class);
							Bundle bundles = new Bundle();
							bundles.putSerializable("orderItem", orderitem);
							intents.putExtras(bundles);
							activity.startActivity(intents);
							activity.finish();
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
							// The dialog is hidden here for success, error and cancel alike,
							// rather than in each branch.
							progressDialog.hideProgressDialog();
						}
					});
			progressDialog.show();
		}
	}

	/**
	 * 获取服务器时间
	 */
	public void getTime() {
		if (cancelable != null) {
			cancelable.cancel();
		}
		// With no network the call does nothing, and time keeps its previous value.
		if (NetWorkUtil.isNetworkAvailable(activity)) {
			RequestParams params = new RequestParams(
					COMMONURLYHUP.SERVICETIME);
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()
					+ "");
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							System.out.print(result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								String retCode = jsonObject
										.getString("retCode");
								if (retCode.equals("0")) {
									JSONObject objs = jsonObject
											.getJSONObject("data");
									// gmt8Standard from data is reformatted by
									// TimeUtil.changeDates and stored in the static time that
									// toJson reads.
									time = TimeUtil.changeDates(objs
											.getString("gmt8Standard"));
									System.out.print(time);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
		}
	}
	/**
	 * The body has the form {"list":[entry]} with a single payment entry. orderNo and outTradeNo
	 * both take the order number, and type and payResult are fixed strings.
	 */
	private String toJson(OrderItem orderitem) {
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			JSONArray array = new JSONArray();
			JSONObject objs = new JSONObject();
			objs.put("orderNo", orderitem.getOrderNO());
			objs.put("type", "4");
			objs.put("payMoney", orderitem.getTotalPrice());
			objs.put("outTradeNo", orderitem.getOrderNO());
			objs.put("payResult", "1");
			objs.put("payTime", time);
			// The token is the SHA-1 of order number, time, order number and total price joined in
			// that order. For order N, time T and price P the digested text is NTNP.
			objs.put("token", Base64Encrypt.SHA1Digest(orderitem.getOrderNO()
					+ time + orderitem.getOrderNO() + orderitem.getTotalPrice()
					+ ""));
			array.put(objs);
			obj.put("list", array);
			json = obj.toString();
			Log.i("json>>>>>>>>>>>>>>", json);
			System.out.print(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building fails, the exception is printed and the empty string is returned, which
		// payForZero still sends as the body.
		return json;
	}
}
