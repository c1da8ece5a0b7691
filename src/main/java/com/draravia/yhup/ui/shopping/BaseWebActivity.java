/*
 * Shows a store web page inside a BridgeWebView and sends the page's links and bridge calls to
 * native screens. initUI builds the base URL from the "url" extra, wires up the title bar and
 * loads the page through loadUrl. It then installs a WebViewClient that sends detail, list and
 * coupon links to new activities, and a WebChromeClient that drives the progress bar, the title
 * and JavaScript dialogs. loadUrl runs again whenever a "gooddetailupdate" String arrives on the
 * default EventBus; the activity joins the bus in initUI and leaves it in onDestroy.
 */
package com.draravia.yhup.ui.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.jsbridge.BridgeHandler;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.jsbridge.CallBackFunction;
import com.draravia.yhup.jsbridge.DefaultHandler;
import com.draravia.yhup.request.ShoppingcartRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.widget.MyAlertDialog;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BaseWebActivity extends BaseActivity {

	private BridgeWebView wb;
	private String url;
	private Title title;
	private Callback.Cancelable cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		initUI();
	}

	private void initUI() {
		// Registering first lets onEvent receive posts as soon as the screen exists; onDestroy
		// undoes this.
		EventBus.getDefault().register(this);
		// The incoming URL is expected to already have a query string, because the marker is
		// joined with '&' and loadUrl adds its parameters the same way.
		url = getIntent().getStringExtra("url") + "&source=android";
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, "", 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		wb = (BridgeWebView) findViewById(R.id.wb);

		loadUrl();
		wb.setDefaultHandler(new DefaultHandler());
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				if (url != null && url.contains("detail")) {
					Intent intent = new Intent(BaseWebActivity.this.activity, GoodDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url != null && url.contains("list")) {
					// The new instance's initUI appends "&source=android" to this link once more.
					Intent intent = new Intent(activity, BaseWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url != null && url.contains("receiveCoupon")) {
					Intent intent = new Intent(activity, GetCouponActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					result = false;
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);

		wb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				MyAlertDialog dialog = new MyAlertDialog(activity);
				dialog.builder();
				dialog.setTitle(message);
				dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						result.confirm();
					}
				});
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(BaseWebActivity.this.activity);
				b.setTitle("confirm");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				// With cancel disabled, the dialog closes only through OK or Cancel, so the
				// JsResult is always answered and the page's confirm call returns true or false.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String titles) {
				title.setTitles(titles);
			}

		});
		wb.registerHandler("submitFromWeb", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				ShoppingcartRequest request = new ShoppingcartRequest(BaseWebActivity.this.activity, BaseWebActivity.this.cancelable);
				request.addShoppingcart(data);
			}
		});

		wb.registerHandler("loginLocal", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}
		});
		wb.registerHandler("contactCustomer", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}
		});
	}

	/**
	 * Builds the login payload: {"ifLogin":false} when logged out, or ifLogin true plus userId and
	 * accessKey from App when logged in. A JSONException is only printed, and whatever was put
	 * before it is still returned.
	 */
	private String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ifLogin", AccountUtils.isLogin());
			if (AccountUtils.isLogin()) {
				obj.put("userId", App.getApplication().getId());
				obj.put("accessKey", App.getApplication().getAccesskey());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register in initUI, so the bus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		EventBusUtils.notifyShoppingcartUpdate();
	}

	/**
	 * EventBus in this library dispatches by the method name onEvent and the parameter type, so
	 * every posted String arrives here; only "gooddetailupdate" triggers a reload.
	 */
	public void onEvent(String message) {
		if (message.equals("gooddetailupdate")) {
			loadUrl();
		}
	}

	/**
	 * Rebuilds the request from url on every call, so it follows the current login state. Example:
	 * with url "base?id=5&source=android" and logged-in user 7, the WebView loads
	 * "base?id=5&source=android&userId=7&accessKey=" followed by the key.
	 */
	private void loadUrl() {
		if (!AccountUtils.isLogin()) {
			wb.loadUrl(url);
		} else {
			wb.loadUrl(url + "&userId=" + App.getApplication().getId() + "&accessKey="
					+ App.getApplication().getAccesskey());
		}
	}
}
