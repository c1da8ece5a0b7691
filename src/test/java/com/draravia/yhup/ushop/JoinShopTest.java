/*
 * Drives the U-shop join and entry flows end to end against the test backend in server. Each test
 * seeds users and sales on the backend and walks the screens by starting, typing and clicking. It
 * waits with runUntil for the app's answer, then checks the screen reached, the toast shown, the
 * U-shop session the app stored, and the backend's shops and keys. joinForm and submit carry the
 * join path, and loginFromUShop carries the login that starts from the U-shop tab. drain empties
 * the started-screen queue first, so a later null or instanceof check only sees screens the step
 * under test started.
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.JoinShopActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** U1 apply to open a U-shop, U2 enter the U-shop from the mall and after a login from the U-shop. */
public class JoinShopTest extends MerchantTest {

	/** Logs in to the mall and opens the join form from the account screen. */
	private JoinShopActivity joinForm() throws Exception {
		logIn(PHONE, PASSWORD);
		AccountActivity account = start(AccountActivity.class);
		// The join entry must be visible for a user without a shop; enterFromTheMall checks that
		// it is GONE for a merchant.
		assertEquals(View.VISIBLE, account.findViewById(R.id.tv_join).getVisibility());
		click(account, R.id.tv_join);
		// Opening the join form closes the account screen, so the form is taken from the screens
		// the account screen started.
		assertTrue(account.isFinishing());
		return (JoinShopActivity) next(account);
	}

	/**
	 * Fills both fields, presses save and returns once the form has answered. Any state of the
	 * terms box is left as the caller set it.
	 */
	private void submit(JoinShopActivity join, String name, String shopName) {
		type(join, R.id.et_name, name);
		type(join, R.id.et_shopname, shopName);
		// The toast count is read before the click, so only a toast raised by this save ends the
		// wait below. Without it, a toast from an earlier save would end the wait at once.
		int toasts = ShadowToast.shownToastCount();
		click(join, R.id.tv_save);
		// the answer: the screen closes or says why not
		runUntil(() -> join.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// Called after the wait, so the caller's assertions run after the rest of the work the
		// answer queued.
		settle();
	}

	@Test
	public void joinOpensTheShop() throws Exception {
		JSONObject user = user(PHONE, PASSWORD);
		// Two pieces of goods "1" pass the spending check; joinChecksTheFormThenTheSpending shows
		// that one piece is refused.
		server.shop.addSale(user.getString("id"), "1", 2);
		JoinShopActivity join = joinForm();
		submit(join, "王小优", "小优的店");
		assertTrue(join.isFinishing());
		assertTrue(next(join) instanceof UShopActivity);
		ShopRoutes.Shop shop = server.shop.shopOfUser(user.getString("id"));
		assertEquals("小优的店", shop.busiName);
		assertEquals("王小优", user.getString("userName"));
		// After joining, the stored user type is "2", and the stored U-shop id, busiid and key all
		// point at the new shop.
		assertEquals("2", App.getApplication().getUserType());
		assertEquals(shop.id, App.getApplication().getuShopid());
		assertEquals(shop.busiId, App.getApplication().getSharedPreferences().getString("uShopbusiid", null));
		// The first entry of the backend's record for the app's U-shop key is the shop id, so the
		// key was issued for this shop.
		assertEquals(shop.id, server.store.keys.get(App.getApplication().getuShopaccesskey())[0]);
	}

	@Test
	public void joinChecksTheFormThenTheSpending() throws Exception {
		JSONObject user = user(PHONE, PASSWORD);
		server.shop.addSale(user.getString("id"), "1", 1);
		JoinShopActivity join = joinForm();
		// joinOpensTheShop saves without touching the box and succeeds, so this click puts the box
		// in the refused state. The second click below restores it.
		click(join, R.id.cb_check);
		submit(join, "王小优", "小优的店");
		assertEquals(string(R.string.joinshop_gou), toast());
		click(join, R.id.cb_check);
		// Each empty field gets its own message, and the spending message only comes once the form
		// passes, although the spending is short all along.
		submit(join, "", "小优的店");
		assertEquals(string(R.string.joinshop_inputname), toast());
		submit(join, "王小优", "");
		assertEquals(string(R.string.joinshop_inputshop), toast());
		// 59 元的消费不到开店门槛
		assertTrue(59 < ShopRoutes.JOIN_THRESHOLD);
		submit(join, "王小优", "小优的店");
		assertEquals("您消费金额不符合成为消费商。", toast());
		assertNull(server.shop.shopOfUser(user.getString("id")));
		// A refusal leaves the form open, so the user can correct it and save again.
		assertFalse(join.isFinishing());
		// 过期的商城 key：申请失败
		server.shop.addSale(user.getString("id"), "1", 1);
		// A sale is added first, so the expected message is the setup failure rather than the
		// spending message.
		server.store.expireKey(App.getApplication().getAccesskey());
		submit(join, "王小优", "小优的店");
		assertEquals(string(R.string.joinshop_setupfailed), toast());
		assertNull(server.shop.shopOfUser(user.getString("id")));
	}

	@Test
	public void joinTwiceIsRefused() throws Exception {
		JSONObject user = user(PHONE, PASSWORD);
		server.shop.addSale(user.getString("id"), "1", 2);
		JoinShopActivity first = joinForm();
		submit(first, "王小优", "小优的店");
		// Started directly, because once the user has a shop the account screen hides the join
		// entry, as enterFromTheMall checks.
		JoinShopActivity again = start(JoinShopActivity.class);
		submit(again, "王小优", "另一家店");
		assertEquals("该用户已注册", toast());
		assertEquals("小优的店", server.shop.shopOfUser(user.getString("id")).busiName);
		// The backend still holds exactly one shop, the first one.
		assertEquals(1, server.shop.shops.size());
	}

	@Test
	public void enterFromTheMall() throws Exception {
		ShopRoutes.Shop shop = merchant();
		String firstKey = App.getApplication().getuShopaccesskey();
		MainActivity main = start(MainActivity.class);
		settle();
		// Emptying the queue after the main screen settles means next(main) below only sees what
		// the entry click starts.
		drain();
		View entry = main.findViewById(R.id.tv_title2);
		assertTrue(entry.isShown());
		entry.performClick();
		assertTrue(next(main) instanceof UShopActivity);
		assertTrue(main.isFinishing());
		String key = App.getApplication().getuShopaccesskey();
		// Entering from the mall fetches a fresh U-shop key instead of reusing the one saved by
		// the login in merchant().
		assertFalse(key.equals(firstKey));
		assertEquals(shop.id, server.store.keys.get(key)[0]);
		assertEquals(shop.busiId, App.getApplication().getuShopbusiid());
		// 账户管理里的“我的U店”
		AccountActivity account = start(AccountActivity.class);
		assertEquals(View.GONE, account.findViewById(R.id.tv_join).getVisibility());
		click(account, R.id.tv_shop);
		assertTrue(next(account) instanceof UShopActivity);
		assertTrue(account.isFinishing());
	}

	@Test
	public void loginFromTheUShopEntersItOrOffersToJoin() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// Clearing the stored key means the check below proves that this login fetched a U-shop
		// key of its own.
		App.getApplication().setuShopaccesskey(null);
		Activity login = loginFromUShop(PHONE, PASSWORD);
		assertTrue(next(login) instanceof UShopActivity);
		assertTrue(login.isFinishing());
		assertEquals(shop.id, server.store.keys.get(App.getApplication().getuShopaccesskey())[0]);
		// 不是消费商：去申请开店
		user("13900139000", "buyer12");
		login = loginFromUShop("13900139000", "buyer12");
		assertTrue(next(login) instanceof JoinShopActivity);
		assertTrue(login.isFinishing());
	}

