package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.draravia.yhup.R;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.json.JSONObject;
import org.junit.Test;

/** U16 the shop's orders: unfinished (paid, shipped) and finished (delivered, refund) tabs. */
public class ShopOrdersTest extends MerchantTest {

	@Test
	public void manageShopOrders() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 2);
		buyer(shop, "13900000002", "2", 1);
		server.store.orders.get(server.store.orders.size() - 1).put("status", "3");
		JSONObject third = buyer(shop, "13900000003", "4", 1);
		server.store.orders.get(server.store.orders.size() - 1).put("status", "5");
		UShopActivity home = start(UShopActivity.class);
		click(home, R.id.iv_order);
		Activity orders = open(home);
		View unfinished = orders.findViewById(R.id.fragment_storemanagement);
		ListView list = (ListView) unfinished.findViewById(R.id.list_cards);
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1);
		assertEquals("纯棉圆领T恤", text(list.getChildAt(0), R.id.tv_order_title));
		assertEquals("¥59.00", text(list.getChildAt(0), R.id.tv_order_price));
		assertEquals("用户0001", text(list.getChildAt(0), R.id.tv_order_buyers));
		click(orders, R.id.rbtn_storemanagement_shipped);
		runUntil(() -> {
			ListView l = (ListView) unfinished.findViewById(R.id.list_cards);
			return l.getAdapter() != null && l.getAdapter().getCount() == 2 && "修身牛仔裤".equals(text(l.getChildAt(0), R.id.tv_order_title));
		});
		click(orders, R.id.rbtn_finish);
		View finished = orders.findViewById(R.id.fragment_storemanagements);
		runUntil(() -> {
			ListView l = (ListView) finished.findViewById(R.id.list_cards);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2 && "轻便跑步鞋".equals(text(l.getChildAt(0), R.id.tv_order_title));
		});
	}
}
