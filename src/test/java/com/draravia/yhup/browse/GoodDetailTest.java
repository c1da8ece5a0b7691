/*
 * Drives the goods detail screen and the generic web page screen through their JavaScript bridge,
 * invoking handlers by name as a page would and reading the app's answers. The app returns each
 * answer to a page callback as a javascript: URL loaded into the WebView, and reply unpacks it
 * into the response data. Handlers that need an account open the login screen when nobody is
 * logged in. After a login, the detail page reloads with the user id and access key appended.
 * Buying or adding to the cart writes to the buyer's cart in the test server store, which the
 * tests then read.
 */
package com.draravia.yhup.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.ui.shopping.BaseWebActivity;
import com.draravia.yhup.ui.shopping.GetCouponActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.ShoppingcartActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** G4 goods detail and its bridge, G5 a generic web page (the list pages) and its bridge. */
public class GoodDetailTest extends JobTest {
	private static final String HOME = COMMONURLYHUP.HOME;

	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** What the page's buy button hands to buyNow: {productId, number, stands (encoded "colour#size")}. */
	private static String buy(String productId, int number, String colour, String size) throws Exception {
		JSONObject data = new JSONObject();
		data.put("productId", productId);
		data.put("number", String.valueOf(number));
		// The stands value is URL-encoded as the page sends it; the cart later holds it decoded,
		// as 浅蓝#30 shows below.
		data.put("stands", URLEncoder.encode(colour + "#" + size, "UTF-8"));
		return data.toString();
	}

	/** The reply the app hands back to the page's callback. */
	private static JSONObject reply(WebView web) throws Exception {
		// The bridge answers by loading a call to
		// WebViewJavascriptBridge._handleMessageFromNative, so the last loaded URL holds the
		// latest reply.
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
		// The text between the first ( and the last ) is a JSON string literal, with %25 turned
		// back into % before parsing. Its responseData is itself JSON text, which is why it is
		// parsed a second time.
		String message = (String) new JSONTokener(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')).replace("%25", "%")).nextValue();
		return new JSONObject(new JSONObject(message).getString("responseData"));
	}

	@Test
	public void detailLoginThenBuyNow() throws Exception {
		JSONObject user = user("13800000001", "abc123");
		Intent intent = new Intent(App.getApplication(), GoodDetailActivity.class).putExtra("url", link(HOME, "detail.html\\?id=2"));
		GoodDetailActivity detail = start(GoodDetailActivity.class, intent);
		BridgeWebView web = (BridgeWebView) detail.findViewById(R.id.wb);
		String url = shadowOf(web).getLastLoadedUrl();
		// The screen appends source=android to the URL it was given before loading it.
		assertTrue(url, url.endsWith("detail.html?id=2&source=android"));

		// buying asks the app who is logged in: nobody, so it opens the login screen
		web.invoke("loginLocal", "", "cb_0");
		// A logged-out user is reported with ifLogin false, and the login screen is opened with
		// from set to gooddetail.
		assertFalse(reply(web).getBoolean("ifLogin"));
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened(next));
		assertEquals("gooddetail", next.getStringExtra("from"));
		LoginActivity login = start(LoginActivity.class, next);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		// The detail page reloads with userId and accessKey appended. Waiting for accessKey= keeps
		// the test from reading the URL before that reload.
		runUntil(() -> shadowOf(web).getLastLoadedUrl().contains("accessKey="));
		url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("&userId=" + user.getString("id") + "&accessKey=" + App.getApplication().getAccesskey()));

