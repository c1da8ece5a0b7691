/*
 * Covers the merchant's income overview, income details by level and Alipay withdrawal. In each
 * test, merchant() sets up the shop, and buyer records a member's purchase of some goods that
 * earns the shop income. openShop turns a member into a shop one level down. The screens are then
 * driven and checked against the backend's shop.withdrawn and balance. The detail list carries one
 * footer row, so every row count below is the number of sales plus one.
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.InComeActivity;
import com.draravia.yhup.ui.ushop.IncomeDetailActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.ui.ushop.WithdrawalActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** U10 income overview, U11 income details, U12 withdrawal. */
public class IncomeTest extends MerchantTest {

	@Test
	public void incomeOverview() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// One member buying two units of goods "1" earns 11.80, which is also this month's income
		// and what can be withdrawn.
		buyer(shop, "13900000001", "1", 2);
		UShopActivity home = start(UShopActivity.class);
		click(home, R.id.iv_income);
		Activity income = next(home);
		runUntil(() -> text(income, R.id.tv_income_all).length() > 0);
		assertEquals("11.80", text(income, R.id.tv_income_all));
		assertEquals("11.80", text(income, R.id.tv_income_month));
		assertEquals("11.80", text(income, R.id.tv_income_withdrawal));
		// While unbound, the bind entry shows and the bound-account row is hidden.
		assertEquals(View.VISIBLE, income.findViewById(R.id.tv_income_alipay).getVisibility());
		assertEquals(View.GONE, income.findViewById(R.id.rl_income_hasbind).getVisibility());
	}

	@Test
	public void incomeDetailsByLevel() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "1", 2);
		// The second member's shop is one level down, and the third member buys from that shop.
		ShopRoutes.Shop second = openShop(buyer(shop, "13900000002", "2", 1), "二级店");
		buyer(second, "13900000003", "4", 1);
		InComeActivity income = start(InComeActivity.class);
		click(income, R.id.tv_income_detail);
		Activity detail = next(income);
		ListView list = (ListView) detail.findViewById(R.id.list_cards);
		runUntil(() -> list.getAdapter().getCount() == 3 + 1);
		// The three level-one rows and the level-two row share this 34.65; the level-two sale
		// alone is 9.95.
		assertEquals("34.65", text(detail, R.id.tv_incomedetail_money));
		click(detail, R.id.tv_two);
		runUntil(() -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("9.95", text(detail, R.id.tv_incomedetail_money));
		assertEquals("轻便跑步鞋", text(list.getChildAt(0), R.id.tv_incomedetail_title));
		assertEquals("+9.95", text(list.getChildAt(0), R.id.tv_incomedetail_money));
		// Each row's date is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(list.getChildAt(0), R.id.tv_incomedetail_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void withdrawToAlipay() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "4", 1);
		bound(shop, "13711112222", "王小优", "135790");
		InComeActivity income = start(InComeActivity.class);
		runUntil(() -> text(income, R.id.tv_income_phone).length() > 0);
		assertEquals("137****2222", text(income, R.id.tv_income_phone));
		click(income, R.id.tv_income_withdrawals);
		Activity withdrawal = next(income);
		runUntil(() -> text(withdrawal, R.id.tv_account).contains("****"));
		assertEquals("取出至(支付宝137****2222)", text(withdrawal, R.id.tv_account));
		type(withdrawal, R.id.et_money, "12.5");
		click(withdrawal, R.id.btn_get);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the amount with two decimals: 12.5 becomes "¥ 12.50".
		assertEquals("¥ 12.50", text(dialog.getWindow().getDecorView(), R.id.tv_money));
		((EditText) dialog.findViewById(R.id.inputView)).setText("135790");
		runUntil(() -> withdrawal.isFinishing());
		assertEquals("提现成功", toast());
		assertEquals(12.5, shop.withdrawn, 0.001);
		// One unit of goods "4" earns 19.90 (as withdrawalChecks shows), so 19.90 − 12.50 = 7.40
		// is left.
		assertEquals(7.4, server.shop.balance(shop), 0.001);
	}

	/** Ten rows a page; the list's end asks for the next page; a level without income shows that there is none. */
	@Test
	public void incomeDetailsPageByTen() throws Exception {
		Activity detail = incomeDetailsOfElevenSales();
		ListView list = (ListView) detail.findViewById(R.id.list_cards);
		// Reaching the end of the list loads the second page, which holds the eleventh sale.
		scrollToEnd(list);
		runUntil(() -> list.getAdapter().getCount() == 11 + 1);
		// Eleven one-unit sales of goods "1" at 5.90 each (11.80 for two units in incomeOverview)
		// make 11 × 5.90 = 64.90.
		assertEquals("64.90", text(detail, R.id.tv_incomedetail_money));
		click(detail, R.id.tv_three);
		// Level three has no income, so the empty view with the no-data text replaces the list and
		// the total reads 0.00.
		runUntil(() -> detail.findViewById(R.id.nobg).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.nodata), text(detail.findViewById(R.id.nobg), R.id.tv_tips));
		assertEquals("0.00", text(detail, R.id.tv_incomedetail_money));
	}

	/** A next page that fails (the key ran out meanwhile) is asked for again when the list's end is reached again. */
	@Test
	public void incomeDetailsFailedPageAgain() throws Exception {
		Activity detail = incomeDetailsOfElevenSales();
		ListView list = (ListView) detail.findViewById(R.id.list_cards);
		Object[] key = server.store.keys.get(App.getApplication().getuShopaccesskey());
		// Element 1 of the key's entry is saved before expiring, so that writing it back
		// afterwards makes the key valid again.
		Object until = key[1];
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		scrollToEnd(list);
		// Waits for the failed reply to the page request; the list still holds ten rows.
		pageAnswered(list);
		key[1] = until;
		// Scrolling back up first, so that reaching the end again counts as a new request for the
		// page.
		list.scrollListBy(-list.getHeight());
		scrollToEnd(list);
		runUntil(() -> list.getAdapter().getCount() == 11 + 1);
	}

	/** The amount field's filter, the least amount, a wrong withdrawal password, a balance gone meanwhile; the income screen reloads after a withdrawal. */
	@Test
	public void withdrawalChecks() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "4", 1);
		bound(shop, "13711112222", "王小优", "135790");
		ActivityController<InComeActivity> screen = Robolectric.buildActivity(InComeActivity.class).setup();
		InComeActivity income = screen.get();
		// One unit of goods "4" leaves 19.90 to withdraw.
		runUntil(() -> text(income, R.id.tv_income_withdrawal).equals("19.90"));
		click(income, R.id.tv_income_withdrawals);
		Activity withdrawal = next(income);
		// A lone point is refused, leaving the field empty.
		type(withdrawal, R.id.et_money, ".");
		assertEquals("", text(withdrawal, R.id.et_money));
		// Only two decimals are kept, so the third is dropped.
		type(withdrawal, R.id.et_money, "12.345");
		assertEquals("12.34", text(withdrawal, R.id.et_money));
		// 25 is more than 19.90, so the field keeps only "2" and a toast explains why.
		type(withdrawal, R.id.et_money, "25");
		assertEquals("已超过可提现金额", toast());
		assertEquals("2", text(withdrawal, R.id.et_money));
		// 2 is under the 10 yuan minimum. An empty field gets the same toast.
		click(withdrawal, R.id.btn_get);
		assertEquals("请输入10元以上金额", toast());
		type(withdrawal, R.id.et_money, "");
		click(withdrawal, R.id.btn_get);
		assertEquals("请输入10元以上金额", toast());

		click(withdrawal, R.id.tv_all);
		assertEquals("19.90", text(withdrawal, R.id.et_money));
		withdraw(withdrawal, "246810");
		runUntil(() -> "提现密码错误".equals(toast()));
		// With 5 already withdrawn, only 14.90 is left, which is less than the 19.90 in the field,
		// so the backend refuses and withdrawn stays at 5.
		shop.withdrawn = 5;
		withdraw(withdrawal, "135790");
		runUntil(() -> "提现失败，请重试".equals(toast()));
		assertEquals(5, shop.withdrawn, 0.001);

		// 14.9 is exactly what is left, so this withdrawal succeeds.
		type(withdrawal, R.id.et_money, "14.9");
		withdraw(withdrawal, "135790");
		runUntil(() -> withdrawal.isFinishing());
		// Brings the income screen back to the front, which reloads it; it now shows nothing left
		// to withdraw.
		screen.pause().stop().restart().start().resume();
		runUntil(() -> text(income, R.id.tv_income_withdrawal).equals("0.00"));
	}

	/** Where numbers are written with a decimal comma, "all" still fills the field with a point and the whole balance goes out. */
	@Test
	public void withdrawAllWithDecimalComma() throws Exception {
		ShopRoutes.Shop shop = merchant();
		buyer(shop, "13900000001", "4", 1);
		bound(shop, "13711112222", "王小优", "135790");
		Locale locale = Locale.getDefault();
		// GERMANY formats numbers with a decimal comma. The old default is restored in finally so
		// later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Starts the withdrawal screen directly, giving the available amount through the
			// "withdrawalMoney" extra.
			Activity withdrawal = start(WithdrawalActivity.class, new Intent(App.getApplication(), WithdrawalActivity.class).putExtra("withdrawalMoney", 19.9));
			click(withdrawal, R.id.tv_all);
			// The field gets "19.90" with a point, which the amount filter accepts and the
			// withdrawal can parse.
			assertEquals("19.90", text(withdrawal, R.id.et_money));
			withdraw(withdrawal, "135790");
			runUntil(() -> withdrawal.isFinishing());
			assertEquals(19.9, shop.withdrawn, 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The income details of a merchant whose member bought eleven times, showing the first page of ten. */
	private Activity incomeDetailsOfElevenSales() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject member = buyer(shop, "13900000001", "1", 1);
		// Ten more sales on top of the first one make eleven.
		for (int i = 0; i < 10; i++) {
			server.shop.addSale(member.getString("id"), "1", 1);
		}
		Activity detail = start(IncomeDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.list_cards);
		// The first page holds ten sales plus the footer row.
		runUntil(() -> list.getAdapter().getCount() == 10 + 1);
		return detail;
	}

	private void withdraw(Activity withdrawal, String password) {
		// Opens the confirm dialog and types the password, which submits it; callers wait for the
		// outcome themselves.
		click(withdrawal, R.id.btn_get);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputView)).setText(password);
	}
}
