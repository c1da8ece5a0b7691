/*
 * Shows a product detail page in a BridgeWebView and maps its bridge calls to native actions:
 * adding to the cart, logging in, contacting customer service and opening the cart. initUI takes
 * the URL from a "productId" extra when present, otherwise from the "url" extra, then joins the
 * default EventBus, loads the page and registers four handlers. Login prompts pass FROM_GOODDETAIL
 * as "from". The page reloads through onEvent when "gooddetailupdate" is posted, and loadUrl adds
 * the user id and access key whenever the user is logged in.
 */
package com.draravia.yhup.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.jsbridge.BridgeHandler;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.jsbridge.CallBackFunction;
import com.draravia.yhup.jsbridge.DefaultHandler;
import com.draravia.yhup.request.ShoppingcartRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GoodDetailActivity extends BaseActivity {

	private BridgeWebView wb;
	private String url;
	/** Passed to the login screen as "from" when login is started from the goods detail page. */
	public static final String FROM_GOODDETAIL = "gooddetail";
	private String productId;
	private Title title;
	private Callback.Cancelable cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		initUI();
	}

	private void initUI() {
		productId = getIntent().getStringExtra("productId");
		// A "productId" extra takes precedence: for id "42" the URL becomes COMMONURLYHUP.DETAIL +
		// "42&source=android", and the "url" extra is discarded.
		url = getIntent().getStringExtra("url") + "&source=android";
		if (productId != null) {
			url = COMMONURLYHUP.DETAIL + productId + "&source=android";
		}
		EventBus.getDefault().register(this);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.goods_title, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		wb = (BridgeWebView) findViewById(R.id.wb);

		loadUrl();

		wb.setDefaultHandler(new DefaultHandler());
		wb.registerHandler("buyNow", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The buy action uses the same cart request as BaseWebActivity's submitFromWeb and
				// passes the bridge payload unparsed.
				ShoppingcartRequest request = new ShoppingcartRequest(
						GoodDetailActivity.this.activity,
						GoodDetailActivity.this.cancelable);
				request.addShoppingcart(data);
			}
		});
		wb.registerHandler("loginLocal", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The page gets the login state from toJson before any login screen opens. This
				// class has no onResume reload, so refreshing after login depends on a
				// "gooddetailupdate" post.
				function.onCallBack(toJson());
				if (!AccountUtils.isLogin()) {
					Intent intent = new Intent(GoodDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("from",
							GoodDetailActivity.FROM_GOODDETAIL);
					startActivity(intent);
					AnimUtils.slideLeft(GoodDetailActivity.this);
				}
			}
		});
		wb.registerHandler("contactCustomer", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent = new Intent(GoodDetailActivity.this,
						ServerActivity.class);
				startActivity(intent);
			}
		});
		wb.registerHandler("shoppingcart", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Opening the cart needs a login; otherwise the login screen opens with the same
				// "from" marker as loginLocal.
				if (AccountUtils.isLogin()) {
					Intent intent = new Intent(GoodDetailActivity.this,
							ShoppingcartActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GoodDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("from", FROM_GOODDETAIL);
					startActivity(intent);
					AnimUtils.slideLeft(GoodDetailActivity.this);
				}
			}
		});

		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);

		wb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					// Checking GONE, the state set at 100, lets the bar reappear on a reload
					// triggered by onEvent.
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	/**
	 * Yields {"ifLogin":false} when logged out, or ifLogin true with userId and accessKey when
	 * logged in; a JSONException is only printed.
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
		// Pairs with the register in initUI; leaving the bus stops onEvent from reaching this
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		EventBusUtils.notifyShoppingcartUpdate();
	}

	/**
	 * EventBus calls this for every posted String because of its name and parameter type; only
	 * "gooddetailupdate" causes a reload.
	 */
	public void onEvent(String message) {
		if (message.equals("gooddetailupdate")) {
			loadUrl();
		}
	}

	/**
	 * Reads the login state on each call, so a reload after login appends
	 * "&userId=<id>&accessKey=<key>" to url.
	 */
	private void loadUrl() {
		if (!AccountUtils.isLogin()) {
			wb.loadUrl(url);
		} else {
			wb.loadUrl(url + "&userId=" + App.getApplication().getId()
					+ "&accessKey=" + App.getApplication().getAccesskey());
		}
	}

}
