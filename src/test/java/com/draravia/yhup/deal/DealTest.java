/*
 * Drives DealActivity, reached from the My tab, against the test backend. Its first tab is a web
 * page of the user's coupons, its second a CollectFragment list of favourites, its third the cart.
 * Each test starts from the user made in buyer(), writes favourites or coupons straight into
 * server.store, logs in, and only then starts the screen, so the first request already finds the
 * data. Fragment views are found by type through tab, and list rows are counted by count without
 * the footer. Expiring the access key in the store is how the refused and retry cases are set up.
 */
package com.draravia.yhup.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.fragment.CollectFragment;
import com.draravia.yhup.fragment.ShoppingcartFragment;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The deal center from the My tab: K1 my coupons, K2 my favourites, and its tabs. */
public class DealTest extends JobTest {
	private String userId;

	@Before
	public void buyer() throws Exception {
		// Every test gets this registered user; userId keys the user's lists in the store.
		userId = user("13800000001", "abc123").getString("id");
	}

	@Test
	public void myTabOpensTheDealCenterThroughLogin() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_my);
		settle();
		click(main, R.id.tv_deal);
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		// Not logged in, the deal entry goes to the login screen and marks where it came from, so
		// that after login the login screen starts DealActivity.
		assertEquals("deal", toLogin.getStringExtra("from"));
		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		runUntil(login::isFinishing);
		Intent toDeal = shadowOf(login).getNextStartedActivity();
		assertEquals(DealActivity.class.getName(), toDeal.getComponent().getClassName());
		DealActivity deal = start(DealActivity.class, toDeal);
		ViewPager pager = (ViewPager) deal.findViewById(R.id.vp_content);
		// The pager opens on the coupon tab, index 0; the collect and cart buttons move it to 1
		// and 2 and change the title to match.
		assertEquals(0, pager.getCurrentItem());
		click(deal, R.id.rbtn_collect);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(string(R.string.deal_collect), text(deal, R.id.tv_title));
		click(deal, R.id.rbtn_shoppingcart);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(string(R.string.shoppingcart_title), text(deal, R.id.tv_title));
	}

	@Test
	public void theCouponTabShowsMyCoupons() throws Exception {
		logIn("13800000001", "abc123");
		String key = App.getApplication().getAccesskey();
		// Claims coupons 1 and 3 through the backend the way the page's own script would; a
		// retCode of 0 is the accepted reply.
		assertEquals("0", H5.api("POST", "users/" + userId + "/coupon", new JSONObject().put("couponId", "1"), key));
		assertEquals("0", H5.api("POST", "users/" + userId + "/coupon", new JSONObject().put("couponId", "3"), key));
		// An endTime of "1" puts coupon 3 in the past, so the page lists it as expired while
		// coupon 1 stays unused.
		Store.find(Store.listOf(server.store.userCoupons, userId), "couponId", "3").put("endTime", "1");
		DealActivity deal = start(DealActivity.class);
		WebView page = (WebView) deal.findViewById(R.id.wb_shop);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(COMMONURLYHUP.COUPONLISTPAGE + "&userId=" + userId + "&accessKey=" + key, url);
		String text = pageText(url);
		assertTrue(text, text.contains("未使用 ¥10 满100减10 满100元可用"));
		assertTrue(text, text.contains("已过期 ¥20 无门槛20元 满0元可用"));
	}

	@Test
	public void theCouponTabOffersARetryWhenThePageFails() throws Exception {
		logIn("13800000001", "abc123");
		DealActivity deal = start(DealActivity.class);
		WebView page = (WebView) deal.findViewById(R.id.wb_shop);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A connection error reported to the page's client hides the page and shows the network
		// error panel; the reload button then shows the page again.
		client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "", shadowOf(page).getLastLoadedUrl());
		assertFalse(page.isShown());
		assertEquals(string(R.string.networkerror), text(deal, R.id.tv_tips));
		click(deal, R.id.btn_loadagain);
		assertTrue(page.isShown());
	}

	@Test
	public void seeMyFavouritesAndOpenOne() throws Exception {
		// Product 2 is added first with favTime 0 and product 8 second with favTime 1; row 0 shows
		// product 8, and clicking it opens product 8's detail.
		favourite("2");
		favourite("8");
		logIn("13800000001", "abc123");
		DealActivity deal = start(DealActivity.class);
		click(deal, R.id.rbtn_collect);
		ListView rows = favourites(deal);
		runUntil(() -> count(rows) == 2);
		// getView builds the row from the adapter, so the check does not depend on which children
		// are laid out.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("陶瓷马克杯 ¥19.90", text(first, R.id.tv_title) + " " + text(first, R.id.tv_price));
		assertEquals("修身牛仔裤", text(rows.getAdapter().getView(1, null, rows), R.id.tv_title));
		rows.performItemClick(first, 0, 0);
		Intent detail = shadowOf(deal).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("productId"));
	}

	@Test
	public void favouritesComeTwentyAPage() throws Exception {
		DealActivity deal = twentyFiveFavourites();
		ListView rows = favourites(deal);
		// Selecting row 19, the last of the first page of 20, is what asks for the next page; the
		// remaining 5 make 25.
		rows.setSelection(19);
		runUntil(() -> count(rows) == 25);
	}

	@Test
	public void aFailedPageOfFavouritesIsAskedForAgain() throws Exception {
		DealActivity deal = twentyFiveFavourites();
		ListView rows = favourites(deal);
		String key = App.getApplication().getAccesskey();
		// With the key expired, the request for the second page is refused; pageAnswered waits for
		// that reply before the key is accepted again.
		server.store.expireKey(key);
		rows.setSelection(19);
		pageAnswered(rows);
		// Setting the key's second slot to Long.MAX_VALUE lets the same key be accepted again, as
		// the later wait for 25 rows shows.
		server.store.keys.get(key)[1] = Long.MAX_VALUE;
		// Going back to the top and then to row 19 again is what asks for the refused page a
		// second time.
		rows.setSelection(0);
		settle();
		rows.setSelection(19);
		runUntil(() -> count(rows) == 25);
	}

	@Test
	public void removeTheLastFavourite() throws Exception {
		favourite("1");
		logIn("13800000001", "abc123");
		DealActivity deal = start(DealActivity.class);
		click(deal, R.id.rbtn_collect);
		ListView rows = favourites(deal);
		runUntil(() -> count(rows) == 1);
		// Deleting asks for confirmation first; only the dialog's positive button removes the
		// favourite.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.shoppingcart_delete), text(confirm.getWindow().getDecorView(), R.id.txt_title));
		confirm.findViewById(R.id.btn_pos).performClick();
		View tab = tab(deal, CollectFragment.class);
		// With its only row gone the tab shows the empty panel with the no-data text, and the
		// backend list is empty too.
		runUntil(() -> tab.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.nodata), text(tab, R.id.tv_tips));
		assertTrue(Store.listOf(server.store.favorites, userId).isEmpty());
	}

	@Test
	public void favouritesRefusedShowTheRetryPanel() throws Exception {
		favourite("1");
		logIn("13800000001", "abc123");
		// Expired before the screen starts, so the very first favourites request is refused: the
		// panel shows the network error and the list has no rows.
		server.store.expireKey(App.getApplication().getAccesskey());
		DealActivity deal = start(DealActivity.class);
		click(deal, R.id.rbtn_collect);
		View tab = tab(deal, CollectFragment.class);
		runUntil(() -> tab.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.networkerror), text(tab, R.id.tv_tips));
		assertEquals(0, count(favourites(deal)));
	}

	/** The favourites tab of a user with 25 favourites, showing the first page of 20. */
	private DealActivity twentyFiveFavourites() throws Exception {
		// i % 8 + 1 cycles through products 1 to 8: i = 0 gives 1, i = 7 gives 8, i = 8 gives 1
		// again, and i = 24 gives 1.
		for (int i = 0; i < 25; i++) {
			favourite(String.valueOf(i % 8 + 1));
		}
		logIn("13800000001", "abc123");
		DealActivity deal = start(DealActivity.class);
		click(deal, R.id.rbtn_collect);
		ListView rows = favourites(deal);
		// Only the first page of 20 shows until the list is scrolled to its end.
		runUntil(() -> count(rows) == 20);
		// the cart page beside it has its answer too: a key that a test lets run out later is not refused to it
		View cart = tab(deal, ShoppingcartFragment.class);
		runUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
		return deal;
	}

	private void favourite(String prodId) throws Exception {
		List<JSONObject> favs = Store.listOf(server.store.favorites, userId);
		// favTime is the list's size before the add, so favourites added one after another get 0,
		// 1, 2 and so on; favId is a fresh store id each time.
		favs.add(new JSONObject().put("favId", server.store.newId()).put("prodId", prodId).put("favTime", String.valueOf(favs.size())));
	}

	private static View tab(DealActivity deal, Class<? extends Fragment> type) {
		// Returns the view of the first fragment of that type held by the activity's fragment
		// manager; if none is found the test fails with an AssertionError naming the type.
		for (Fragment f : deal.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView favourites(DealActivity deal) {
		return (ListView) tab(deal, CollectFragment.class).findViewById(R.id.lv_content);
	}

	/** Rows without the load-more footer. */
	private static int count(ListView rows) {
		// Example: 20 rows plus the load-more footer make the adapter count 21, and this returns
		// 20.
		return rows.getAdapter().getCount() - rows.getFooterViewsCount();
	}
}
