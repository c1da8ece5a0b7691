/*
 * Logs in through the login screen and checks where the user lands. The screen's from extra picks
 * the next screen, and a shop owner is sent to the merchant shop instead of the join screen. A
 * successful login stores the user's id, access key and phone in the app. Each kind of bad input
 * is refused with its own message, and no key is issued.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.my.JoinShopActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.json.JSONObject;
import org.junit.Test;

/** A1: log in with phone and password, and go where the login was asked for. */
public class LoginTest extends AccountJob {

	@Test
	public void logInFromMyTabOpensTheAccountMenu() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_my);
		runUntil(() -> main.findViewById(R.id.tv_nologin) != null);
		assertEquals(string(R.string.login_title), text(main, R.id.tv_nologin));
		click(main, R.id.tv_account);
		LoginActivity login = next(main);
		type(login, R.id.et_phone, "13800138000");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		runUntil(login::isFinishing);

		assertEquals(AccountActivity.class.getName(), opened(login));
		assertEquals(user.getString("id"), App.getApplication().getId());
		// The app's access key must map, in the backend store, to the very record created above.
		assertEquals(user, server.store.userByKey(App.getApplication().getAccesskey()));
		assertEquals("13800138000", App.getApplication().getSharedPreferences().getString("phone", null));
		// The my tab now shows the masked phone in place of the login prompt.
		assertEquals("138****8000", text(main, R.id.tv_nologin));
	}

	@Test
	public void eachOpenerGetsItsScreenAfterLogin() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		String[][] targets = { { "account", AccountActivity.class.getName() }, { "myorder", MyOrderActivity.class.getName() },
				{ "deal", DealActivity.class.getName() }, { "server", ServerActivity.class.getName() },
				{ "ushop", JoinShopActivity.class.getName() }, { "gooddetail", null } };
		for (String[] target : targets) {
			LoginActivity login = start(LoginActivity.class,
					new Intent(App.getApplication(), LoginActivity.class).putExtra("from", target[0]));
			type(login, R.id.et_phone, "13800138000");
			type(login, R.id.et_password, "abc123");
			click(login, R.id.btn_login);
			runUntil(login::isFinishing);
			// The from value is the failure message, so a mismatch names the opener that went
			// wrong.
			assertEquals(target[0], target[1], opened(login));
		}

		// Once the user owns a shop, the same ushop opener leads to the merchant shop, and the app
		// holds that shop's id.
		String shopId = openShop(user, "小优的店").id;
		LoginActivity login = start(LoginActivity.class,
				new Intent(App.getApplication(), LoginActivity.class).putExtra("from", "ushop"));
		type(login, R.id.et_phone, "13800138000");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		runUntil(login::isFinishing);
		assertEquals(UShopActivity.class.getName(), opened(login));
		assertEquals(shopId, App.getApplication().getuShopid());
	}

	@Test
	public void wrongInputIsRefusedWithItsMessage() throws Exception {
		user("13800138000", "abc123");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals(string(R.string.login_inputaccount), toast());
		type(login, R.id.et_phone, "13800138000");
		click(login, R.id.btn_login);
		assertEquals(string(R.string.login_inputpassword), toast());
		// abc12 is refused with the same message as an empty password; abc124 passes these checks
		// and is turned down only as a wrong password.
		type(login, R.id.et_password, "abc12");
		click(login, R.id.btn_login);
		assertEquals(string(R.string.login_inputpassword), toast());

		type(login, R.id.et_password, "abc124");
		click(login, R.id.btn_login);
		runUntil(() -> string(R.string.login_passworderror).equals(toast()));
		type(login, R.id.et_phone, "13900139000");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.btn_login);
		// An unregistered number gets the general failure message, not the wrong-password one.
		runUntil(() -> string(R.string.login_failed).equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(App.getApplication().getAccesskey());
		// None of these attempts issued a key, either in the app or in the store.
		assertTrue(server.store.keys.isEmpty());
	}
}