	@Test
	public void enterRefusedShowsAMessage() throws Exception {
		ShopRoutes.Shop shop = merchant();
		MainActivity main = start(MainActivity.class);
		settle();
		drain();
		// 商城 key 过期：从商城进入失败，留在商城
		server.store.expireKey(App.getApplication().getAccesskey());
		click(main, R.id.tv_title2);
		// A refused entry starts no screen, so the wait is on the failure toast.
		runUntil(() -> string(R.string.uuserdata_failed).equals(toast()));
		assertFalse(main.isFinishing());
		// The drain before the click is what lets this null mean the click itself started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// U 店已关闭的商家登录：获取商家信息失败，留在登录页
		server.shop.shops.remove(shop);
		Activity login = loginFromUShop(PHONE, PASSWORD);
		assertEquals("获取商家信息失败", toast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Forgets the screens started so far. */
	private void drain() {
		// Pulls queued intents off the application until none is left. The body is empty because
		// each call already removes one.
		while (shadowOf(App.getApplication()).getNextStartedActivity() != null) {
			// 丢掉
		}
	}

	private Activity loginFromUShop(String phone, String password) {
		drain();
		// After the reset, toast() is null until this login answers, so the wait below cannot end
		// on an older message.
		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class, new Intent(App.getApplication(), LoginActivity.class).putExtra("from", "ushop"));
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Either a started screen or a toast ends the wait, which covers the success and refusal
		// cases the callers check.
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null || toast() != null);
		return login;
	}
}