		web.invoke("loginLocal", "", "cb_1");
		assertEquals(user.getString("id"), reply(web).getString("userId"));
		web.invoke("buyNow", buy("2", 2, "浅蓝", "30"), "cb_2");
		// The checkout opens only after the buy request has gone to the server store, so the test
		// waits for it before reading the cart.
		runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BalanceCenterActivity.class.getName(), opened(next));
		List<JSONObject> cart = Store.listOf(server.store.carts, user.getString("id"));
		assertEquals(1, cart.size());
		assertEquals("浅蓝#30", cart.get(0).getString("stands"));
		// The quantity is sent as the string "2" but read back from the cart as the number 2.
		assertEquals(2, cart.get(0).getInt("number"));

		web.invoke("contactCustomer", "", "cb_3");
		assertEquals(ServerActivity.class.getName(), opened(shadowOf(detail).getNextStartedActivity()));
		web.invoke("shoppingcart", "", "cb_4");
		assertEquals(ShoppingcartActivity.class.getName(), opened(shadowOf(detail).getNextStartedActivity()));
	}

	@Test
	public void detailBridgeBranches() throws Exception {
		// opened from the cart or favourites by product id
		Intent intent = new Intent(App.getApplication(), GoodDetailActivity.class).putExtra("productId", "3");
		GoodDetailActivity detail = start(GoodDetailActivity.class, intent);
		BridgeWebView web = (BridgeWebView) detail.findViewById(R.id.wb);
		// Opened by product id, the screen builds its URL from COMMONURLYHUP.DETAIL plus the id,
		// with source=android appended.
		assertEquals(COMMONURLYHUP.DETAIL + "3&source=android", shadowOf(web).getLastLoadedUrl());
		// logged out: the cart and buying go to the login screen, and nothing is sent
		web.invoke("shoppingcart", "", "cb_0");
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened(next));
		assertEquals("gooddetail", next.getStringExtra("from"));
		web.invoke("buyNow", buy("1", 1, "白色", "M"), "cb_1");
		// Buying while logged out also opens the login screen, and the cart in the store is not
		// touched.
		assertEquals(LoginActivity.class.getName(), opened(shadowOf(detail).getNextStartedActivity()));

		// logged in, more than the stock: the backend refuses and the app says it failed
		user("13800000002", "abc123");
		logIn("13800000002", "abc123");
		web.invoke("buyNow", buy("4", 31, "黑色", "41"), "cb_4");
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** The data a list page's add-to-cart button hands to submitFromWeb, read from the page. */
	private String submitted(String html) throws Exception {
		// The list page puts each add-to-cart call inside a quoted attribute. The lazy group
		// therefore takes everything after the handler name up to the closing ) and quote. &quot;
		// entities are then turned back into quotes before the JSON string literal is read.
		Matcher m = Pattern.compile("call\\(\"submitFromWeb\",(.*?)\\)'").matcher(html);
		assertTrue(m.find());
		return (String) new JSONTokener(m.group(1).replace("&quot;", "\"")).nextValue();
	}

	@Test
	public void webPageLinksAndAddToCart() throws Exception {
		String list = link(HOME, "list.html\\?category=2");
		BaseWebActivity web = start(BaseWebActivity.class, new Intent(App.getApplication(), BaseWebActivity.class).putExtra("url", list));
		BridgeWebView wb = (BridgeWebView) web.findViewById(R.id.wb);
		String url = shadowOf(wb).getLastLoadedUrl();
		// The list URL gets source=android appended, the same as the detail screen.
		assertEquals(list + "&source=android", url);
		String html = page(url);
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
		assertTrue(title.find());
		// The title is read from the served HTML and passed to the chrome client by hand, which is
		// how the screen's title bar gets its text in this test.
		shadowOf(wb).getWebChromeClient().onReceivedTitle(wb, title.group(1));
		assertEquals("鞋包", text(web.findViewById(R.id.title), R.id.tv_title));

		WebViewClient client = shadowOf(wb).getWebViewClient();
		// Links to a detail, a list or the coupon page are taken over and each opens its own
		// screen, while the bare home address returns false.
		assertTrue(client.shouldOverrideUrlLoading(wb, link(url, "detail")));
		assertEquals(GoodDetailActivity.class.getName(), opened(shadowOf(web).getNextStartedActivity()));
		assertTrue(client.shouldOverrideUrlLoading(wb, link(HOME, "list")));
		assertEquals(BaseWebActivity.class.getName(), opened(shadowOf(web).getNextStartedActivity()));
		assertTrue(client.shouldOverrideUrlLoading(wb, link(HOME, "receiveCoupon")));
		assertEquals(GetCouponActivity.class.getName(), opened(shadowOf(web).getNextStartedActivity()));
		assertFalse(client.shouldOverrideUrlLoading(wb, HOME));

		// the page's own dialogs
		boolean[] answered = { false };
		// The JsResult callback records its confirmation in the array, so the test can see that
		// dismissing the dialog answered the page.
		JsResult result = new JsResult(r -> answered[0] = true);
		shadowOf(wb).getWebChromeClient().onJsAlert(wb, url, "已加入", result);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("已加入", ((TextView) alert.findViewById(R.id.txt_title)).getText().toString());
		alert.findViewById(R.id.btn_pos).performClick();
		assertFalse(alert.isShowing());
		assertTrue(answered[0]);

		// add to cart: logged out it asks for a login; logged in it adds and goes to checkout
		wb.invoke("submitFromWeb", submitted(html), "cb_0");
		assertEquals(LoginActivity.class.getName(), opened(shadowOf(web).getNextStartedActivity()));
		JSONObject user = user("13800000003", "abc123");
		logIn("13800000003", "abc123");
		// Clears the login screen started by the first attempt, so the next started activity
		// checked is the checkout.
		shadowOf(web).getNextStartedActivity();
		wb.invoke("submitFromWeb", submitted(html), "cb_1");
		runUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals(BalanceCenterActivity.class.getName(), opened(shadowOf(web).getNextStartedActivity()));
		List<JSONObject> cart = Store.listOf(server.store.carts, user.getString("id"));
		assertEquals("4", cart.get(0).getString("productId"));
		// The product and stands come from the data embedded in the page and reach the cart
		// decoded.
		assertEquals("黑色#40", cart.get(0).getString("stands"));
		// the page's login and service calls do nothing here
		wb.invoke("loginLocal", "", "cb_2");
		wb.invoke("contactCustomer", "", "cb_3");
		assertNull(shadowOf(web).getNextStartedActivity());
	}
}
