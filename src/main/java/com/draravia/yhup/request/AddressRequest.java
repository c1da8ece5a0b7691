/*
 * Fetches one saved delivery address for the current user with an HTTP GET and publishes it as an
 * Address bean through EventBusUtils instead of returning it. The caller supplies the activity for
 * the network check, an earlier request handle to cancel, and the address id that ends the URL.
 * Only a successful response with code "0" is parsed. Transport errors, cancels and other codes
 * produce no event and no feedback.
 */
package com.draravia.yhup.request;

import android.app.Activity;

import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 默认地址请求
 * 
 */
public class AddressRequest {
	private Activity activity;
	private Callback.Cancelable cancelableAddress;
	private String addressId;
	/**
	 * One Address instance is filled in by every successful response, so the same object is posted
	 * again on each call.
	 */
	private Address address = new Address();

	public AddressRequest(Activity activity, Callback.Cancelable cancelableAddress, String addressId) {
		this.activity = activity;
		this.cancelableAddress = cancelableAddress;
		this.addressId = addressId;
	}

	/**
	 * 获取地址
	 */
	public void getAddressData() {
		// Any earlier request is cancelled before the handle is replaced below, so an older
		// response is abandoned in favour of the new one.
		if (cancelableAddress != null) {
			cancelableAddress.cancel();
		}
		// With no network nothing is sent and nothing is posted, so subscribers get no event.
		if (NetWorkUtil.isNetworkAvailable(activity)) {
			// The URL is the ADDRESSES base, then the user id from App, then "/addresses/", then
			// addressId.
			RequestParams params = new RequestParams(COMMONURLYHUP.ADDRESSES
					+ App.getApplication().getId() + "/addresses/"
					+ addressId);
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()
					+ "");
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			cancelableAddress = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							System.out.print(result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								String retCode = jsonObject.getString("retCode");
								switch (retCode) {
								case "0":
									// The list sits under data.addresses, and only its first
									// element is read even if the server returns more.
									JSONArray jsonArray = jsonObject
											.getJSONObject("data").getJSONArray(
													"addresses");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										JSONObject objs = jsonArray
												.getJSONObject(0);
										address.setAddress(objs
												.getString("address"));
										Provincialcity provin = new Provincialcity();
										Provincialcity city = new Provincialcity();
										Provincialcity area = new Provincialcity();
										// areaName and areaId each hold '#'-separated parts in
										// province, city, area order. For "P#C#D" with ids
										// "1#2#3", the province gets P/1, the city C/2 and the
										// area D/3. The code requires at least three parts in
										// each.
										String[] areaNames = objs.getString(
												"areaName").split("#");
										String[] areaIds = objs.getString(
												"areaId").split("#");
										provin.setAreaName(areaNames[0]);
										provin.setAreaID(areaIds[0]);
										city.setAreaName(areaNames[1]);
										city.setAreaID(areaIds[1]);
										area.setAreaName(areaNames[2]);
										area.setAreaID(areaIds[2]);
										address.setProvin(provin);
										address.setCity(city);
										address.setArea(area);
										address.setId(objs.getString("id"));
										address.setIsDis(objs
												.getString("isDis"));
										// The check flag follows isDis: only the exact string "1"
										// marks it checked, and any other value leaves it
										// unchecked.
										if (address.getIsDis().equals("1")) {
											address.setCheck(true);
										} else {
											address.setCheck(false);
										}
										address.setPutMobile(objs.getString("putMobile"));
										address.setPutName(objs.getString("putName"));
										EventBusUtils.postAddress(address);
									}
									break;
								default:
									break;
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
}
