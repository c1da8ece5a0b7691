/*
 * Drives the cart through Robolectric against the test backend in server.store. Each test logs the
 * buyer in when it needs to and seeds lines with inCart(line id, product id, "colour#size",
 * count). It then opens the cart tab of MainActivity or ShoppingcartActivity and checks rows,
 * totals, toasts and started activities against what cart() reports from the backend. The private
 * helpers find the cart's own views, because the bottom bar and the shop tab reuse its ids.
 * runUntil guards each assertion on data that comes from the backend, and settle() comes before
 * assertions that nothing changed.
 */
package com.draravia.yhup.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.fragment.ShoppingcartFragment;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.ShoppingcartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** C2–C6 and S3: the cart tab and screen, selection and total, quantity, delete, check-out, refresh by a double tap. */
public class CartTest extends ShoppingJobTest {

	/**
	 * Starts the main screen and presses the cart tab once; in the double-tap test this press is
	 * the first of a pair.
	 */
	private MainActivity cartTab() {
		MainActivity main = start(MainActivity.class);
		press(tab(main));
		return main;
	}

	/** The cart tab of the bottom bar (the cart rows use the same id). */
	private View tab(MainActivity main) {
		return (View) main.findViewById(R.id.imbtn_shoppingcart).getParent();
	}

