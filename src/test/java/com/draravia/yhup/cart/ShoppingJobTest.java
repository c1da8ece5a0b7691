package com.draravia.yhup.cart;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.server.Store;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

import java.util.List;

/** The cart and checkout jobs: a buyer known to the backend, with what he put in his cart and his addresses earlier. */
@Config(qualifiers = "w360dp-h1200dp")
abstract class ShoppingJobTest extends JobTest {
	protected JSONObject buyer;

	/** A registered buyer, logged in through the login screen. */
	protected void buyerLogsIn() throws Exception {
		buyer = user("13800000001", "secret1");
		logIn("13800000001", "secret1");
	}

	/** The buyer's cart on the backend. */
	protected List<JSONObject> cart() {
		return Store.listOf(server.store.carts, buyer.optString("id"));
	}

	/** A line the buyer put in his cart earlier. */
	protected void inCart(String id, String productId, String stands, int number) throws Exception {
		cart().add(new JSONObject().put("id", id).put("productId", productId).put("stands", stands).put("number", number));
	}

	/** An address the buyer added earlier (areaId a county of the data file). */
	protected String address(String areaId, String street, String name, boolean isDefault) throws Exception {
		String id = server.store.newId();
		Store.listOf(server.store.addresses, buyer.getString("id")).add(new JSONObject().put("id", id).put("areaId", areaId)
				.put("address", street).put("putName", name).put("putMobile", "13800000001").put("isDis", isDefault ? "1" : "0"));
		return id;
	}

	protected ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** A row of a list as the screen shows it. */
	protected View row(Activity screen, int list, int i) {
		return list(screen, list).getChildAt(i);
	}

	protected void press(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** What a cart row shows: title, colour, size, count and line total. */
	protected String cartRow(Activity screen, int i) {
		View r = row(screen, R.id.lv_shoppingcart, i);
		return text(r, R.id.tv_title) + " " + text(r, R.id.tv_color) + " " + text(r, R.id.tv_size) + " ×" + text(r, R.id.tv_num)
				+ " " + text(r, R.id.tv_price);
	}
}
