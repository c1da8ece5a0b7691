/*
 * Hosts a full-screen WebView that runs a web authorization page and turns its navigation into a
 * result stored in p.a. onCreate checks the "url" extra, builds the WebView and loads the page.
 * AuthWebViewClient then intercepts every navigation: it hands app-launch URLs to an external
 * activity and parses quit URLs into a result. It also shows a loading dialog for each page and
 * arms a 30-second callback. Back presses and load errors feed the same result, and each exit
 * calls the overridden finish, which notifies the lock AuthTask.a_3 so a thread waiting on it
 * wakes.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {
	com.alipay.sdk.widget.a loadingDialog;

	/**
	 * Read and cleared by onReceivedSslError: when true, the next SSL error is allowed once and
	 * the flag drops back to false. Nothing in this class sets it to true.
	 */
	boolean sslProceed;
	
	private WebView webView;
	/**
	 * Set by onReceivedError and never reset here. After any load error, a back press with history
	 * ends the flow with a network-error result instead of going back.
	 */
	private boolean receivedError;

	private Handler handler;
	/**
	 * Posted with a 30-second delay when a page starts and removed when a page finishes, so it
	 * only runs if no page finishes within that time.
	 */
	private Runnable timeoutRunnable = new d(this);

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras;
		String url = null;

		// A failure reading the intent, a missing extras bundle, or a url rejected by i.b ends the
		// activity before any view is built.
		try {
			extras = getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
			}
		} catch (Exception e) {
			finish();
			return;
		}

		if (extras == null) {
			finish();
			return;
		}

		if (!com.alipay.sdk.util.i.b(url)) {
			finish();
			return;
		}

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		handler = new Handler(getMainLooper());

		LinearLayout root = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		root.setOrientation(LinearLayout.VERTICAL);

		this.setContentView(root, rootParam);

		this.webView = new WebView(getApplicationContext());
		// The same params object is reused for the WebView; weight 1 lets it fill the vertical
		// layout.
		rootParam.weight = 1.0F;
		this.webView.setVisibility(View.VISIBLE);

		root.addView(this.webView, rootParam);

		WebSettings settings = webView.getSettings();

		String ua = settings.getUserAgentString();
		// The text returned by i.c is appended to the WebView's default user agent string.
		settings.setUserAgentString(ua + com.alipay.sdk.util.i.c(getApplicationContext()));

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setWebViewClient(new AuthWebViewClient());
		this.webView.setDownloadListener(new b(this));
		this.webView.loadUrl(url);
		// A WebView keeps one download listener, so c replaces b from this point on.
		this.webView.setDownloadListener(new c(this));

		// setDomStorageEnabled is looked up by reflection; any failure is swallowed and loading
		// continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				Method localMethod = this.webView.getSettings().getClass()
						.getMethod("setDomStorageEnabled", Boolean.TYPE);
				if (localMethod != null) {
					localMethod.invoke(this.webView.getSettings(), Boolean.TRUE);
				}
			} catch (Exception localException2) {
			}
		}

		// Removes the three named JavaScript interfaces. If the direct call throws, a reflective
		// attempt follows and its failure is ignored as well.
		try {
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
			this.webView.removeJavascriptInterface("accessibility");
			this.webView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Throwable localThrowable) {
			try {
				Method localMethod = this.webView.getClass().getMethod(
						"removeJavascriptInterface", new Class[0]);

				if (localMethod != null) {
					localMethod.invoke(this.webView, "searchBoxJavaBridge_");
					localMethod.invoke(this.webView, "accessibility");
					localMethod.invoke(this.webView, "accessibilityTraversal");
				}
			} catch (Throwable localObject) {

			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	final class AuthWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The method always returns true, so the WebView never follows a link on its own. Each
			// branch decides what happens, and any other URL is loaded back into the same view.
			if (!TextUtils.isEmpty(url)) {
				// Both sides are lowercased, so the case of the scheme in the incoming URL does
				// not matter here.
				if (url.toLowerCase().startsWith(
						"alipays://platformapi/startApp?".toLowerCase())
						|| url.toLowerCase().startsWith(
								"intent://platformapi/startapp?".toLowerCase())) {
					
					try {
						// If the package is not installed, nothing is launched. The value from i.a
						// is compared with the fixed constant: a differing non-null value is
						// recorded as a ClientSignError statistic and no activity starts;
						// otherwise the URL is launched.
						com.alipay.sdk.util.i.a alipayAppInfo = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
						if (alipayAppInfo != null) {
							String s = com.alipay.sdk.util.i.a(alipayAppInfo.a);
							
							if (s != null && 
									!TextUtils.equals(s, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
								
								com.alipay.sdk.app.statistic.a.a("biz","ClientSignError",s);
								
							} else {
								if (url.startsWith("intent://platformapi/startapp")) {
									url = url.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
								}
								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
								
								H5AuthActivity.this.startActivity(intent);
							}
						}
					} catch (Throwable t) {
						
					}
					
				} else if (TextUtils.equals(url, "sdklite://h5quit")
						|| TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
					// A bare quit URL stores the default result from p.a() and closes.
					p.a = p.a();
					H5AuthActivity.this.finish();
				} else if (url.startsWith("sdklite://h5quit?result=")) {

					try {
						String result = url
								.substring(
										url.indexOf("sdklite://h5quit?result=") + 24);
						String integer = result
								.substring(result.lastIndexOf("&end_code=") + 10);

						int endCode = Integer.parseInt(integer);
						if (endCode == q.SUCCEEDED.a()) {

							// Only on the success code is the whole URL decoded. The text between
							// the prefix and the last "&end_code=" is then kept as the payload.
							// Any other code stores the FAILED status with an empty payload.
							url = URLDecoder.decode(url);
							String index = url
									.substring(
											url.indexOf("sdklite://h5quit?result=")
													+ 24,
											url.lastIndexOf("&end_code="));

							q status = q.a(endCode);
							p.a = p.a(
									status.a(), status.b(), 
									index);
						} else {
							q status = q.a(q.FAILED.a());
							p.a = p.a(
									status.a(), status.b(), "");
						}
					} catch (Exception e2) {
						p.a = p.b();
					}

					// h is run on the UI thread only after p.a has been set in each branch above.
					h rr = new h(this);
					H5AuthActivity.this.runOnUiThread(rr);
				} else {
					view.loadUrl(url);
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			
			handler.postDelayed(timeoutRunnable, 30 * 1000L);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			receivedError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error is recorded as a statistic first. The handler parameter here shadows
			// the activity's Handler field.
			com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
			
			if (sslProceed) {
				handler.proceed();
				sslProceed = false;
			} else {
				// 证书错误
				e spr = new e(this, handler);
				// Without the one-time allowance, e receives the SslErrorHandler and is run on the
				// UI thread.
				H5AuthActivity.this.runOnUiThread(spr);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
			
			handler.removeCallbacks(timeoutRunnable);
		}
		
	}

	@Override
	public void onBackPressed() {
		// With history, an earlier load error ends the flow as NETWORK_ERROR; otherwise the page
		// goes back. With no history, the default result from p.a() is stored before closing.
		if (webView.canGoBack()) {
			if (receivedError) {
				q status = q.a(q.NETWORK_ERROR.a());
				p.a = p.a(status.a(), status.b(), "");
				finish();
			} else {
				webView.goBack();
			}
		} else {
			p.a = p.a();
			finish();
		}

	}
	

	/**
	 * Notifies the AuthTask.a_3 lock before the normal finish. Every path that closes the
	 * activity, including the early exits in onCreate, therefore wakes one thread waiting on that
	 * lock.
	 */
	@Override
	public void finish() {
		// 关闭窗口
		Object lock = AuthTask.a_3;
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception e) {
			}
		}

		super.finish();
	}
	
	private static void notifyAuthLock() {
		Object lock = AuthTask.a_3;
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception e) {
			}
		}
	}
	

	/**
	 * 显示Loading.
	 */
	private void showLoading() {

		// The dialog is created lazily and reused. If showing it throws, the reference is dropped
		// so the next page start builds a new one.
		if (loadingDialog == null) {
			loadingDialog = new com.alipay.sdk.widget.a(H5AuthActivity.this, "正在加载");
		}

		try {
			loadingDialog.a();
		} catch (Exception e) {
			loadingDialog = null;
		}
	}

	/**
	 * 关闭Loading.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.b();
		}

		// The reference is cleared even when it was already null, so the next showLoading always
		// creates a fresh dialog.
		loadingDialog = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes child views, destroys the WebView while ignoring any error from destroy, then
		// drops the reference.
		if (webView != null) {
			webView.removeAllViews();

			try {
				webView.destroy();
			} catch (Throwable localThrowable) {

			}

			webView = null;

			webView = null;
		}

	}
}
