/*
 * Covers the way from the goods page or the cart to a placed order. buyNow goes through the goods
 * page's JavaScript bridge, and checkout() goes from the cart screen into BalanceCenterActivity.
 * From there, coupons are chosen in a popup list, addresses through AddressActivity, and
 * tv_nopay_balance places the order. Assertions read both the screen and the backend records in
 * server.store (orders, cart, stock, user coupons), and lastOrder() takes the newest order. WeChat
 * is preselected and fails here, so tests that expect an order click rl_alipay or rl_yibao first;
 * the Alipay step ends in the "支付已取消" toast, which leaves orders at status "1".
 */
package com.draravia.yhup.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.my.AddressActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.ShoppingcartActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** C1 buy now, C7 place the order, K4 choose its coupon, D3 pick its address. */
public class CheckoutTest extends ShoppingJobTest {

	private GoodDetailActivity detail(String productId) {
		return start(GoodDetailActivity.class, new Intent(App.getApplication(), GoodDetailActivity.class).putExtra("productId", productId));
	}

	/** The detail page's script after its buttons: buyNow with the product, the count and the URL-encoded "colour#size". */
	private void buyNow(GoodDetailActivity page, String productId, String number, String stands) throws Exception {
		// stands is URL-encoded as UTF-8 before going into the JSON, so the app must decode it;
		// the cart line later holds "深蓝#30" in plain form.
		String data = new JSONObject().put("productId", productId).put("number", number).put("stands", java.net.URLEncoder.encode(stands, "UTF-8")).toString();
		((BridgeWebView) page.findViewById(R.id.wb)).invoke("buyNow", data, null);
	}

	/** Check-out of the whole cart from the cart screen; the screen has its address (or none) loaded. */
	private BalanceCenterActivity checkout() {
		ShoppingcartActivity cart = start(ShoppingcartActivity.class);
		// Waits until every backend line is on screen, since select all could otherwise miss lines
		// still loading.
		runUntil(() -> list(cart, R.id.lv_shoppingcart).getCount() == cart().size());
		click(cart, R.id.tv_all);
		click(cart, R.id.tv_cost);
		// The order screen is started from the intent the cart screen fired, which carries the
		// selected lines.
		return opened(start(BalanceCenterActivity.class, shadowOf(cart).getNextStartedActivity()));
	}

	/** The screen once its default address came (or, when the buyer has none, once the reply had time to come). */
	private BalanceCenterActivity opened(BalanceCenterActivity screen) {
		// Without an address no reply fills tv_name, so waiting on it would never end; settle()
		// gives the address reply time instead.
		if (Store.listOf(server.store.addresses, buyer.optString("id")).isEmpty()) {
			settle();
		} else {
			runUntil(() -> text(screen, R.id.tv_name).length() > 0);
		}
		return screen;
	}

