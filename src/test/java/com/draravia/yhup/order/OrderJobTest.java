package com.draravia.yhup.order;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Order jobs start from orders the buyer placed earlier: a logged-in buyer with a default address, and orders placed through the backend. */
abstract class OrderJobTest extends JobTest {
	protected JSONObject buyer;

	/** Logs in a buyer who has a default address (北京市朝阳区). */
	protected void buyerLogsIn() throws Exception {
		buyer = user("13800138000", "abc123");
		JSONObject address = new JSONObject().put("id", server.store.newId()).put("areaId", "110105").put("address", "建国路1号")
				.put("putName", "张三").put("putMobile", "13800138000").put("isDis", "1");
		Store.listOf(server.store.addresses, buyer.getString("id")).add(address);
		logIn("13800138000", "abc123");
	}

	/** Places an order as checkout does (goods into the cart, then POST orders) and returns its number; goods as "id:count:colour#size". */
	protected String placeOrder(String couponId, String... goods) throws Exception {
		JSONArray list = new JSONArray();
		for (String g : goods) {
			String[] p = g.split(":");
			JSONObject line = new JSONObject().put("id", server.store.newId()).put("productId", p[0]).put("number", Integer.parseInt(p[1])).put("stands", p[2]);
			Store.listOf(server.store.carts, buyer.getString("id")).add(line);
			list.put(new JSONObject().put("id", line.getString("id")).put("number", p[1]));
		}
		String addressId = Store.listOf(server.store.addresses, buyer.getString("id")).get(0).getString("id");
		JSONObject body = new JSONObject().put("list", list).put("addressId", addressId).put("couponId", couponId).put("orderDesc", "");
		HttpURLConnection http = (HttpURLConnection) new URL(COMMONURLYHUP.ORDERS).openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("AccessKey", App.getApplication().getAccesskey());
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			return reply.getJSONObject("data").getJSONArray("orderList").getJSONObject(0).getString("orderNO");
		}
	}

	/** A coupon of the data file the buyer has claimed (unused); returns the buyer's coupon id. */
	protected String claim(String couponId) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject mine = new JSONObject().put("id", server.store.newId()).put("couponId", couponId).put("status", "0")
				.put("getTime", String.valueOf(now)).put("endTime", String.valueOf(now + 7L * 24 * 3600 * 1000)).put("orderNO", "");
		Store.listOf(server.store.userCoupons, buyer.getString("id")).add(mine);
		return mine.getString("id");
	}

	/** Taps the first order of a tab of my orders and opens the detail it starts. */
	protected <T extends Activity> T openFirst(MyOrderActivity screen, int tab) throws Exception {
		ListView list = list(screen, tab);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return next(screen);
	}

	/** The view of the tab's page (the pager keeps each fragment under its switcher tag). */
	static View page(MyOrderActivity screen, int tab) {
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + tab).getView();
	}

	static ListView list(MyOrderActivity screen, int tab) {
		return (ListView) page(screen, tab).findViewById(R.id.lv_content);
	}

	/** Orders shown in the tab (the list without its footer). */
	static int rows(MyOrderActivity screen, int tab) {
		ListView list = list(screen, tab);
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The order as the backend holds it now. */
	protected JSONObject order(String orderNO) {
		return server.store.order(orderNO);
	}

	/** Marks the order paid in the backend (as a payment would). */
	protected void paid(String orderNO) throws Exception {
		Store.setStatus(order(orderNO), "2");
		order(orderNO).put("payTime", String.valueOf(System.currentTimeMillis()));
	}
}
