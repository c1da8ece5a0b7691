/*
 * Robolectric tests that drive the merchant's shop screens against the test server and check what
 * those screens show. Each test first sets up a merchant through merchant(). It then seeds goods,
 * buyers or members through server.store and server.shop, and starts a screen either directly or
 * by clicking a tile on the home screen. Loads are asynchronous, so each check waits in runUntil
 * before reading views. The failed-page tests break the server's data or key, let one page request
 * fail, then restore it and scroll again so the same page is asked for once more.
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.GoodsSale;
import com.draravia.yhup.bean.Vip;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.ushop.GoodsActivity;
import com.draravia.yhup.ui.ushop.InComeActivity;
import com.draravia.yhup.ui.ushop.OrderManageActivity;
import com.draravia.yhup.ui.ushop.SettingActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.ui.ushop.UShopGoodsDetailsActivity;
import com.draravia.yhup.ui.ushop.VIPActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** U3 the shop home, U4 its goods, U5 a product's detail, U6 sharing a product, U9 the members. */
public class UShopHomeTest extends MerchantTest {

	/** The shop home the merchant's login opened. */
	private UShopActivity home() {
		// getNextStartedActivity removes the intent it returns, so this must run before anything
		// else starts an activity, and a second call would not see the same intent.
		Intent intent = shadowOf(App.getApplication()).getNextStartedActivity();
		return start(UShopActivity.class, intent);
	}

	/** A list screen's rows once its first page is there. */
	/** The merchant's goods list with 23 goods, showing the first page of 20. */
	private GoodsActivity twentyThreeGoods() throws Exception {
		// Each copy is built from goods "1" through a toString round trip, so changing its id
		// leaves goods "1" unchanged; the ids run from x0 to x14.
		merchant();
		for (int i = 0; i < 15; i++) {
			JSONObject g = new JSONObject(server.store.goods("1").toString());
			g.put("id", "x" + i);
			server.store.goods().put(g);
		}
		// The eight seeded goods plus the fifteen copies make 23, so the first page holds 20 and
		// three are left for the next page.
		GoodsActivity goods = start(GoodsActivity.class);
		assertEquals(20, rows(goods).size());
		return goods;
	}