	private JSONObject lastOrder() {
		// Orders are appended, so the last entry is the newest; on an empty list get(-1) throws.
		return server.store.orders.get(server.store.orders.size() - 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buyNowPutsTheGoodsInTheCartAndOpensTheOrder() throws Exception {
		buyerLogsIn();
		address("440106", "天河路100号", "李四", true);
		GoodDetailActivity page = detail("2");
		// Buys 2 of product 2; the total below is ¥258.00, which makes ¥129.00 each.
		buyNow(page, "2", "2", "深蓝#30");
		// buyNow first adds the line on the backend and then starts the order screen, so the wait
		// is on a started activity.
		runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		List<ShoppingCart> lines = (List<ShoppingCart>) next.getSerializableExtra("shoppingcart");
		assertEquals(1, lines.size());
		assertEquals(2, lines.get(0).getNumber());
		assertEquals("深蓝#30", cart().get(0).getString("stands"));
		assertEquals(2, cart().get(0).getInt("number"));
		BalanceCenterActivity order = opened(start(BalanceCenterActivity.class, next));
		assertEquals("李四", text(order, R.id.tv_name));
		assertEquals("广东省广州市天河区天河路100号", text(order, R.id.tv_address));
		assertEquals("¥258.00", text(order, R.id.tv_allprice));
		assertEquals("合计：¥258.00", text(order, R.id.tv_nopay_total));
	}

	@Test
	public void buyNowAsksForALoginAndReportsARefusal() throws Exception {
		GoodDetailActivity page = detail("1");
		buyNow(page, "1", "1", "白色#M");
		// Logged out, buyNow only opens the login screen and adds nothing to the cart.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		buyerLogsIn();
		assertTrue(cart().isEmpty());
		// more than the stock of 120
		buyNow(page, "1", "121", "白色#M");
		// 121 is over the stock, so the backend refuses and the cart stays empty.
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertTrue(cart().isEmpty());
	}

	@Test
	public void placingTheOrderWithAlipayLeavesItUnpaidWhenAlipayAnswersSo() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		inCart("c1", "1", "白色#M", 2);
		inCart("c3", "8", "蓝色#350ml", 3);
		// checkout() selects both lines: ¥118.00 + ¥59.70 = ¥177.70.
		BalanceCenterActivity order = checkout();
		assertEquals("北京市北京城区朝阳区建国路1号", text(order, R.id.tv_address));
		assertEquals("¥177.70", text(order, R.id.tv_allprice));
		assertEquals("¥177.70", text(order, R.id.tv_total));
		type(order, R.id.et_message, "请周末送货");
		click(order, R.id.rl_alipay);
		// tv_nopay_balance places the order first and then hands it to Alipay, whose cancel is
		// what the toast reports.
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> "支付已取消".equals(toast()));
		JSONObject placed = lastOrder();
		// Placed but not paid: status "1", with the message and contact on the record and one
		// detail per line.
		assertEquals("1", placed.getString("status"));
		assertEquals("177.70", placed.getString("totalPrice"));
		assertEquals("请周末送货", placed.getString("orderDesc"));
		assertEquals("张三", placed.getString("linkMan"));
		assertEquals(2, placed.getJSONArray("detailList").length());
		// Placing the order empties the cart and takes the count off the stock: 120 − 2 = 118 for
		// product 1.
		assertTrue(cart().isEmpty());
		assertEquals(118, server.store.goods("1").getInt("stock"));
		// A cancelled payment keeps the order screen open.
		assertFalse(order.isFinishing());
	}

