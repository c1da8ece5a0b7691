/*
 * WebView that carries messages both ways between page script and native handlers through one
 * injected object. Incoming calls (invoke, response) move to the main thread, then look up a
 * handler by name or a pending callback by id. Outgoing messages (send and handler replies) become
 * a JSON object, which is quoted and passed to the page's receiver function through loadUrl.
 * Pending native callbacks wait in responseCallbacks until the page answers with the matching id;
 * they are then removed and run once.
 */
package com.draravia.yhup.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView。
 * <p>
 * 本控件以 {@link #JS_INTERFACE} 为名用 addJavascriptInterface 注册给页面，所以调用方另设 WebViewClient 也不影响。
 * <ul>
 * <li>web 调 Android：页面脚本调用 <code>window.AndroidBridge.invoke(handlerName, data, callbackId)</code>，
 * handlerName 为空时交给默认 handler。handler 通过 CallBackFunction 回复时，本控件执行
 * <code>javascript:WebViewJavascriptBridge._handleMessageFromNative('{"responseId":callbackId,"responseData":data}')</code>；
 * callbackId 为空表示页面不需要回复。</li>
 * <li>Android 调 web：send(data[, callback]) 执行
 * <code>javascript:WebViewJavascriptBridge._handleMessageFromNative('{"data":data[,"callbackId":id]}')</code>，
 * 页面回复时调用 <code>window.AndroidBridge.response(callbackId, data)</code>。</li>
 * </ul>
 * 页面自己定义 <code>window.WebViewJavascriptBridge._handleMessageFromNative(messageJSON)</code>。
 * 入口方法可在任意线程调用，handler 总在主线程执行。
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
	/** 注册给页面的 JS 对象名 */
	public static final String JS_INTERFACE = "AndroidBridge";
	/** 页面接收 Android 消息的方法 */
	private static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";

	/**
	 * Maps a name to its handler; registering the same name again replaces the earlier handler.
	 */
	private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	/**
	 * Callbacks waiting for a page reply, keyed "JAVA_CB_<n>". An entry whose reply never arrives
	 * stays in the map.
	 */
	private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler defaultHandler;
	/**
	 * Counter for callback ids. It is pre-incremented, so the first id is JAVA_CB_1.
	 */
	private long uniqueId = 0;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init() {
		// Script must be enabled for the page to reach the injected object at all.
		getSettings().setJavaScriptEnabled(true);
		// 页面内的跳转留在本控件里打开
		setWebViewClient(new WebViewClient());
		// Exposes this view's @JavascriptInterface methods to page script as window.AndroidBridge.
		addJavascriptInterface(this, JS_INTERFACE);
	}

	/**
	 * 没有 handler 名称的消息交给它处理
	 */
	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	/**
	 * 注册给 web 调用的 handler
	 */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	/**
	 * 页面调用 Android 的入口（页面脚本：AndroidBridge.invoke(handlerName, data, callbackId)）
	 * 
	 * @param handlerName>handler 名称，为空时用默认 handler；没注册的名称不处理
	 * @param data>web 传来的数据
	 * @param callbackId>页面等待回复的回调编号，为空时不回复
	 */
	@JavascriptInterface
	public void invoke(final String handlerName, final String data, final String callbackId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// An empty or null name picks defaultHandler. For example, invoke("", d, "7") runs
				// defaultHandler, while invoke("pay", d, "7") needs an earlier
				// registerHandler("pay", ...).
				BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler
						: messageHandlers.get(handlerName);
				if (handler == null) {
					return;
				}
				handler.handler(data, new CallBackFunction() {
					@Override
					public void onCallBack(String responseData) {
						// Without an id no reply is sent, though the handler has still run.
						if (TextUtils.isEmpty(callbackId)) {
							return;
						}
						JSONObject message = new JSONObject();
						try {
							message.put("responseId", callbackId);
							message.put("responseData", responseData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dispatchMessage(message);
					}
				});
			}
		});
	}

	/**
	 * 页面回复 Android 消息的入口（页面脚本：AndroidBridge.response(callbackId, data)）
	 */
	@JavascriptInterface
	public void response(final String callbackId, final String data) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// remove makes each callback fire at most once; a second reply with the same id,
				// or an unknown id, is dropped.
				CallBackFunction function = responseCallbacks.remove(callbackId);
				if (function != null) {
					function.onCallBack(data);
				}
			}
		});
	}

	@Override
	public void send(String data) {
		// No callback is stored, so any reply the page sends finds nothing waiting.
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("data", data);
			if (responseCallback != null) {
				// Ids are assigned only when a callback is given, so plain sends carry no
				// callbackId.
				String callbackId = "JAVA_CB_" + (++uniqueId);
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dispatchMessage(message);
	}

	/**
	 * 把消息交给页面。javascript: 地址会先做一次 % 解码，所以 % 写成 %25。
	 */
	private void dispatchMessage(JSONObject message) {
		// quote turns the JSON text into a JS string literal. For example, {"data":"50%"} becomes
		// "{\"data\":\"50%25\"}" before it is loaded.
		String script = JSONObject.quote(message.toString()).replace("%", "%25");
		// The quoted literal fills %s, so the page receives a single string argument that it must
		// parse itself.
		loadUrl(String.format(JS_HANDLE_MESSAGE, script));
	}

	/**
	 * JS 接口在 WebView 的后台线程被调用，handler 要在主线程执行
	 */
	private void runOnMainThread(Runnable runnable) {
		// On the main thread the work runs at once, in step with the caller; otherwise it is
		// queued behind pending UI work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
