/*
 * Shows a coupon web page in a BridgeWebView and answers two bridge calls from it. initUI appends
 * "?source=android" to the "url" extra, loads the page, registers "loginLocal" and "goShopping",
 * and attaches a WebChromeClient for the progress bar and JavaScript dialogs. loadUrl adds the
 * user id and access key when logged in. onResume calls loadUrl again, so coming back from the
 * login screen reloads the page with the new credentials.
 */
package com.draravia.yhup.ui.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.jsbridge.BridgeHandler;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.jsbridge.CallBackFunction;
import com.draravia.yhup.jsbridge.DefaultHandler;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.widget.MyAlertDialog;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponActivity extends BaseActivity {

	private BridgeWebView wb;
	private String url;
	private Title title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		initUI();
	}

	private void initUI() {
		// Here the marker opens the query with '?', so the incoming URL is expected to have none;
		// loadUrl then joins its own parameters with '&'.
		url = getIntent().getStringExtra("url") + "?source=android";

		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.activity_title, 0, false);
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

		wb.registerHandler("loginLocal", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The page first gets the current login state from toJson; if the user is logged
				// out, the login screen opens afterwards and onResume reloads the page on return.
				function.onCallBack(toJson());
				if (!AccountUtils.isLogin()) {
					Intent intent = new Intent(GetCouponActivity.this, LoginActivity.class);
					startActivity(intent);
					AnimUtils.slideLeft(GetCouponActivity.this);
				}

			}
		});

		wb.registerHandler("goShopping", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Closes this screen, which returns the user to the screen below it.
				finish();
				AnimUtils.slideRight(GetCouponActivity.this.activity);
			}
		});

		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);

		wb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					// Checking GONE, the state set at 100, lets the bar reappear when a later
					// load, such as the onResume reload, starts.
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				MyAlertDialog dialog = new MyAlertDialog(GetCouponActivity.this);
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
				AlertDialog.Builder b = new AlertDialog.Builder(GetCouponActivity.this);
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
				// With no cancel path, the JsResult always gets confirm or cancel, so the page's
				// confirm call never stays pending.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUrl();
	}

	/**
	 * Yields {"ifLogin":false} when logged out, or adds userId and accessKey from App when logged
	 * in; a JSONException is only printed.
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
	}

	/**
	 * Example: with url "base?source=android" and user 7 logged in, this loads
	 * "base?source=android&userId=7&accessKey=" followed by the key.
	 */
	private void loadUrl(){
		if (!AccountUtils.isLogin()) {
			wb.loadUrl(url);
		} else {
			wb.loadUrl(url + "&userId=" + App.getApplication().getId() + "&accessKey=" + App.getApplication().getAccesskey());
		}
	}
}