	@Test
	public void goodsWithOneAttributeAreListedOrderedAndSentToAlipay() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		// A line without '#' has one attribute; its value "蓝色" is sent as the detail's standValue.
		inCart("c8", "8", "蓝色", 1);
		BalanceCenterActivity order = checkout();
		assertEquals("¥19.90", text(order, R.id.tv_total));
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> "支付已取消".equals(toast()));
		assertEquals("蓝色", lastOrder().getJSONArray("detailList").getJSONObject(0).getString("standValue"));
	}

	@Test
	public void theOrderNeedsAnAddressWechatAndTheGoodsInStock() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		BalanceCenterActivity order = checkout();
		// With no address on file, the no-address row is shown.
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_noaddress).getVisibility());
		// WeChat is the default way to pay, and it is not installed here
		click(order, R.id.tv_nopay_balance);
		assertEquals(string(R.string.nowechat), toast());
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		// After switching to Alipay, the next check is the address.
		assertEquals(string(R.string.noaddress), toast());

		address("110105", "建国路1号", "张三", true);
		order = checkout();
		// The stock drops below the line's count of 2 after the screen opened, so the backend
		// refuses for lack of stock.
		server.store.goods("1").put("stock", 1);
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> string(R.string.notenough).equals(toast()));
		// the line left the cart meanwhile (ordered elsewhere)
		cart().clear();
		// With the cart emptied the submit fails with a different toast; neither try leaves an
		// order.
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> string(R.string.submitorderfaile).equals(toast()));
		assertTrue(server.store.orders.isEmpty());
	}

	@Test
	public void yibaoLeavesTheOrderPlacedButUnpaid() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		inCart("c1", "1", "白色#M", 1);
		BalanceCenterActivity order = checkout();
		// Yibao places the order but opens nothing and keeps the screen, so the order stays at
		// "1".
		click(order, R.id.rl_yibao);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> !server.store.orders.isEmpty());
		settle();
		assertEquals("1", lastOrder().getString("status"));
		assertFalse(order.isFinishing());
		assertEquals(null, shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void pickingAnotherAddressSendsTheOrderThere() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		String other = address("440304", "福华路8号", "王五", false);
		inCart("c1", "1", "白色#M", 1);
		BalanceCenterActivity order = checkout();
		assertEquals("张三", text(order, R.id.tv_name));
		// Tapping the address row opens the address list with fromorder = 1, and there a row tap
		// finishes with RESULT_OK.
		click(order, R.id.ll_address);
		Intent pick = shadowOf(order).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra("fromorder", 0));
		AddressActivity addresses = start(AddressActivity.class, pick);
		ListView rows = list(addresses, R.id.lv_content);
		runUntil(() -> rows.getChildCount() == 2);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertTrue(addresses.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
		// receiveResult hands the address list's result to the order screen, as onActivityResult
		// would.
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		assertEquals("王五", text(order, R.id.tv_name));
		assertEquals("广东省深圳市福田区福华路8号", text(order, R.id.tv_address));
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> !server.store.orders.isEmpty());
		// address() returned the id of the second address, and the order carries that id and its
		// contact.
		assertEquals(other, lastOrder().getString("addressId"));
		assertEquals("王五", lastOrder().getString("linkMan"));
	}

	/** A coupon the buyer claimed earlier, unused. */
	private String claimed(String couponId) throws Exception {
		// The user-coupon record gets its own id, separate from couponId; orders refer to this id.
		String id = server.store.newId();
		long now = System.currentTimeMillis();
		// Status "0" marks it unused, and it ends one day after now (86,400,000 ms), so the list
		// still offers it.
		Store.listOf(server.store.userCoupons, buyer.getString("id")).add(new JSONObject().put("id", id).put("couponId", couponId)
				.put("status", "0").put("getTime", String.valueOf(now)).put("endTime", String.valueOf(now + 86400000L)).put("orderNO", ""));
		return id;
	}

	/** Opens the coupon list under the coupon row and picks the entry of that name. */
	private void pickCoupon(BalanceCenterActivity order, String name) {
		click(order, R.id.tv_coupons);
		PopupWindow popup = shadowOf(App.getApplication()).getLatestPopupWindow();
		ListView coupons = (ListView) popup.getContentView().findViewById(R.id.lv_coupons);
		runUntil(() -> coupons.getCount() > 0);
		for (int i = 0; i < coupons.getCount(); i++) {
			// Each row is built through the adapter's getView, so positions the list has not drawn
			// can still be read.
			if (text(coupons.getAdapter().getView(i, null, coupons), R.id.tv_name).equals(name)) {
				// A null view is passed; whether the coupon fits or not, the click must close the
				// popup.
				coupons.performItemClick(null, i, 0);
				assertFalse(popup.isShowing());
				return;
			}
		}
		throw new AssertionError("no coupon " + name);
	}

	@Test
	public void aCouponBelowItsThresholdIsRefusedAndAFittingOneLowersTheTotal() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		String ten = claimed("1");
		claimed("2");
		inCart("c1", "1", "白色#M", 2);
		BalanceCenterActivity order = checkout();
		// ¥118.00 is below the 200 threshold, so the coupon is refused with a toast and the total
		// is unchanged.
		pickCoupon(order, "满200减30");
		assertEquals(string(R.string.balancecenter_noconditions), toast());
		assertEquals("¥118.00", text(order, R.id.tv_total));
		// ¥118.00 meets 100: ¥118.00 − ¥10 = ¥108.00, while the goods price stays ¥118.00.
		pickCoupon(order, "满100减10");
		assertEquals("满100减10", text(order, R.id.tv_coupons));
		assertEquals("¥118.00", text(order, R.id.tv_allprice));
		assertEquals("合计：¥108.00", text(order, R.id.tv_nopay_total));
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> !server.store.orders.isEmpty());
		// The order stores the user-coupon id and the reduced total, and that coupon's status goes
		// from "0" to "1".
		assertEquals(ten, lastOrder().getString("couponId"));
		assertEquals("108.00", lastOrder().getString("totalPrice"));
		assertEquals("1", Store.find(Store.listOf(server.store.userCoupons, buyer.getString("id")), "id", ten).getString("status"));
	}

	@Test
	public void aRefusedCouponAfterAFittingOneLeavesNoCouponOnScreenOrOrder() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		claimed("1");
		claimed("2");
		inCart("c1", "1", "白色#M", 2);
		BalanceCenterActivity order = checkout();
		pickCoupon(order, "满100减10");
		// A refused coupon after a fitting one drops the first as well: the label goes back to the
		// prompt, the total back to ¥118.00, and the order gets an empty couponId.
		pickCoupon(order, "满200减30");
		assertEquals(string(R.string.balancecenter_noconditions), toast());
		assertEquals(string(R.string.balancecenter_chosecoupons), text(order, R.id.tv_coupons));
		assertEquals("合计：¥118.00", text(order, R.id.tv_nopay_total));
		click(order, R.id.rl_alipay);
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> !server.store.orders.isEmpty());
		assertEquals("", lastOrder().getString("couponId"));
		assertEquals("118.00", lastOrder().getString("totalPrice"));
	}

	@Test
	public void aTotalNoLongerZeroIsPaidTheWayChosen() throws Exception {
		buyerLogsIn();
		// Coupon 3 has no threshold and takes ¥20 off the ¥19.90 cup; coupon 1 needs ¥100.
		claimed("3");
		claimed("1");
		inCart("c3", "8", "蓝色#350ml", 1);
		BalanceCenterActivity order = checkout();
		click(order, R.id.rl_alipay);
		pickCoupon(order, "无门槛20元");
		click(order, R.id.tv_nopay_balance);
		// Even with nothing to pay, an order without an address is refused.
		assertEquals(string(R.string.noaddress), toast());
		// The ¥100 coupon on ¥19.90 is refused, which also drops the ¥20 one, so the total returns
		// to ¥19.90.
		pickCoupon(order, "满100减10");
		assertEquals("合计：¥19.90", text(order, R.id.tv_nopay_total));
		address("110105", "建国路1号", "张三", true);
		// The address was added after the screen loaded, so it is picked through the no-address
		// row.
		click(order, R.id.ll_noaddress);
		Intent pick = shadowOf(order).getNextStartedActivity();
		AddressActivity addresses = start(AddressActivity.class, pick);
		ListView rows = list(addresses, R.id.lv_content);
		runUntil(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		click(order, R.id.tv_nopay_balance);
		runUntil(() -> "支付已取消".equals(toast()));
		assertEquals("19.90", lastOrder().getString("totalPrice"));
		// Alipay is still the chosen way, so the ¥19.90 order goes to the pay task, whose order
		// info holds the order number.
		assertTrue(PayTask.getLastOrderInfo().contains(lastOrder().getString("orderNO")));
	}

	@Test
	public void couponsThatCannotBeFetchedCloseTheList() throws Exception {
		buyerLogsIn();
		address("110105", "建国路1号", "张三", true);
		inCart("c1", "1", "白色#M", 2);
		BalanceCenterActivity order = checkout();
		// Stopping the server after checkout makes only the coupon fetch fail; the toast shows and
		// the popup closes.
		server.stop();
		click(order, R.id.tv_coupons);
		runUntil(() -> string(R.string.getcouponsfaile).equals(toast()));
		assertFalse(shadowOf(App.getApplication()).getLatestPopupWindow().isShowing());
	}
}