	private List<Object> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_cards);
		// The load-more footer is counted by getCount, so rows exist only once the count passes
		// the footer count; this helper suits lists that will get rows, and the empty list is
		// checked through nobg instead.
		runUntil(() -> list.getCount() > list.getFooterViewsCount());
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getItemAtPosition(i));
		}
		return rows;
	}

	private List<Integer> column(Activity goods, boolean sales) {
		List<Integer> column = new ArrayList<>();
		for (Object row : rows(goods)) {
			// When sales is true this reads the sales count, otherwise the stock; runUntil calls
			// this again on each check, so it always reads the current order.
			column.add(Integer.valueOf(sales ? ((GoodsSale) row).getSellNum() : ((GoodsSale) row).getInvNum()));
		}
		return column;
	}

	private static String money(double v) {
		// Locale.ROOT keeps a dot as the decimal separator under any default locale; money(12.9 *
		// 3) gives "38.70".
		return String.format(Locale.ROOT, "%.2f", v);
	}

	@Test
	public void homeShowsTheIncomeAndOpensEachPart() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// The income the test expects from this purchase is 12.9 × 3, so both fields must read
		// 38.70.
		buyer(shop, "13900139001", "2", 3);
		UShopActivity home = home();
		runUntil(() -> text(home, R.id.tv_month).length() > 0);
		String income = money(12.9 * 3);
		assertEquals(income, text(home, R.id.tv_month));
		assertEquals("总收益（¥）：" + income, text(home, R.id.tv_all));
		int[] tiles = { R.id.iv_goods, R.id.iv_order, R.id.iv_vip, R.id.iv_income, R.id.iv_setting };
		Class<?>[] screens = { GoodsActivity.class, OrderManageActivity.class, VIPActivity.class, InComeActivity.class, SettingActivity.class };
		// tiles and screens are parallel arrays; each click must start exactly the matching
		// screen, and each read consumes that intent before the next click.
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// The shop title leads to MainActivity and finishes the home screen.
		click(home, R.id.tv_shop);
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void goodsSortByDateSalesAndStock() throws Exception {
		merchant();
		UShopActivity home = home();
		click(home, R.id.iv_goods);
		GoodsActivity goods = (GoodsActivity) next(home);
		List<Object> byDate = rows(goods);
		// The default order is by date, which puts the mug first and goods "1", the T-shirt, last
		// at index 7; the detail test relies on that index.
		assertEquals("陶瓷马克杯", ((GoodsSale) byDate.get(0)).getProductName());
		assertEquals("纯棉圆领T恤", ((GoodsSale) byDate.get(7)).getProductName());
		View first = ((ListView) goods.findViewById(R.id.list_cards)).getChildAt(0);
		// The spacing differs on purpose: two spaces after the sales label and three after the
		// stock label, exactly as the row formats them.
		assertEquals("销量  150", text(first, R.id.tv_goodssale_num));
		assertEquals("库存   200", text(first, R.id.tv_goodssale_inventory));
		assertEquals("添加日期：2024-01-08", text(first, R.id.tv_goodssale_date));
		click(goods, R.id.rl_goodsale_volume);
		// The first click on sales sorts it from high to low and colours its label pink, and the
		// second click reverses the order; sorting by stock puts the zero stock last and turns the
		// sales label gray2 again.
		runUntil(() -> Arrays.asList(150, 80, 40, 35, 21, 13, 9, 6).equals(column(goods, true)));
		assertEquals(goods.getResources().getColor(R.color.pink), ((TextView) goods.findViewById(R.id.tv_goodsale_volume)).getCurrentTextColor());
		click(goods, R.id.rl_goodsale_volume);
		runUntil(() -> Arrays.asList(6, 9, 13, 21, 35, 40, 80, 150).equals(column(goods, true)));
		click(goods, R.id.rl_goodsale_inventory);
		runUntil(() -> Arrays.asList(200, 120, 80, 59, 45, 30, 20, 0).equals(column(goods, false)));
		assertEquals(goods.getResources().getColor(R.color.gray2), ((TextView) goods.findViewById(R.id.tv_goodsale_volume)).getCurrentTextColor());
	}

	@Test
	public void goodsLoadTheNextPageAtTheEnd() throws Exception {
		GoodsActivity goods = twentyThreeGoods();
		ListView list = (ListView) goods.findViewById(R.id.list_cards);
		// Scrolling to row 20 makes the list ask for page two, which brings the three remaining
		// goods.
		list.smoothScrollToPosition(20);
		runUntil(() -> list.getCount() - list.getFooterViewsCount() == 23);
		// Once the list is at its end, a further load finds nothing, and the footer shows the
		// no-more text while the count stays at 23.
		list.smoothScrollToPosition(23);
		runUntil(() -> text(goods, R.id.cube_views_load_more_default_footer_text_view).equals(string(R.string.cube_views_load_more_loaded_no_more)));
		assertEquals(23, rows(goods).size());
	}

	/** A next page the backend fails (an error, then a refused key) is asked for again at the list's end. */
	@Test
	public void goodsFailedNextPageIsAskedForAgain() throws Exception {
		GoodsActivity goods = twentyThreeGoods();
		ListView list = (ListView) goods.findViewById(R.id.list_cards);
		// Taking the goods out of the store is how this test makes the page request fail; they are
		// put back after the failure is answered.
		Object all = server.store.data.remove("goods");
		scrollToEnd(list);
		pageAnswered(list);
		server.store.data.put("goods", all);
		String key = App.getApplication().getuShopaccesskey();
		// The second failure comes from the stored key being expired, so the request is refused.
		server.store.expireKey(key);
		// The list is first sent back to the top so that the next scrollToEnd reaches the end
		// again and asks for the page.
		list.setSelection(0);
		scrollToEnd(list);
		pageAnswered(list);
		// Setting the key's stored value to Long.MAX_VALUE makes it usable again, so the third try
		// brings the last 3 rows (20 + 3 = 23).
		server.store.keys.get(key)[1] = Long.MAX_VALUE;
		list.setSelection(0);
		scrollToEnd(list);
		runUntil(() -> list.getCount() - list.getFooterViewsCount() == 23);
	}

	@Test
	public void detailShowsPriceCommissionSpecsAndImages() throws Exception {
		merchant();
		GoodsActivity goods = start(GoodsActivity.class);
		ListView list = (ListView) goods.findViewById(R.id.list_cards);
		rows(goods);
		// Position 7 is the T-shirt, so the detail screen must receive id "1".
		list.performItemClick(null, 7, 0);
		UShopGoodsDetailsActivity detail = (UShopGoodsDetailsActivity) next(goods);
		assertEquals("1", detail.getIntent().getStringExtra("id"));
		runUntil(() -> text(detail, R.id.tv_titleg).length() > 0);
		assertEquals("纯棉圆领T恤", text(detail, R.id.tv_titleg));
		assertEquals("价格:   59.00", text(detail, R.id.tv_price));
		// The expected commission, 5.90, is a tenth of the 59.00 price.
		assertEquals("佣金:   5.90", text(detail, R.id.tv_commission));
		// ll1 holds the colour options and ll2 the sizes, each read in the order they are laid
		// out.
		assertEquals(Arrays.asList("白色", "黑色"), texts(detail.findViewById(R.id.ll1)));
		assertEquals(Arrays.asList("M", "L", "XL"), texts(detail.findViewById(R.id.ll2)));
		SimpleDraweeView banner = (SimpleDraweeView) ((ViewGroup) detail.findViewById(R.id.adv_pager)).getChildAt(0);
		assertEquals(COMMONURLUSHOP.COMMON_PIC + "goods/1.png", banner.getImageUri().toString());
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_pic)).getCount());
	}

	@Test
	public void detailOfGoodsNoLongerSoldFails() throws Exception {
		merchant();
		UShopGoodsDetailsActivity detail = start(UShopGoodsDetailsActivity.class,
				new Intent(App.getApplication(), UShopGoodsDetailsActivity.class).putExtra("id", "99"));
		runUntil(() -> toast() != null);
		assertEquals("获取数据失败", toast());
		assertEquals("", text(detail, R.id.tv_titleg));
	}

	private static List<String> texts(View group) {
		List<String> texts = new ArrayList<>();
		// Every child is cast to TextView, so a child of any other type would throw
		// ClassCastException.
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
		}
		return texts;
	}

	@Test
	public void shareAGoodsOffersTheSystemChooser() throws Exception {
		merchant();
		GoodsActivity goods = start(GoodsActivity.class);
		rows(goods);
		((ListView) goods.findViewById(R.id.list_cards)).getChildAt(0).findViewById(R.id.iv_goodssale_share).performClick();
		Intent chooser = shadowOf(goods).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("我在示例商城发现这件商品很不错哦~快来看看吧！陶瓷马克杯" + COMMONURLYHUP.DETAIL + "8", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void membersShowTheirIncomeAndPage() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject first = buyer(shop, "13900139001", "2", 3);
		for (int i = 2; i <= 12; i++) {
			// Phone numbers are padded to two final digits: i = 2 gives 13900139002 and i = 12
			// gives 13900139012. Together with the buyer that makes 12 members, 10 on the first
			// page.
			server.shop.addMember(shop.id, user("139001390" + (i < 10 ? "0" : "") + i, "buyer12").getString("id"));
		}
		// The address is set on the object buyer returned, and the first row is expected to show
		// it.
		first.put("address", "北京市朝阳区");
		UShopActivity home = home();
		click(home, R.id.iv_vip);
		VIPActivity vip = (VIPActivity) next(home);
		assertEquals(10, rows(vip).size());
		View row = ((ListView) vip.findViewById(R.id.list_cards)).getChildAt(0);
		assertEquals("用户9001", text(row, R.id.tv_vip_name));
		assertEquals("地址:  北京市朝阳区", text(row, R.id.tv_vip_address));
		assertEquals("总效益:  " + money(12.9 * 3), text(row, R.id.tv_vip_cost));
		// The join time is set while the test runs, so only its prefix is checked.
		assertTrue(text(row, R.id.tv_vip_time).startsWith("加入时间:  20"));
		ListView list = (ListView) vip.findViewById(R.id.list_cards);
		// Scrolling to row 10 asks for the second page, which holds the last 2 members (10 + 2 =
		// 12).
		list.smoothScrollToPosition(10);
		runUntil(() -> list.getCount() - list.getFooterViewsCount() == 12);
		assertEquals("用户9012", ((Vip) list.getItemAtPosition(11)).getNickName());
	}

	/** A next page of members the backend fails is asked for again at the list's end. */
	@Test
	public void membersFailedNextPageIsAskedForAgain() throws Exception {
		ShopRoutes.Shop shop = merchant();
		String last = null;
		for (int i = 1; i <= 12; i++) {
			last = user("139001390" + (i < 10 ? "0" : "") + i, "buyer12").getString("id");
			server.shop.addMember(shop.id, last);
		}
		VIPActivity vip = start(VIPActivity.class);
		ListView list = (ListView) vip.findViewById(R.id.list_cards);
		assertEquals(10, rows(vip).size());
		// Removing the last member's join time is how this test makes the second page fail; it is
		// put back before the retry.
		Long since = server.shop.memberSince.remove(last);
		scrollToEnd(list);
		pageAnswered(list);
		server.shop.memberSince.put(last, since);
		list.setSelection(0);
		scrollToEnd(list);
		runUntil(() -> list.getCount() - list.getFooterViewsCount() == 12);
		assertEquals("用户9012", ((Vip) list.getItemAtPosition(11)).getNickName());
	}

	@Test
	public void noMembersShowsNoData() throws Exception {
		merchant();
		VIPActivity vip = start(VIPActivity.class);
		// With no members the empty view shows and tv_tips carries the no-data text.
		runUntil(() -> vip.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.nodata), text(vip, R.id.tv_tips));
	}
}
