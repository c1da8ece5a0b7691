/*
 * Shows a drop-down popup, half the screen wide, that lists coupons fetched from the server for
 * one product and order, and hands the tapped coupon to the rest of the app. The constructor
 * builds the view and the adapter, then calls getCouponsData. That method's callback refills
 * listCoupons and refreshes the adapter. Clicking a row posts that Coupons object on the default
 * EventBus and closes the popup, so a caller learns the choice by subscribing for Coupons events
 * rather than from a return value. Fetch and parse failures close the popup and show a toast.
 */
package com.draravia.yhup.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.BalanceCouponsAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Coupons;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择优惠券PopupWindow
 */
public class CouponsPopWindow extends PopupWindow {
	private ListView lv;
	/**
	 * Shared by the adapter and the click handler, so a row position is used directly as an index
	 * here. After a successful load it holds the fetched coupons, then chosenCoupon if there is
	 * one, then a "not used" entry last.
	 */
	private List<Coupons> listCoupons = new ArrayList<>();
	private BalanceCouponsAdapter adapter;
	private View contentView;
	private Activity context;
	private Coupons chosenCoupon;
	/**
	 * Handle of the request in flight, kept so that the next load can cancel it first.
	 */
	private Callback.Cancelable cancelableCoupons;
	private ProgressBar pb;
	private String productId;
	private String orderNo;

	/**
	 * chosenCoupon may be null. When it is not null, it is appended after the fetched coupons so the
	 * current choice stays selectable. The request starts at the end of the constructor.
	 */
	public CouponsPopWindow(Activity context, Coupons chosenCoupon, String productId, String orderNo) {
		this.chosenCoupon = chosenCoupon;
		this.context = context;
		this.productId = productId;
		this.orderNo = orderNo;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.widget_couponspop, null);
		lv = (ListView) contentView.findViewById(R.id.lv_coupons);
		pb = (ProgressBar) contentView.findViewById(R.id.pb_load);
		context.getWindowManager().getDefaultDisplay().getHeight();
		// The popup takes half of this width, with integer division: a 1080-pixel display gives
		// 540 pixels.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPicPopupWindow的View
		this.setContentView(contentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w / 2);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 点击窗体外部可关闭
		this.setOutsideTouchable(true);
		this.update();
		// Color value 0 gives a fully transparent background, so only the inflated layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		adapter = new BalanceCouponsAdapter(listCoupons, context);
		lv.setAdapter(adapter);
		// 列表单击对应的事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts the row's own Coupons instance; the trailing "not used" entry has an empty
				// id and reduction "0". Example: 3 fetched coupons plus a chosen one put the
				// chosen coupon at position 3 and the "not used" entry at 4.
				EventBus.getDefault().post(listCoupons.get(position));
				dismiss();
			}
		});
		// Runs last so the adapter and the click listener exist before any response touches the
		// list.
		getCouponsData();
	}

	/**
	 * 获取优惠券信息
	 */
	private void getCouponsData() {
		// Cancels an earlier request so its callback cannot refill the list after this one.
		if (cancelableCoupons != null) {
			cancelableCoupons.cancel();
		}
		// With no network, only a toast is shown: the progress bar stays visible and the list
		// stays empty.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, R.string.networkerror, Toast.LENGTH_SHORT);
			return;
		}
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			// status "0" selects which coupon state is queried; totalPrice is sent empty.
			obj.put("status", "0");// 查询的优惠券状态
			obj.put("totalPrice", "");
			obj.put("productId", productId);
			obj.put("orderNo", orderNo);
			// The whole JSON is URL-encoded so it can travel as the data query parameter. If
			// building or encoding throws, json stays empty and the request still goes out with an
			// empty data value.
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The path puts the application's id between the COUPON base and "/coupon".
		RequestParams params = new RequestParams(
				COMMONURLYHUP.COUPON + App.getApplication().getId() + "/coupon?data=" + json);
		params.addHeader("AccessKey", App.getApplication().getAccesskey());
		params.addHeader("Timestamp", App.getApplication().getData());
		params.addHeader("Version", App.getApplication().getCurrentVersion() + "");
		params.addHeader("CallSrc", "5");
		params.addHeader("Language", "CN");
		// The returned handle replaces the previous one, ready for the next call to cancel.
		cancelableCoupons = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				System.out.print(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String retCode = jsonObject.getString("retCode");
					// Only retCode "0" changes the list; any other value leaves the list and the
					// progress bar as they were.
					switch (retCode) {
					case "0":
						listCoupons.clear();
						// getJSONArray throws JSONException if data or couponList is missing or is
						// not an array. That lands in the catch below, which dismisses the popup
						// and shows a toast.
						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("couponList");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject objs = jsonArray.getJSONObject(i);
								Coupons coupons = new Coupons();
								// Every field is read with getString, so one missing key in any
								// element aborts the load through the same catch.
								coupons.setId(objs.getString("id"));
								coupons.setName(objs.getString("name"));
								coupons.setType(objs.getString("type"));
								coupons.setUseLimit(objs.getString("useLimit"));
								coupons.setReduction(objs.getString("reduction"));
								coupons.setStatus(objs.getString("status"));
								coupons.setGetTime(objs.getString("getTime"));
								coupons.setStartTime(objs.getString("startTime"));
								coupons.setEndTime(objs.getString("endTime"));
								listCoupons.add(coupons);
							}
							pb.setVisibility(View.GONE);
							// The chosen coupon is appended after the fetched ones so the current
							// choice stays tappable.
							if (chosenCoupon != null) {
								listCoupons.add(chosenCoupon);
							}
							// Placeholder row for using no coupon: empty id and type, zero limit
							// and reduction, and a name from balancecenter_nouse.
							Coupons coupons = new Coupons();
							coupons.setName(context.getResources().getString(R.string.balancecenter_nouse));
							coupons.setId("");
							coupons.setType("");
							coupons.setUseLimit("0");
							coupons.setReduction("0");
							coupons.setStatus("");
							coupons.setGetTime("");
							coupons.setStartTime("");
							coupons.setEndTime("");
							listCoupons.add(coupons);
							adapter.notifyDataSetChanged();
						} else {
							// An empty server list still yields the chosen coupon, if any, and the
							// placeholder, so "not used" can always be picked.
							pb.setVisibility(View.GONE);
							if (chosenCoupon != null) {
								listCoupons.add(chosenCoupon);
							}
							Coupons coupons = new Coupons();
							coupons.setName(context.getResources().getString(R.string.balancecenter_nouse));
							coupons.setId("");
							coupons.setType("");
							coupons.setUseLimit("0");
							coupons.setReduction("0");
							coupons.setStatus("");
							coupons.setGetTime("");
							coupons.setStartTime("");
							coupons.setEndTime("");
							listCoupons.add(coupons);
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismiss();
					ToastHelper.showToast(context, R.string.getcouponsfaile, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Request errors close the popup and show the same failure toast as a parse error.
				dismiss();
				ToastHelper.showToast(context, R.string.getcouponsfaile, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View parent) {

		// Toggles: a call while the popup is showing closes it instead of reopening it.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
