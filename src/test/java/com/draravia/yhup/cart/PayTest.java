/*
 * Follows placed orders to the success page for each way of paying: a total brought to zero by a
 * coupon, Alipay answering paid, and WeChat results handed to WXPayEntryActivity, plus the back
 * key on an Alipay web page. checkout() always waits for tv_name, so every test that checks out
 * adds an address first. order() reads the first order because each of those tests places one.
 * successPage() takes the activity a payment started, asserts that it is OrdersuccessActivity and
 * starts it for the checks.
 */
package com.draravia.yhup.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.H5AuthActivity;
import com.alipay.sdk.app.PayTask;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.OrderInfoActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.ui.shopping.OrdersuccessActivity;
import com.draravia.yhup.ui.shopping.ShoppingcartActivity;
import com.draravia.yhup.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;

/** O4: paying the order placed at checkout, with nothing to pay, with Alipay, with WeChat. */
public class PayTest extends ShoppingJobTest {

	private BalanceCenterActivity checkout() {
		ShoppingcartActivity cart = start(ShoppingcartActivity.class);
		runUntil(() -> list(cart, R.id.lv_shoppingcart).getCount() == cart().size());
		click(cart, R.id.tv_all);
		click(cart, R.id.tv_cost);
		BalanceCenterActivity screen = start(BalanceCenterActivity.class, shadowOf(cart).getNextStartedActivity());
		runUntil(() -> text(screen, R.id.tv_name).length() > 0);
		return screen;
	}

	private JSONObject order() {
		return server.store.orders.get(0);
	}

	/** The success page the payment opened. */
	private OrdersuccessActivity successPage(Activity from) {
		// Waits with peek so that the intent stays queued for getNextStartedActivity to take.
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(OrdersuccessActivity.class.getName(), next.getComponent().getClassName());
		return start(OrdersuccessActivity.class, next);
	}

	@Test
	public void aZeroTotalIsPaidAtOnceAndShowsTheSuccessPage() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		long now = System.currentTimeMillis();
		// Claims coupon 3 (no threshold) as k1, unused and valid for a day.
		Store.listOf(server.store.userCoupons, buyer.getString("id")).add(new JSONObject().put("id", "k1").put("couponId", "3")
				.put("status", "0").put("getTime", String.valueOf(now)).put("endTime", String.valueOf(now + 86400000L)).put("orderNO", ""));
		inCart("c3", "8", "蓝色#350ml", 1);
		BalanceCenterActivity order = checkout();
		click(order, R.id.tv_coupons);
		ListView coupons = (ListView) shadowOf(App.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_coupons);
		runUntil(() -> coupons.getCount() == 2);
		// Picks position 0; with ¥19.90 of goods the total becomes ¥0.00.
		coupons.performItemClick(null, 0, 0);
		assertEquals("合计：¥0.00", text(order, R.id.tv_nopay_total));
		// WeChat stays chosen, but nothing is to be paid: no WeChat needed
		click(order, R.id.tv_nopay_balance);
		OrdersuccessActivity success = successPage(order);
		// The order screen closes, and the order is stored as paid ("2") with total "0.00".
		assertTrue(order.isFinishing());
		assertEquals("2", order().getString("status"));
		assertEquals("0.00", order().getString("totalPrice"));
		assertEquals("实付款：¥0.00", text(success, R.id.tv_price));
		assertEquals("订单编号：" + order().getString("orderNO"), text(success, R.id.tv_ordernum));
		assertEquals("共1件商品", text(success, R.id.tv_listnum));
		// The check button opens the order details, carrying the paid status.
		click(success, R.id.tv_check);
		Intent detail = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", ((OrderItem) detail.getSerializableExtra("orderItem")).getStatus());
	}

	@Test
	public void backOnAnAlipayPageGoesToThePageBefore() throws Exception {
		H5AuthActivity auth = start(H5AuthActivity.class, new Intent(App.getApplication(), H5AuthActivity.class).putExtra("url", "https://mclient.alipay.com/a"));
		// The WebView is the first child of the first child of the content frame.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// the page went on to a second one without a load error
		shadowOf(web).pushEntryToHistory("https://mclient.alipay.com/a");
		shadowOf(web).pushEntryToHistory("https://mclient.alipay.com/b");
		// With an earlier page in the history, back steps the WebView back once and the activity
		// stays open.
		auth.onBackPressed();
		assertFalse(auth.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void alipayPaidOpensTheSuccessPage() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		inCart("c1", "1", "白色#M", 2);
		BalanceCenterActivity order = checkout();
		click(order, R.id.rl_alipay);
		// paidForTests makes the pay task answer paid; it is static, so the finally block resets
		// it and isBacktoMain for later tests.
		PayTask.paidForTests = true;
		try {
			click(order, R.id.tv_nopay_balance);
			OrdersuccessActivity success = successPage(order);
			assertTrue(order.isFinishing());
			assertEquals("实付款：¥118.00", text(success, R.id.tv_price));
			// The order info given to Alipay quotes the order number in out_trade_no.
			assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order().getString("orderNO") + "\""));
			// the app reports nothing: Alipay would tell the backend
			assertEquals("1", order().getString("status"));
			// The success page's back button sets MainActivity.isBacktoMain.
			click(success, R.id.tv_back);
			assertTrue(MainActivity.isBacktoMain);
		} finally {
			PayTask.paidForTests = false;
			MainActivity.isBacktoMain = false;
		}
	}

	@Test
	public void aWechatResultDeliveredToThePayEntryOpensTheSuccessPageWhenPaid() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		inCart("c1", "1", "白色#M", 1);
		// a package of WeChat's name passes the checkout's check; the WeChat SDK finds no genuine WeChat
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(App.getApplication().getPackageManager()).installPackage(wechat);
		BalanceCenterActivity order = checkout();
		// The order is placed before the WeChat call fails, so the results below have an order to
		// open.
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> string(R.string.nowechat).equals(toast()));
		// the results WeChat would deliver: cancelled, then paid
		PayResp result = new PayResp();
		result.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXPayEntryActivity entry = start(WXPayEntryActivity.class);
		// Cancel shows a toast and closes the entry, so a new entry is started for the next
		// result.
		entry.onResp(result);
		assertEquals("支付已取消", toast());
		assertTrue(entry.isFinishing());
		result.errCode = BaseResp.ErrCode.ERR_OK;
		entry = start(WXPayEntryActivity.class);
		entry.onResp(result);
		// Paid opens the success page for the order placed at checkout: 1 × ¥59.00.
		OrdersuccessActivity success = successPage(entry);
		assertEquals("订单编号：" + order().getString("orderNO"), text(success, R.id.tv_ordernum));
		assertEquals("实付款：¥59.00", text(success, R.id.tv_price));
	}
}
