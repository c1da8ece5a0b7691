/*
 * Drives the account menu reached from the main screen's my tab. One test clicks every row of a
 * plain user's menu and matches each row to the screen it starts. One makes the user a merchant
 * and follows the shop row. One checks that logging out asks first and that only the confirming
 * button clears the key and resets the my tab.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.AccountCenterActivity;
import com.draravia.yhup.ui.my.AddressActivity;
import com.draravia.yhup.ui.my.BindPhoneActivity;
import com.draravia.yhup.ui.my.JoinShopActivity;
import com.draravia.yhup.ui.other.RegisterORPasswordActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A5: the account menu; A10: log out from it. */
public class AccountMenuTest extends AccountJob {

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_my);
		runUntil(() -> main.findViewById(R.id.rl_mybg) != null);
		click(main, R.id.rl_mybg);
		AccountActivity account = next(main);
		// A user without a shop sees the join row and not the shop row; the merchant test below
		// checks the reverse.
		assertEquals(View.VISIBLE, account.findViewById(R.id.tv_join).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.tv_shop).getVisibility());
		int[] rows = { R.id.tv_account, R.id.tv_address, R.id.tv_bind, R.id.tv_password, R.id.tv_join };
		Class<?>[] screens = { AccountCenterActivity.class, AddressActivity.class, BindPhoneActivity.class,
				RegisterORPasswordActivity.class, JoinShopActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(account, rows[i]);
			// opened takes each started intent off the list, so every row is checked only against
			// what its own click started.
			assertEquals(screens[i].getName(), opened(account));
		}
		assertTrue(account.isFinishing());
	}

	@Test
	public void aMerchantEntersTheUShopFromTheMenu() throws Exception {
		String shopId = openShop(user("13800138000", "abc123"), "小优的店").id;
		logIn("13800138000", "abc123");
		AccountActivity account = start(AccountActivity.class);
		assertEquals(View.GONE, account.findViewById(R.id.tv_join).getVisibility());
		click(account, R.id.tv_shop);
		// The merchant shop screen is checked only once the app holds the same id that openShop
		// returned for this user.
		runUntil(() -> shopId.equals(App.getApplication().getuShopid()));
		assertEquals(UShopActivity.class.getName(), opened(account));
	}

	@Test
	public void logOutAfterConfirming() throws Exception {
		user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_my);
		runUntil(() -> main.findViewById(R.id.tv_nologin) != null);
		AccountActivity account = start(AccountActivity.class);

		click(account, R.id.tv_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.logout), ((android.widget.TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		// The negative button cancels: the menu stays open and the phone is still stored.
		dialog.findViewById(R.id.btn_neg).performClick();
		assertFalse(account.isFinishing());
		assertEquals("13800138000", App.getApplication().getPhone());

		click(account, R.id.tv_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(account.isFinishing());
		// Confirming drops the access key both in memory and in shared preferences, and the main
		// screen's my tab falls back to the login prompt.
		assertNull(App.getApplication().getAccesskey());
		assertNull(App.getApplication().getSharedPreferences().getString("accesskey", null));
		assertEquals(string(R.string.login_title), text(main, R.id.tv_nologin));
	}
}
