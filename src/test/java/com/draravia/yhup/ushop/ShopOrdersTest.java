package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.draravia.yhup.R;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopOrderItem;
import com.draravia.yhup.ui.ushop.OrderManageActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** U16 the shop's orders: unfinished (paid, shipped) and finished (delivered, refund) tabs. */
public class ShopOrdersTest extends MerchantTest {

	@Test
	public void manageShopOrders() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 2);
		buyer(shop, "13900000002", "2", 1);
		server.store.orders.get(server.store.orders.size() - 1).put("status", "3");
		buyer(shop, "13900000003", "4", 1);
		server.store.orders.get(server.store.orders.size() - 1).put("status", "5");
		UShopActivity home = start(UShopActivity.class);
		click(home, R.id.iv_order);
		Activity orders = next(home);
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> rows(unfinished) == 1 && text(unfinished, R.id.tv_order_title).length() > 0);
		assertEquals("纯棉圆领T恤", text(unfinished, R.id.tv_order_title));
		assertEquals("¥59.00", text(unfinished, R.id.tv_order_price));
		assertEquals("用户0001", text(unfinished, R.id.tv_order_buyers));
		click(orders, R.id.rbtn_storemanagement_shipped);
		runUntil(() -> rows(unfinished) == 1 && "修身牛仔裤".equals(text(unfinished, R.id.tv_order_title)));
		click(orders, R.id.rbtn_finish);
		View finished = orders.findViewById(R.id.fragment_storemanagements);
		runUntil(() -> rows(finished) == 1 && "轻便跑步鞋".equals(text(finished, R.id.tv_order_title)));
	}

	/** Twenty orders a page, the next page at the list's end; the refund tab lists orders being returned or refunded. */
	@Test
	public void shopOrdersPageByTwenty() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject member = buyer(shop, "13900000001", "1", 1);
		for (int i = 0; i < 21; i++) {
			server.shop.addSale(member.getString("id"), "2", 1);
		}
		server.store.orders.get(server.store.orders.size() - 1).put("status", "7");
		Activity orders = start(OrderManageActivity.class);
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> rows(unfinished) == 20);
		ListView paid = (ListView) unfinished.findViewById(R.id.list_cards);
		scrollToEnd(paid);
		runUntil(() -> paid.getAdapter().getCount() == 21 + 1);
		assertEquals("纯棉圆领T恤", ((UShopOrderItem) paid.getAdapter().getItem(20)).getProductName());
		click(orders, R.id.rbtn_finish);
		click(orders, R.id.rbtn_storemanagement_refund);
		View finished = orders.findViewById(R.id.fragment_storemanagements);
		runUntil(() -> rows(finished) == 1 && "修身牛仔裤".equals(text(finished.findViewById(R.id.list_cards), R.id.tv_order_title)));
	}

	/** A second page that fails (the backend breaks, then refuses the key, then sends an order it cannot read) is asked for again at the list's end. */
	@Test
	public void failedNextPageIsAskedForAgain() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject member = buyer(shop, "13900000001", "1", 1);
		JSONObject oldest = server.store.orders.get(server.store.orders.size() - 1);
		for (int i = 0; i < 20; i++) {
			server.shop.addSale(member.getString("id"), "2", 1);
		}
		Activity orders = start(OrderManageActivity.class);
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> rows(unfinished) == 20);
		ListView paid = (ListView) unfinished.findViewById(R.id.list_cards);
		String key = App.getApplication().getuShopaccesskey();
		Object price = oldest.remove("totalPrice");
		scrollToEnd(paid);
		pageAnswered(paid);
		oldest.put("totalPrice", price);
		server.store.expireKey(key);
		paid.setSelection(0);
		scrollToEnd(paid);
		pageAnswered(paid);
		server.store.keys.get(key)[1] = Long.MAX_VALUE;
		Object linkMan = oldest.remove("linkMan");
		paid.setSelection(0);
		scrollToEnd(paid);
		pageAnswered(paid);
		oldest.put("linkMan", linkMan);
		paid.setSelection(0);
		scrollToEnd(paid);
		runUntil(() -> rows(unfinished) == 21);
		assertEquals("纯棉圆领T恤", ((UShopOrderItem) paid.getAdapter().getItem(20)).getProductName());
	}

	/** The rows the tab's order list shows (the tab puts up a new list on each choice of kind). */
	private int rows(View tab) {
		ListView list = (ListView) tab.findViewById(R.id.list_cards);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1;
	}

	/** A key the backend refuses leaves the list empty with the retry view. */
	@Test
	public void refusedKeyShowsRetry() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 1);
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		Activity orders = start(OrderManageActivity.class);
		View paid = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> paid.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.networkerror), text(paid.findViewById(R.id.nobg), R.id.tv_tips));
	}
	/** An order the app cannot read leaves the list empty with the retry view instead of loading for ever. */
	@Test
	public void unreadableOrderShowsRetry() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 1);
		server.store.orders.get(server.store.orders.size() - 1).remove("linkMan");
		Activity orders = start(OrderManageActivity.class);
		View paid = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> paid.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.networkerror), text(paid.findViewById(R.id.nobg), R.id.tv_tips));
	}

	/** The system makes the screen again (as after a rotation): the paid orders show again. */
	@Test
	public void recreatedScreenShowsTheOrders() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 1);
		Activity orders = Robolectric.buildActivity(OrderManageActivity.class).setup().recreate().get();
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> rows(unfinished) == 1 && "纯棉圆领T恤".equals(text(unfinished, R.id.tv_order_title)));
	}

	/** The order list's view made again after a second page (as on coming back to it) shows each order once. */
	@Test
	public void listMadeAgainShowsEachOrderOnce() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject member = buyer(shop, "13900000001", "1", 1);
		for (int i = 0; i < 20; i++) {
			server.shop.addSale(member.getString("id"), "2", 1);
		}
		FragmentActivity orders = (FragmentActivity) start(OrderManageActivity.class);
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		runUntil(() -> rows(unfinished) == 20);
		ListView paid = (ListView) unfinished.findViewById(R.id.list_cards);
		scrollToEnd(paid);
		runUntil(() -> rows(unfinished) == 21);
		FragmentManager manager = orders.getSupportFragmentManager();
		Fragment list = manager.findFragmentById(R.id.fragment_storemanagement);
		manager.beginTransaction().detach(list).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(list).commit();
		manager.executePendingTransactions();
		// the first page again, not the second page added once more
		runUntil(() -> paid.getCount() - paid.getFooterViewsCount() != 21);
		assertEquals(20, paid.getCount() - paid.getFooterViewsCount());
	}
}
