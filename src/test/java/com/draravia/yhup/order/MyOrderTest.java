/*
 * Drives MyOrderActivity's six status tabs against orders placed for the logged-in buyer through
 * OrderJobTest. Orders are placed, paid or shipped in the store before the screen starts; each
 * check then waits with runUntil for a tab's rows to reach the expected count, as the lists fill
 * from backend replies. Paging is twenty orders a request with a load-more footer, and a pull
 * gesture on the PtrFrameLayout asks for the first page again. An expired key gives the tab's
 * retry panel instead of rows.
 */
package com.draravia.yhup.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.my.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** O1: my orders by status, in six tabs, twenty a page, pull to refresh. */
public class MyOrderTest extends OrderJobTest {

	@Test
	public void ordersShowUnderTheirStatusTabs() throws Exception {
		buyerLogsIn();
		// Three items in all from counts 2 and 1; unpaid, so it lists in tab 0 with cancel and pay
		// buttons and tab 1 stays empty.
		placeOrder("", "1:2:白色#M", "4:1:黑色#41");
		String sent = placeOrder("", "2:1:深蓝#30");
		// Paid and shipped, so this order lists in the sent tab, index 2, with tracking and
		// receipt buttons.
		paid(sent);
		server.store.ship(sent);
		MyOrderActivity screen = start(MyOrderActivity.class);
		runUntil(() -> rows(screen, 0) == 1);
		View row = list(screen, 0).getChildAt(0);
		assertEquals("待支付", text(row, R.id.tv_type));
		assertEquals("共3件商品　合计：¥317.00（含运费）", text(row, R.id.tv_all));
		assertEquals("取消订单", text(row, R.id.tv_left));
		assertEquals("支付", text(row, R.id.tv_right));
		assertEquals(0, rows(screen, 1));

		click(screen, R.id.tv_hassend);
		runUntil(() -> rows(screen, 2) == 1);
		row = list(screen, 2).getChildAt(0);
		assertEquals("待收货", text(row, R.id.tv_type));
		assertEquals("修身牛仔裤", text(row, R.id.tv_title));
		assertEquals("查看物流", text(row, R.id.tv_left));
		assertEquals("确认收货", text(row, R.id.tv_right));
	}

	@Test
	public void twentyOrdersAPageTheNextWhenTheListEnds() throws Exception {
		buyerLogsIn();
		// 21 orders: one full page of 20 plus 1 for the second page.
		for (int i = 0; i < 21; i++) {
			placeOrder("", "8:1:白色#350ml");
		}
		MyOrderActivity screen = start(MyOrderActivity.class);
		runUntil(() -> rows(screen, 0) == 20);
		scrollToEnd(list(screen, 0));
		runUntil(() -> rows(screen, 0) == 21);
		// The second scroll to the end finds nothing more: the footer shows its no-more text and
		// the count stays 21.
		scrollToEnd(list(screen, 0));
		runUntil(() -> "没有更多了".equals(text(screen.getWindow().getDecorView(), R.id.cube_views_load_more_default_footer_text_view)));
		assertEquals(21, rows(screen, 0));
	}

	@Test
	public void pullingDownLoadsTheFirstPageAgain() throws Exception {
		buyerLogsIn();
		placeOrder("", "1:1:白色#M");
		MyOrderActivity screen = start(MyOrderActivity.class);
		runUntil(() -> rows(screen, 0) == 1);
		// Placed after the first load, so it shows only once the pull reloads the first page,
		// where it comes first.
		placeOrder("", "2:1:深蓝#30");
		PtrFrameLayout ptr = (PtrFrameLayout) page(screen, 0).findViewById(R.id.ptr_header);
		// the test's clock stands still: the header moves at once, not over frames
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves from y 10 to 610 in steps of 20, a pull of 600 pixels, before releasing at 610.
		for (int y = 30; y <= 610; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
		runUntil(() -> rows(screen, 0) == 2);
		assertEquals("修身牛仔裤", text(list(screen, 0).getChildAt(0), R.id.tv_title));
	}

	@Test
	public void anEmptyTabSaysSoARefusedKeyOffersToLoadAgain() throws Exception {
		buyerLogsIn();
		MyOrderActivity screen = start(MyOrderActivity.class);
		runUntil(() -> page(screen, 0).findViewById(R.id.nobg).isShown());
		// An empty tab shows the no-data tip and hides the reload button.
		assertEquals("暂无数据", text(page(screen, 0), R.id.tv_tips));
		assertFalse(page(screen, 0).findViewById(R.id.btn_loadagain).isShown());

		// With the key expired, the sent tab's request is refused and its panel offers a reload.
		server.store.expireKey(App.getApplication().getAccesskey());
		click(screen, R.id.tv_hassend);
		runUntil(() -> page(screen, 2).findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.networkerror), text(page(screen, 2), R.id.tv_tips));
		assertEquals("重新加载", text(page(screen, 2), R.id.btn_loadagain));
	}

	@Test
	public void goodsWithoutASizeAreListed() throws Exception {
		buyerLogsIn();
		// A goods line with a colour but no #size part still gives a listed order.
		placeOrder("", "8:1:白色");
		MyOrderActivity screen = start(MyOrderActivity.class);
		runUntil(() -> rows(screen, 0) == 1);
		assertEquals("待支付", text(list(screen, 0).getChildAt(0), R.id.tv_type));
	}

	/** Re-created (as after a rotation), each tab still lists the orders of its status. */
	@Test
	public void theTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		buyerLogsIn();
		placeOrder("", "1:1:白色#M");
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
		runUntil(() -> rows(controller.get(), 0) == 1);
		// recreate replaces the screen with a new instance built from its saved state, and that
		// instance has to fill its tab again.
		MyOrderActivity screen = controller.recreate().get();
		runUntil(() -> rows(screen, 0) == 1);
		assertEquals("待支付", text(list(screen, 0).getChildAt(0), R.id.tv_type));
	}
}
