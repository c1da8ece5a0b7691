/*
 * Follows a received order into evaluation. received moves an order through payment and shipping
 * to status 4, the to-evaluate tab (index 3) of MyOrderActivity lists it, and each goods line's
 * evaluate button opens EvaluationActivity. Submitting stores one evaluation per item in
 * server.store; the order's status stays 4 until every item has one, then becomes 5 and the order
 * moves to the complete tab. The tests also check that empty text is refused, that a second
 * evaluation of the same item fails, and that the order's detail screen offers the same button.
 */
package com.draravia.yhup.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.draravia.yhup.R;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.my.EvaluationActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.OrderInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

/** O9: evaluate a bought item, from the order list's to-evaluate tab. */
public class EvaluationTest extends OrderJobTest {

	@Test
	public void eachItemOfAReceivedOrderIsEvaluated() throws Exception {
		buyerLogsIn();
		// Two goods lines: product 1 with count 2 and product 4 with count 1, as the quantity and
		// productId checked below show.
		String no = placeOrder("", "1:2:白色#M", "4:1:黑色#41");
		received(no);
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders, R.id.tv_evaluation);
		runUntil(() -> rows(orders, 3) == 1);
		EvaluationActivity screen = evaluate(orders, 0);
		assertEquals("纯棉圆领T恤", text(screen, R.id.tv_titles));
		assertEquals("¥59.00", text(screen, R.id.tv_price));
		assertEquals("数量：2", text(screen, R.id.tv_num));
		((RatingBar) screen.findViewById(R.id.rb_face)).setRating(4);
		type(screen, R.id.et_content, "面料舒服");
		click(screen, R.id.tv_evaluation);
		runUntil(screen::isFinishing);
		JSONObject e = server.store.evaluations.get(0);
		assertEquals("1", e.getString("productId"));
		// Only face was set, to 4; comfort and service, left untouched, are stored as 5.0.
		assertEquals("4.0 5.0 5.0 面料舒服", e.getString("face") + " " + e.getString("comfort") + " " + e.getString("service") + " " + e.getString("content"));
		// One of two items evaluated leaves the status at 4.
		assertEquals("4", order(no).getString("status"));

		// Waits for the first line's evaluate area to hide before the second line's button is
		// tapped.
		runUntil(() -> !goodsRow(orders, 0).findViewById(R.id.rl_order).isShown());
		EvaluationActivity second = evaluate(orders, 1);
		type(second, R.id.et_content, "跑起来很轻");
		click(second, R.id.tv_evaluation);
		runUntil(second::isFinishing);
		assertEquals("5", order(no).getString("status"));
		click(orders, R.id.tv_complete);
		runUntil(() -> rows(orders, 4) == 1);
	}

	@Test
	public void anEvaluationNeedsTextAndIsTakenOnce() throws Exception {
		buyerLogsIn();
		String no = placeOrder("", "6:1:藏青#大号");
		received(no);
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders, R.id.tv_evaluation);
		runUntil(() -> rows(orders, 3) == 1);
		EvaluationActivity screen = evaluate(orders, 0);
		// Both screens are opened for the same line before either submits, so the second submit
		// comes after the item already has an evaluation.
		EvaluationActivity twice = evaluate(orders, 0);
		click(screen, R.id.tv_evaluation);
		// Empty text is refused on the screen with a toast, and nothing reaches the backend.
		assertEquals("说点什么吧", toast());
		assertTrue(server.store.evaluations.isEmpty());

		type(screen, R.id.et_content, "结实耐用");
		click(screen, R.id.tv_evaluation);
		runUntil(screen::isFinishing);
		type(twice, R.id.et_content, "再评一次");
		click(twice, R.id.tv_evaluation);
		// The second evaluation of the item fails with a toast and its screen stays open; the
		// store still holds just one.
		runUntil(() -> "评价提交失败".equals(toast()));
		assertFalse(twice.isFinishing());
		assertEquals(1, server.store.evaluations.size());
	}

	@Test
	public void theDetailOfAReceivedOrderOffersTheEvaluationToo() throws Exception {
		buyerLogsIn();
		placeOrder("", "7:1:浅灰#1.8米");
		received(server.store.orders.get(0).getString("orderNO"));
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders, R.id.tv_evaluation);
		runUntil(() -> rows(orders, 3) == 1);
		OrderInfoActivity info = openFirst(orders, 3);
		assertEquals("待评价", text(info, R.id.tv_ordertype));
		assertTrue(info.findViewById(R.id.tv_evaluation_server).isShown());
		info.findViewById(R.id.lv_goods).findViewById(R.id.tv_evaluation).performClick();
		// Opening the evaluation from the detail also finishes the detail screen.
		EvaluationActivity screen = next(info);
		assertTrue(info.isFinishing());
		assertEquals("全棉四件套", text(screen, R.id.tv_titles));
	}

	/** Paid, sent by the shop and received. */
	private void received(String no) throws Exception {
		paid(no);
		server.store.ship(no);
		// Status 4 is set directly after shipping; it is the status the to-evaluate tab lists.
		Store.setStatus(order(no), "4");
	}

	/** A goods line of the first order in the to-evaluate tab. */
	private View goodsRow(MyOrderActivity orders, int line) {
		// Uses getChildAt, so the order row and its goods line must already be laid out.
		return ((ListView) list(orders, 3).getChildAt(0).findViewById(R.id.lv_content)).getChildAt(line);
	}

	/** Taps a goods line's evaluate button and opens the evaluation screen. */
	private EvaluationActivity evaluate(MyOrderActivity orders, int line) throws Exception {
		goodsRow(orders, line).findViewById(R.id.tv_evaluation).performClick();
		return next(orders);
	}
}
