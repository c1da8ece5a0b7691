/*
 * Opens orders from MyOrderActivity's tabs into OrderInfoActivity and follows its actions: a
 * refund through RefundActivity, tracking through ExpressActivity's web page, and confirming
 * receipt. Order state lives in server.store and is changed directly, with ship, setStatus or put,
 * to play what the shop or another phone does while a screen is open; the app's request then meets
 * the new state and is refused with the failure toast. Checks read both the screens and the stored
 * order, so each action must land in the store as well as on the screen.
 */
package com.draravia.yhup.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.my.ExpressActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.OrderInfoActivity;
import com.draravia.yhup.ui.my.RefundActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

/** O2 an order's detail, O6 a refund (RefundActivity), O7 tracking the shipment, O8 confirming receipt. */
public class OrderDetailTest extends OrderJobTest {

	@Test
	public void aPaidOrderShowsItsDetailAndIsRefunded() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "2:1:深蓝#30");
		paid(no);
		MyOrderActivity orders = start(MyOrderActivity.class);
		runUntil(() -> rows(orders, 1) == 1);
		// Paid but not shipped, the order lists in tab 1 and its detail reads as awaiting
		// shipment.
		OrderInfoActivity info = openFirst(orders, 1);
		assertEquals("待发货", text(info, R.id.tv_ordertype));
		assertEquals("张三", text(info, R.id.tv_name));
		assertEquals("北京市北京城区朝阳区建国路1号", text(info, R.id.tv_address));
		assertEquals("修身牛仔裤", text(info.findViewById(R.id.lv_goods), R.id.tv_title));
		assertEquals("¥129.00", text(info, R.id.tv_total));
		assertEquals("买家留言：无", text(info, R.id.tv_message));
		assertEquals("订单编号：" + no, text(info, R.id.tv_ordernum));
		assertTrue(text(info, R.id.tv_paytime).startsWith("付款时间："));

		click(info, R.id.tv_haspay_refund);
		RefundActivity refund = next(info);
		assertEquals("¥129.00（含运费）", text(refund, R.id.tv_money));
		click(refund, R.id.tv_refund);
		// An empty reason is refused with a toast, and the status stays 2.
		assertEquals("说点什么吧", toast());
		assertEquals("2", order(no).getString("status"));
		type(refund, R.id.et_content, "尺码不合适");
		click(refund, R.id.tv_refund);
		runUntil(refund::isFinishing);
		assertEquals("退货申请已提交", toast());
		// A submitted refund also finishes the detail screen it came from; the order moves to
		// status 6 with the reason stored.
		assertTrue(info.isFinishing());
		assertEquals("6", order(no).getString("status"));
		assertEquals("尺码不合适", order(no).getString("refundDesc"));
		// The refunded order leaves tab 1 and lists in the return tab, index 5.
		runUntil(() -> rows(orders, 1) == 0);
		click(orders, R.id.tv_return);
		runUntil(() -> rows(orders, 5) == 1);
		assertEquals("待退货", text(list(orders, 5).getChildAt(0), R.id.tv_type));
	}

	@Test
	public void aRefundIsOfferedOnlyWhileTheOrderMayBeReturned() throws Exception {
		buyerLogsIn();
		String kept = placeOrder("", "1:1:白色#M");
		paid(kept);
		// Marked non-returnable after payment: the list hides its button row and its detail hides
		// the refund button.
		order(kept).put("nonReturnable", "1");
		String no = placeOrder("", "2:1:深蓝#30");
		paid(no);
		MyOrderActivity orders = start(MyOrderActivity.class);
		runUntil(() -> rows(orders, 1) == 2);
		// Row 0 is the later order, the jeans; row 1 is the non-returnable one.
		assertEquals("修身牛仔裤", text(list(orders, 1).getChildAt(0), R.id.tv_title));
		assertTrue(list(orders, 1).getChildAt(0).findViewById(R.id.rl_btn).isShown());
		assertFalse(list(orders, 1).getChildAt(1).findViewById(R.id.rl_btn).isShown());
		ListView list = list(orders, 1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		OrderInfoActivity info = next(orders);
		assertFalse(info.findViewById(R.id.tv_haspay_refund).isShown());

		// the shop sends the other order while the buyer writes the reason
		list.getChildAt(0).findViewById(R.id.tv_right).performClick();
		RefundActivity refund = next(orders);
		// Shipped after the refund screen opened, so the refund request meets status 3 and fails;
		// the screen stays open and the status is unchanged.
		server.store.ship(no);
		type(refund, R.id.et_content, "不想要了");
		click(refund, R.id.tv_refund);
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertFalse(refund.isFinishing());
		assertEquals("3", order(no).getString("status"));
	}

	@Test
	public void aSentOrderIsTrackedThenReceived() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "4:1:黑色#41");
		paid(no);
		// ship returns the waybill number that the tracking URL and page are expected to carry.
		String waybill = server.store.ship(no);
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders, R.id.tv_hassend);
		runUntil(() -> rows(orders, 2) == 1);
		View row = list(orders, 2).getChildAt(0);
		row.findViewById(R.id.tv_left).performClick();
		ExpressActivity express = next(orders);
		String url = shadowOf((WebView) express.findViewById(R.id.wb)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(COMMONURLYHUP.EXPRESS + "&userId=" + buyer.getString("id")));
		assertTrue(url, url.contains("&logisticsNo=" + waybill + "&companyCode=SF&putMobile=13800138000&putName=张三"));
		// URI.toASCIIString percent-encodes the non-ASCII name in the query so that URL can open
		// it.
		try (InputStream page = new URL(new URI(url).toASCIIString()).openStream()) {
			String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html, html.contains("顺丰速运 运单号：" + waybill));
			assertTrue(html, html.contains("商家已发货"));
		}

		row.findViewById(R.id.tv_right).performClick();
		// Confirming receipt sets status 4, and the order leaves the sent tab for the to-evaluate
		// tab.
		runUntil(() -> order(no).optString("status").equals("4") && rows(orders, 2) == 0);
		click(orders, R.id.tv_evaluation);
		runUntil(() -> rows(orders, 3) == 1);
		assertEquals("待评价", text(list(orders, 3).getChildAt(0), R.id.tv_type));
	}

	@Test
	public void receiptIsConfirmedFromTheDetailWhileTheOrderIsSent() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "5:1:黑色#20L");
		String other = placeOrder("", "6:1:米白#小号");
		for (String o : new String[] { no, other }) {
			paid(o);
			server.store.ship(o);
		}
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders, R.id.tv_hassend);
		runUntil(() -> rows(orders, 2) == 2);
		// Row 0 is other, the later of the two orders, so this detail belongs to the order whose
		// status is changed next.
		OrderInfoActivity info = openFirst(orders, 2);
		assertEquals("待收货", text(info, R.id.tv_ordertype));
		assertTrue(info.findViewById(R.id.tv_hassend_express).isShown());
		// received already, confirmed on another phone
		com.draravia.yhup.server.Store.setStatus(order(other), "4");
		// That order is already at status 4, so the confirm request fails with the failure toast
		// and the detail stays open.
		click(info, R.id.tv_hassend_ok);
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertFalse(info.isFinishing());

		ListView list = list(orders, 2);
		// Row 1 is no, still sent, so its confirmation succeeds and the detail finishes.
		list.performItemClick(list.getChildAt(1), 1, 0);
		info = next(orders);
		click(info, R.id.tv_hassend_ok);
		runUntil(info::isFinishing);
		assertEquals("4", order(no).getString("status"));
	}
}
