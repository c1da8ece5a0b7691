/*
 * Shows a shop home page in a BridgeWebView and sends each link the page tries to open to a native
 * screen picked by a substring of its URL. Tapping the search icon or search box opens the search
 * screen. The "通卡商圈" title is visible only for user type "2"; tapping it leads to the login
 * screen, the join screen, or a network login that saves the returned account in shared
 * preferences and the App singleton, then opens UShopActivity and finishes the host activity. The
 * login request is held in cancelable, which is cancelled before a new login, when the progress
 * dialog is cancelled, and in onDestroy. A page load error swaps the web view for a no-network
 * panel whose button reloads the home page.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.my.JoinShopActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.GetCouponActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.BaseWebActivity;
import com.draravia.yhup.ui.shopping.SearchActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.NoBackGround;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopFragment extends Fragment implements View.OnClickListener {
	/** 标记来自通卡商圈 */
	public static final String FROM_USHOP = "ushop";
	/** 通卡商圈用户下的用户类型判断，2：位商家 */
	private final String USERTYPE_ISWS = "2";
	/** View实例 */
	private View view;
	/** TextView实例，开始搜索 */
	private TextView tvSearch;
	/**
	 * ImageView实例，开始搜索的，用来监听
	 */
	private ImageView ivSearch;
	/** TextView实例，已选择的城市信息 */
	public TextView tvCity;
	/**
	 * TextView 通卡商圈实例
	 */
	private TextView tvUShop;
	/**
	 * NoBackGround 没网时的实例
	 */
	private NoBackGround noBg;
	/**
	 * BridgeWebView 通卡商圈内容实例
	 */
	private BridgeWebView wb;
	/**
	 * Callback.Cancelable cancelable 网络请求
	 */
	private Callback.Cancelable cancelable;

	/**
	 * The inflated view is kept in a field and reused on later calls, so it must first be detached
	 * from any old parent, because Android throws IllegalStateException when adding a view that
	 * already has a parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shop, container, false);
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// initUI runs on every call, even when the view is reused, so listeners are set again and
		// the home page is reloaded each time.
		initUI();
		return view;
	}

	private void initUI() {
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		tvUShop = (TextView) view.findViewById(R.id.tv_title2);
		tvUShop.setOnClickListener(this);

		ivSearch = (ImageView) view.findViewById(R.id.tv_search);
		ivSearch.setOnClickListener(this);
		tvCity = (TextView) view.findViewById(R.id.tv_city);
		if (App.getApplication().getCity() != null) {
			tvCity.setText(App.getApplication().getCity());
		}
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.myProgressBar);


		wb = (BridgeWebView) view.findViewById(R.id.wb_shop);

		// Checks run in order and the first match wins, so a URL containing both "detail" and
		// "list" opens GoodDetailActivity. Returning true keeps the web view from loading the URL
		// itself. A null URL, or one matching none of the substrings, returns false and loads in
		// place. The contactCustomer branch opens ServerActivity without passing the URL.
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean has = false;
				if (url != null && url.contains("detail")) {
					Intent intent1 = new Intent(getActivity(), GoodDetailActivity.class);
					intent1.putExtra("url", url);
					startActivity(intent1);
					has = true;
				} else if (url != null && url.contains("list")) {
					Intent intent1 = new Intent(getActivity(), BaseWebActivity.class);
					intent1.putExtra("url", url);
					startActivity(intent1);
					has = true;
				} else if (url != null && url.contains("receiveCoupon")) {
					Intent intent1 = new Intent(getActivity(), GetCouponActivity.class);
					intent1.putExtra("url", url);
					startActivity(intent1);
					has = true;
				} else if (url != null && url.contains("contactCustomer")) {

					Intent intent2 = new Intent(getActivity(), ServerActivity.class);
					startActivity(intent2);
					has = true;
				} else if (url != null && url.contains("http")) {
					Intent intent = new Intent(getActivity(), BaseWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					has = true;
				}
				return has;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			//在网络加载出错的情况下，提示用户网络不给力
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error hides the web view and shows the retry panel instead.
				showNoWifi();

			}
		});

		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar becomes GONE. Later loads switch the GONE bar back to VISIBLE.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
					// Progress is written only below 100; at 100 the bar is simply hidden.
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wb.loadUrl(COMMONURLYHUP.HOME);
		tvSearch = (TextView) view.findViewById(R.id.tv_title);
		ViewGroup.LayoutParams params = tvSearch.getLayoutParams();
		// Integer division happens before the multiply. A width of 1080 gives 216 * 3 = 648, and
		// 1079 gives 215 * 3 = 645.
		params.width = App.getApplication().getWidth() / 5 * 3;
		tvSearch.setLayoutParams(params);
		tvSearch.setOnClickListener(this);
	}

	/**
	 * 登录通卡商圈
	 */
	private void login() {
		// With no network the method stops after the toast, so no dialog is shown and no request
		// is sent.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			ToastHelper.showToast(getActivity(), getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
			return;
		}
		final RequestParams params;
		// Cancelling the previous request keeps at most one login in flight.
		if (cancelable != null) {
            cancelable.cancel();
        }
		JSONObject obj = new JSONObject();

		String json = "";
		try {
			obj.put("account", App.getApplication().getPhone());
			obj.put("password", "");
			obj.put("endUserKey", App.getApplication().getAccesskey());
			// The JSON text is URL-encoded because it is appended directly to the WSUSERS address.
			// If put or encode throws, the stack trace is printed, json stays empty, and the
			// request goes to WSUSERS with nothing appended.
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(getActivity());
		// The dialog can't be closed by tapping outside it. Cancelling it, for example with back,
		// cancels the request through the listener below.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelable != null) {
                    cancelable.cancel();
                }
			}
		});
		params = new RequestParams(COMMONURLUSHOP.WSUSERS + json);
		params.addHeader("AccessKey", "ss");
		params.addHeader("Timestamp", App.getApplication().getData());
		params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
		params.addHeader("CallSrc", "1");
		params.addHeader("Language", "CN");
		// The handle is stored so onDestroy, the dialog cancel, and the next login can cancel this
		// request.
		cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Log.i("success>>>>>>>>>>>>>>", jsonObject.optString("retCode"));
					// getString throws JSONException when retCode is missing. The catch only
					// prints the trace, so no toast is shown, but onFinished still hides the
					// dialog.
					String retCode = jsonObject.getString("retCode");
					switch (retCode) {
						case "0":
							// Every field below must be present, or getString throws before
							// anything is saved. Preferences and App state therefore change only
							// for a complete reply.
							JSONObject obj = jsonObject.getJSONObject("data");
							UShopUser user = new UShopUser();
							user.setUserId(obj.getString("id"));
							user.setBusId(obj.getString("busiId"));//位商家ID
							user.setMobile(obj.getString("mobile"));//用户电话号码
							user.setImageUrl(COMMONURLUSHOP.COMMON_PIC + obj.getString("img"));
							user.setEmail(obj.getString("email"));
							user.setSex(obj.getString("sex"));
							user.setEmailStatus(obj.getString("emailStatus"));
							user.setPhoneStatus(obj.getString("phoneStatus"));
							user.setLoginTime(obj.getString("loginTime"));
							user.setAccesskey(obj.getString("accessKey"));
							user.setEndTime(obj.getString("validEndTime"));//失效时间
							// commit writes synchronously. The same four values are then copied
							// into the App singleton so other code can read them without touching
							// preferences.
							SharedPreferences.Editor editor = App.getApplication().getSharedPreferences().edit();
							editor.putString("uShopaccesskey", user.getAccesskey());
							editor.putString("uShopbusiid", user.getBusId());
							editor.putString("uShopid", user.getUserId());
							editor.putString("phone",user.getMobile());
							editor.commit();
							App.getApplication().setuShopaccesskey(user.getAccesskey());
							App.getApplication().setuShopbusiid(user.getBusId());
							App.getApplication().setuShopid(user.getUserId());
							App.getApplication().setPhone(user.getMobile());
							Intent intentShop = new Intent(getActivity(), UShopActivity.class);
							startActivity(intentShop);
							AnimUtils.slideLeft(getActivity());
							// The host activity is finished, so back from UShopActivity does not
							// return here.
							getActivity().finish();
							break;
						default:
							// Any retCode other than "0" shows the same failure toast as a network
							// error.
							ToastHelper.showToast(getActivity(), R.string.uuserdata_failed, Toast.LENGTH_SHORT);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastHelper.showToast(getActivity(), R.string.uuserdata_failed, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel, so the dialog is hidden on every
				// path.
				progressDialog.hideProgressDialog();
			}
		});
		progressDialog.show();
	}

	/**
	 * Hides the web view and fills the shared panel with the no-network image, message and retry
	 * label.
	 */
	private void showNoWifi() {
		wb.setVisibility(View.GONE);
		noBg.setVisibility(View.VISIBLE);
		noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
		noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
			@Override
			public void OnClick() {
				// Retry reloads the home page and shows the web view again. If that load also
				// fails, onReceivedError brings the panel back.
				wb.loadUrl(COMMONURLYHUP.HOME);
				noBg.setVisibility(View.GONE);
				wb.setVisibility(View.VISIBLE);
			}
		});
	}


	public TextView getTvCity() {

		return tvCity;
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this must stay.
	 */
	public ShopFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending login so its callback does not run against a destroyed fragment.
		if (cancelable != null) {
            cancelable.cancel();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check runs on every start, so a user type that changed while away takes effect on
		// return. The null check skips the step when initUI has not set the field.
		if (tvUShop != null) {
			if (App.getApplication().getUserType() != null && App.getApplication().getUserType().equals(USERTYPE_ISWS)) {
				tvUShop.setVisibility(View.VISIBLE);
			} else {
				tvUShop.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The icon and the title box both open SearchActivity with the same slide animation.
		switch (v.getId()) {
			case R.id.tv_search: // 搜索词框接口搜索按钮
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				AnimUtils.slideLeft(getActivity());
				break;
			case R.id.tv_title://搜索
				Intent intent2 = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent2);
				AnimUtils.slideLeft(getActivity());
				break;
			case R.id.tv_title2://通卡商圈登录
				//进入通卡商圈
				if (AccountUtils.isLogin()) {
					if (App.getApplication().getUserType()!=null &&App.getApplication().getUserType().equals(USERTYPE_ISWS)) {
						login();
					} else {
						Intent intent1 = new Intent(getActivity(), JoinShopActivity.class);
						startActivity(intent1);
					}
				} else {
					Intent intent1 = new Intent(getActivity(), LoginActivity.class);
					intent1.putExtra("from", ShopFragment.FROM_USHOP);
					startActivity(intent1);
				}

				// The slide runs for all three branches, including the network login, where no new
				// activity has been started yet.
				AnimUtils.slideLeft(getActivity());
				break;
			default:
				break;
		}
	}

}
