/*
 * Drives unpaid-order jobs through the real screens against the in-process backend store. Each
 * test logs the buyer in first, because placeOrder needs that buyer and their default address. It
 * then places orders, opens one from tab 0 of my orders, and checks screen text, toasts and the
 * order as the store holds it. The static PayTask.paidForTests flag decides whether an Alipay
 * payment succeeds, and the @After method puts it back after every test.
 */
package com.draravia.yhup.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.draravia.yhup.R;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.NopayOrderInfoActivity;
import com.draravia.yhup.ui.shopping.OrdersuccessActivity;

import org.junit.After;
import org.junit.Test;

/** O3 review and amend an unpaid order, then pay it; O5 cancel an unpaid order. */
public class UnpaidOrderTest extends OrderJobTest {

	@After
	public void unpaid() {
		// The flag is static, so it outlives the test. A test that set it to true and then failed
		// would otherwise let payments in later tests succeed.
		PayTask.paidForTests = false;
	}

	@Test
	public void anUnpaidOrderIsAmendedThenPaidByAlipay() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "1:2:白色#M", "4:1:黑色#41");
		NopayOrderInfoActivity screen = openUnpaid();
		assertEquals("剩余0天23小时自动关闭", text(screen, R.id.tv_onlytime));
		assertEquals("北京市北京城区朝阳区建国路1号", text(screen, R.id.tv_address));
		assertEquals("¥317.00", text(screen, R.id.tv_allprice));
		assertEquals("合计：¥317.00", text(screen, R.id.tv_nopay_total));
		type(screen, R.id.et_message, "请周末送");
		click(screen, R.id.rl_alipay);
		click(screen, R.id.tv_nopay_balance);
		// Alipay is chosen but the payment is cancelled. The order description is still checked
		// afterwards, so the amended message has to reach the backend before payment is attempted.
		// The status stays "1", which means still unpaid.
		runUntil(() -> "支付已取消".equals(toast()));
		assertEquals("请周末送", order(no).getString("orderDesc"));
		assertEquals("1", order(no).getString("status"));

		// The second try succeeds. The detail screen then starts the success screen and finishes
		// itself.
		PayTask.paidForTests = true;
		click(screen, R.id.tv_nopay_balance);
		runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(OrdersuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCouponThatCoversTheTotalIsPaidAtOnce() throws Exception {
		buyerLogsIn();
		// The claimed coupon is not put on the order. It is picked later on the detail screen.
		String coupon = claim("3");
		String no = placeOrder("", "8:1:蓝色#450ml");
		NopayOrderInfoActivity screen = openUnpaid();
		// Two rows are offered: the one usable coupon and "don't use".
		ListView coupons = pickCoupon(screen, 2);
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		assertEquals("无门槛20元", text(screen, R.id.tv_coupons));
		// A 20 off coupon with no threshold brings this order's total to ¥0.00.
		assertEquals("¥0.00", text(screen, R.id.tv_total));
		// No payment method is picked here. At a zero total the order still ends paid (status
		// "2").
		click(screen, R.id.tv_nopay_balance);
		// Both conditions are awaited, because the backend update and the start of the next screen
		// may come at different times.
		runUntil(() -> order(no).optString("status").equals("2") && shadowOf(screen).peekNextStartedActivity() != null);
		OrdersuccessActivity success = next(screen);
		assertEquals("2", order(no).getString("status"));
		assertEquals(coupon, order(no).getString("couponId"));
		// The buyer's coupon row turns from "0" (set by claim) to "1" once the order uses it.
		assertEquals("1", Store.find(Store.listOf(server.store.userCoupons, buyer.getString("id")), "id", coupon).getString("status"));
		assertTrue(success.getWindow().getDecorView().findViewById(R.id.tv_check) != null);
	}

	@Test
	public void aCouponMustReachItsThresholdAndBeFree() throws Exception {
		buyerLogsIn();
		claim("2");
		String coupon = claim("1");
		String no = placeOrder("", "1:2:白色#M");
		NopayOrderInfoActivity screen = openUnpaid();
		// Three rows are offered: both claimed coupons plus "don't use".
		ListView coupons = pickCoupon(screen, 3);
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		// The first row is refused because the order does not reach its threshold. The coupon
		// label and the total stay unchanged.
		assertEquals(string(R.string.balancecenter_noconditions), toast());
		assertEquals("选择优惠券", text(screen, R.id.tv_coupons));
		assertEquals("¥118.00", text(screen, R.id.tv_total));

		coupons = pickCoupon(screen, 3);
		coupons.performItemClick(coupons.getChildAt(1), 1, 0);
		assertEquals("满100减10", text(screen, R.id.tv_coupons));
		// The second row is 满100减10, which takes 10 off the order's 118.00: 118.00 − 10.00 =
		// 108.00.
		assertEquals("¥108.00", text(screen, R.id.tv_total));
		// meanwhile another order takes the same coupon
		placeOrder(coupon, "4:1:白色#40");
		click(screen, R.id.rl_alipay);
		click(screen, R.id.tv_nopay_balance);
		// Paying fails because the coupon now belongs to the other order, and this order's
		// couponId stays empty.
		runUntil(() -> "优惠券已使用".equals(toast()));
		assertEquals("", order(no).getString("couponId"));
	}

	@Test
	public void payingChecksWechatTheAddressAndTheOrdersState() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "6:1:藏青#大号");
		NopayOrderInfoActivity screen = openUnpaid();
		click(screen, R.id.tv_nopay_balance);
		// Checked right after the tap, with no waiting. Before Alipay is picked, the WeChat check
		// stops payment without any backend reply.
		assertEquals(string(R.string.nowechat), toast());

		// closed meanwhile (it was not paid in time)
		Store.setStatus(order(no), "9");
		click(screen, R.id.rl_alipay);
		click(screen, R.id.tv_nopay_balance);
		runUntil(() -> string(R.string.submitorderfaile).equals(toast()));

		String other = placeOrder("", "6:1:米白#小号");
		// The address is removed before the list opens, so the detail screen loads without one.
		Store.listOf(server.store.addresses, buyer.getString("id")).clear();
		MyOrderActivity orders = start(MyOrderActivity.class);
		// The closed order has left the unpaid tab, so only the new order is listed.
		runUntil(() -> rows(orders, 0) == 1);
		NopayOrderInfoActivity noAddress = openFirst(orders, 0);
		runUntil(() -> noAddress.findViewById(R.id.ll_noaddress).isShown());
		click(noAddress, R.id.rl_alipay);
		click(noAddress, R.id.tv_nopay_balance);
		assertEquals(string(R.string.noaddress), toast());
		// Paying is refused in the app, so the order stays unpaid ("1").
		assertEquals("1", order(other).getString("status"));
	}

	@Test
	public void unpaidOrdersAreCancelledFromTheListOrTheirDetail() throws Exception {
		buyerLogsIn();
		String first = placeOrder("", "1:1:白色#M");
		String second = placeOrder("", "2:1:深蓝#30");
		// The stock is read after both orders are placed, so it already reflects both of them.
		int stock = server.store.goods("1").getInt("stock");
		MyOrderActivity orders = start(MyOrderActivity.class);
		runUntil(() -> rows(orders, 0) == 2);
		// Row 1 holds the first order placed; tv_left is that row's cancel button.
		list(orders, 0).getChildAt(1).findViewById(R.id.tv_left).performClick();
		runUntil(() -> rows(orders, 0) == 1);
		assertEquals("9", order(first).getString("status"));
		// Cancelling gives back the one unit of goods "1" that the order held.
		assertEquals(stock + 1, server.store.goods("1").getInt("stock"));

		NopayOrderInfoActivity screen = openFirst(orders, 0);
		click(screen, R.id.tv_nopay_cancel);
		// The detail screen closes as soon as cancel is tapped. The list underneath then reloads
		// to show no rows.
		assertTrue(screen.isFinishing());
		runUntil(() -> rows(orders, 0) == 0);
		assertEquals("9", order(second).getString("status"));

		// paid on another phone before the tap
		String third = placeOrder("", "5:1:军绿#30L");
		// Posts the unpaid-list event so the open list reloads and picks up the third order.
		com.draravia.yhup.utils.EventBusUtils.nopayorder();
		runUntil(() -> rows(orders, 0) == 1);
		paid(third);
		list(orders, 0).getChildAt(0).findViewById(R.id.tv_left).performClick();
		// The backend refuses to cancel an order that is already paid, and the order stays at "2".
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertEquals("2", order(third).getString("status"));
	}

	/** Opens the only unpaid order from my orders and waits for its address. */
	private NopayOrderInfoActivity openUnpaid() throws Exception {
		MyOrderActivity orders = start(MyOrderActivity.class);
		runUntil(() -> rows(orders, 0) == 1);
		NopayOrderInfoActivity screen = openFirst(orders, 0);
		// The name field filling is taken as the sign that the order detail has loaded.
		runUntil(() -> text(screen, R.id.tv_name).length() > 0);
		return screen;
	}

	/** Taps the coupon row and waits for the coupons offered (the usable ones and "don't use"). */
	private ListView pickCoupon(NopayOrderInfoActivity screen, int offered) {
		click(screen, R.id.tv_coupons);
		// The coupon list lives in a popup window, so it is reached through the application's
		// latest popup and not through the activity's views.
		ListView list = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_coupons);
		// The test waits for both the adapter count and the laid-out children, so that getChildAt
		// can return the rows that are tapped.
		runUntil(() -> list.getCount() == offered && list.getChildCount() == offered);
		return list;
	}
}
