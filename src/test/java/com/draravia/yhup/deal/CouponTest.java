/*
 * Walks the coupon page as a buyer would. The home page links to it, MainActivity starts
 * GetCouponActivity, and the page's native calls are played through BridgeWebView.invoke. The
 * app's answer to each call is read back by reply, which unpacks the last script loaded into the
 * page, so each invoke is followed by its reply before anything else loads. A login in between
 * reaches the page only after the coupon screen is paused and resumed, which brings the user's id
 * and key into its URL. The second test drives the page's alert and confirm through the
 * WebChromeClient directly.
 */
package com.draravia.yhup.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.GetCouponActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** K3: claim coupons on the activity page the home page links to. */
public class CouponTest extends JobTest {
	/**
	 * The page the home page links to; the coupon screen loads it with ?source=android appended,
	 * and after login also with userId and accessKey.
	 */
	private static final String LINK = COMMONURLYHUP.SERVER + "yhup/h5/receiveCoupon.html";

	@Test
	public void claimACouponAfterLoggingInFromThePage() throws Exception {
		String userId = user("13800000001", "abc123").getString("id");
		MainActivity main = start(MainActivity.class);
		WebView home = (WebView) main.findViewById(R.id.wb_shop);
		assertTrue(pageText(shadowOf(home).getLastLoadedUrl()).contains("领券中心"));
		// Handing the link to the home WebView's client is what makes MainActivity start the
		// coupon screen, whose intent is then used to build it.
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, LINK);
		ActivityController<GetCouponActivity> controller = Robolectric.buildActivity(GetCouponActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		GetCouponActivity screen = controller.get();
		assertEquals(string(R.string.activity_title), text(screen.getWindow().getDecorView(), R.id.tv_title));
		BridgeWebView page = (BridgeWebView) screen.findViewById(R.id.wb);
		assertEquals(LINK + "?source=android", shadowOf(page).getLastLoadedUrl());
		// Before login, the page's loginLocal call is answered with ifLogin false and the login
		// screen is started.
		page.invoke("loginLocal", "", "cb_0");
		assertEquals("{\"ifLogin\":false}", reply(page, "cb_0"));
		Intent toLogin = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		runUntil(login::isFinishing);
		// Pausing and resuming the coupon screen is what brings the logged-in user's id and key
		// into its page URL.
		controller.pause().resume();
		String key = App.getApplication().getAccesskey();
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(LINK + "?source=android&userId=" + userId + "&accessKey=" + key, url);
		page.invoke("loginLocal", "", "cb_1");
		JSONObject me = new JSONObject(reply(page, "cb_1"));
		assertEquals(userId + " " + key, me.getString("userId") + " " + me.getString("accessKey"));
		// Once logged in, loginLocal starts no further screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		page.invoke("goShopping", "", "");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thePagesAlertAndConfirmShowAsDialogs() throws Exception {
		GetCouponActivity screen = start(GetCouponActivity.class,
				new Intent(App.getApplication(), GetCouponActivity.class).putExtra("url", LINK));
		WebView page = (WebView) screen.findViewById(R.id.wb);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		JsResult alert = new JsResult(r -> { });
		chrome.onJsAlert(page, LINK, "领取成功", alert);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("领取成功", text(shown.getWindow().getDecorView(), R.id.txt_title));
		shown.findViewById(R.id.btn_pos).performClick();
		assertTrue(alert.getResult());
		JsResult confirm = new JsResult(r -> { });
		chrome.onJsConfirm(page, LINK, "确定领取吗？", confirm);
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定领取吗？", shadowOf(asked).getMessage());
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog buttons deliver their clicks as messages on the main looper, so the looper
		// is idled before the cancel is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	/** The reply the app handed to the page for that callback, as the bridge loads it. */
	private static String reply(BridgeWebView page, String callbackId) throws Exception {
		// Example: after responseData {"ifLogin":false} for cb_0, the loaded URL is a javascript:
		// call whose argument is a quoted JSON string; the text between the first '(' and the last
		// ')' is that string with percent signs written as %25, which are put back before parsing.
		String script = shadowOf(page).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
		String quoted = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')).replace("%25", "%");
		// Wrapping the quoted text in brackets lets JSONArray parse it as a string literal, whose
		// content is the message object with responseId and responseData.
		JSONObject message = new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
		assertEquals(callbackId, message.getString("responseId"));
		return message.getString("responseData");
	}
}