	/** The cart fragment's own view (the shop tab has views of the same ids). */
	private View cartView(MainActivity main) {
		// The content frame may still be empty just after the tab press, so this waits until some
		// fragment sits there; the loop then picks the cart fragment by its type, not by the frame
		// id.
		runUntil(() -> main.getFragmentManager().findFragmentById(R.id.id_content) != null);
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof ShoppingcartFragment) {
				return f.getView();
			}
		}
		// Reached when no cart fragment was added, so the test fails here instead of getting a
		// null view.
		throw new AssertionError("no cart tab");
	}

	private View cb(MainActivity main, int row) {
		// The check box is looked up inside the given row of lv_shoppingcart, so each call targets
		// one line.
		return row(main, R.id.lv_shoppingcart, row).findViewById(R.id.cb_selection);
	}

	@Test
	public void cartTabShowsTheLinesAndMarksGoodsOutOfStock() throws Exception {
		buyerLogsIn();
		// Product 3 shows as out of stock below: its row gets the failure mark and loses its check
		// box.
		inCart("c1", "1", "白色#M", 2);
		inCart("c2", "3", "灰色#L", 1);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		// The price is the line total: 2 × ¥59.00 = ¥118.00.
		assertEquals("纯棉圆领T恤 颜色：白色 尺码：M ×2 ¥118.00", cartRow(main, 0));
		assertEquals("连帽卫衣 颜色：灰色 尺码：L ×1 ¥89.90", cartRow(main, 1));
		View sold = row(main, R.id.lv_shoppingcart, 1);
		assertEquals(View.VISIBLE, sold.findViewById(R.id.iv_failure).getVisibility());
		assertEquals(View.INVISIBLE, sold.findViewById(R.id.cb_selection).getVisibility());
		// A tap on the picture of the out-of-stock line starts nothing, while the in-stock line
		// opens the goods page with its product id.
		sold.findViewById(R.id.iv_pic).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.iv_pic).performClick();
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));
	}

	@Test
	public void loggedOutOrEmptyCartShowsTheEmptyView() throws Exception {
		// There is no buyerLogsIn here, so the cart loads logged out and shows the empty panel.
		MainActivity main = cartTab();
		View cart = cartView(main);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.nobg).getVisibility());
		assertEquals(string(R.string.shoppingcart_nogoods), text(cart, R.id.tv_tips));
		// The empty panel's button switches to the shop tab, whose label turns pink.
		cart.findViewById(R.id.btn_loadagain).performClick();
		assertEquals(getColor(R.color.pink), ((TextView) main.findViewById(R.id.tv_shop)).getCurrentTextColor());

		// from the goods page's cart button: logged out it asks for a login, logged in it opens an empty cart
		GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent(App.getApplication(), GoodDetailActivity.class).putExtra("productId", "1"));
		((BridgeWebView) detail.findViewById(R.id.wb)).invoke("shoppingcart", "", null);
		// Logged out, the bridge call opens the login screen, tagged with the goods page as its
		// origin.
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(GoodDetailActivity.FROM_GOODDETAIL, login.getStringExtra("from"));
		buyerLogsIn();
		((BridgeWebView) detail.findViewById(R.id.wb)).invoke("shoppingcart", "", null);
		// Logged in, the same call starts the cart screen, which is started here from the intent
		// it fired.
		ShoppingcartActivity screen = start(ShoppingcartActivity.class, shadowOf(detail).getNextStartedActivity());
		runUntil(() -> screen.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.shoppingcart_nogoods), text(screen, R.id.tv_tips));
	}

	private int getColor(int id) {
		return App.getApplication().getResources().getColor(id);
	}

	@Test
	public void selectingRowsTotalsTheSelectionButNeverGoodsOutOfStock() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		inCart("c2", "3", "灰色#L", 1);
		inCart("c3", "8", "蓝色#350ml", 3);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 3);
		// Select all skips the out-of-stock line c2: 2 + 3 = 5 items and ¥118.00 + ¥59.70 =
		// ¥177.70.
		click(main, R.id.tv_all);
		settle();
		assertEquals("5件商品　合计：¥177.70", text(main, R.id.tv_total));
		assertFalse(((CheckBox) cb(main, 1)).isChecked());
		// Unticking row 0 leaves only c3: 3 items, ¥59.70.
		cb(main, 0).performClick();
		settle();
		assertEquals("3件商品　合计：¥59.70", text(main, R.id.tv_total));
		cb(main, 2).performClick();
		settle();
		// With nothing selected, the count part is dropped and the amount shows as ¥0 without
		// decimals.
		assertEquals("合计：¥0", text(main, R.id.tv_total));
		assertEquals("(已优惠¥0)", text(main, R.id.tv_preferential));
	}

	@Test
	public void changingTheCountUpdatesTheLineOnTheBackendWithinTheStock() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		inCart("c7", "7", "浅灰#1.8米", 20);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		// Row 0 is ticked first so that the total follows its count.
		cb(main, 0).performClick();
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.iv_add).performClick();
		// The + tap is sent to the backend, so the wait is on the stored count; then row and total
		// must both show 3 × ¥59.00 = ¥177.00.
		runUntil(() -> cart().get(0).optInt("number") == 3);
		assertEquals("纯棉圆领T恤 颜色：白色 尺码：M ×3 ¥177.00", cartRow(main, 0));
		assertEquals("3件商品　合计：¥177.00", text(main, R.id.tv_total));
		// The − tap brings the stored count back to 2.
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.iv_red).performClick();
		runUntil(() -> cart().get(0).optInt("number") == 2);
		// the stock of 四件套 is 20: one more is refused, nothing is sent
		row(main, R.id.lv_shoppingcart, 1).findViewById(R.id.iv_add).performClick();
		assertEquals(string(R.string.shoppingcart_inventory), toast());
		settle();
		assertEquals(20, cart().get(1).optInt("number"));
		// the stock ran low on the backend meanwhile: it refuses the new count
		server.store.goods("1").put("stock", 2);
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.iv_add).performClick();
		// Against a stock of 2 the backend refuses 2 → 3, the failure toast shows and the stored
		// count stays 2.
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertEquals(2, cart().get(0).optInt("number"));
		assertEquals("纯棉圆领T恤 颜色：白色 尺码：M ×3 ¥177.00", cartRow(main, 0));
	}

	@Test
	public void deletingALineAfterConfirmingRemovesItFromTheCart() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		inCart("c3", "8", "蓝色#350ml", 3);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		// Delete asks first; the negative button closes the dialog and both lines stay on the
		// backend.
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals(string(R.string.shoppingcart_delete), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		settle();
		assertEquals(2, cart().size());
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Confirming removes c1 from the list and from the backend, leaving c3.
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 1);
		assertEquals("陶瓷马克杯 颜色：蓝色 尺码：350ml ×3 ¥59.70", cartRow(main, 0));
		assertEquals("c3", cart().get(0).getString("id"));
		row(main, R.id.lv_shoppingcart, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Deleting the last line switches the cart to its empty panel.
		runUntil(() -> cartView(main).findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertTrue(cart().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void checkingOutTakesTheSelectedLinesToTheOrder() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		inCart("c3", "8", "蓝色#350ml", 3);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		// Pay with nothing ticked only shows a toast and starts nothing.
		click(main, R.id.tv_cost);
		assertEquals("您没有选择商品哦", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Ticking row 1 (c3) alone sends just that line, with its count of 3, to the order screen.
		cb(main, 1).performClick();
		click(main, R.id.tv_cost);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(BalanceCenterActivity.class.getName(), order.getComponent().getClassName());
		List<ShoppingCart> lines = (List<ShoppingCart>) order.getSerializableExtra("shoppingcart");
		assertEquals(1, lines.size());
		assertEquals("c3", lines.get(0).getId());
		assertEquals(3, lines.get(0).getNumber());
	}

	@Test
	public void aDoubleTapOnTheCartTabFetchesTheCartAgain() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		MainActivity main = cartTab();
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 1);
		settle();
		// c3 is added on the backend after the list loaded, so only a refetch can show it.
		inCart("c3", "8", "蓝色#350ml", 3);
		// presses pair up 1-2, 3-4: the second press came long after the first, so it does not refresh
		press(tab(main));
		settle();
		assertEquals(1, list(main, R.id.lv_shoppingcart).getChildCount());
		// The third and fourth presses come back to back, form a double tap and refetch both
		// lines.
		press(tab(main));
		press(tab(main));
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		assertEquals("陶瓷马克杯 颜色：蓝色 尺码：350ml ×3 ¥59.70", cartRow(main, 1));
	}

	@Test
	public void theCartTabBuiltAgainShowsEachLineOnce() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		inCart("c3", "8", "蓝色#350ml", 3);
		MainActivity main = cartTab();
		View view = cartView(main);
		runUntil(() -> list(main, R.id.lv_shoppingcart).getChildCount() == 2);
		Fragment cart = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof ShoppingcartFragment) {
				cart = f;
			}
		}
		// Detaching and then attaching with commitNow rebuilds the fragment's view at once, which
		// loads the cart a second time.
		main.getFragmentManager().beginTransaction().detach(cart).commitNow();
		main.getFragmentManager().beginTransaction().attach(cart).commitNow();
		runUntil(() -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
		// Two adapter entries, not four, show that the second load replaced the lines instead of
		// appending to them.
		assertEquals(2, ((ListView) view.findViewById(R.id.lv_shoppingcart)).getAdapter().getCount());
	}

	@Test
	public void anExpiredKeyLogsTheBuyerOutOfTheCart() throws Exception {
		buyerLogsIn();
		inCart("c1", "1", "白色#M", 2);
		// The key is expired on the backend after login, so the cart fetch answers with a key
		// failure.
		server.store.expireKey(App.getApplication().getAccesskey());
		ShoppingcartActivity screen = start(ShoppingcartActivity.class);
		// The key failure clears the stored access key, shows the toast, opens the login screen
		// and leaves the empty panel.
		runUntil(() -> App.getApplication().getAccesskey() == null);
		assertEquals(string(R.string.keyfailed), toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nobg).getVisibility());
	}

	@Test
	public void aCartThatCannotBeFetchedShowsTheNoNetworkPanel() throws Exception {
		buyerLogsIn();
		// With the server stopped the fetch fails, and the empty panel turns into a no-network
		// panel with a retry label.
		server.stop();
		ShoppingcartActivity screen = start(ShoppingcartActivity.class);
		runUntil(() -> screen.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.networkerror), text(screen, R.id.tv_tips));
		assertEquals(string(R.string.loadagain), text(screen, R.id.btn_loadagain));
	}
}
