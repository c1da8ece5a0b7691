/*
 * Checks that a logged-in session survives a simulated process restart, and that a key the backend
 * no longer accepts ends the session. Each test creates an account and logs in. It then either
 * relaunches the application object over the same stored preferences or invalidates the key in the
 * server store, and then opens a screen. The relaunch helper builds a new App by hand so that it
 * reads only what the previous instance persisted.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.ShoppingcartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The session kept across a relaunch; S4: logged out when the backend rejects the key. */
public class SessionTest extends AccountJob {

	/** A new process: a fresh App over the same stored preferences. */
	private void relaunch() {
		// attachBaseContext is protected, so it is called through reflection. It must run before
		// onCreate, or the fresh App has no context from which to read the stored preferences.
		App app = new App();
		ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
	}

	@Test
	public void theSessionIsKeptAcrossARelaunch() throws Exception {
		user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		String key = App.getApplication().getAccesskey();
		relaunch();
		// The key read before the relaunch must equal the one the new App loads, which shows it
		// came from storage and not from the discarded instance.
		assertEquals(key, App.getApplication().getAccesskey());

		MainActivity main = start(MainActivity.class);
		settle();
		click(main, R.id.ll_my);
		runUntil(() -> main.findViewById(R.id.tv_nologin) != null);
		// The My tab shows the logged-in phone masked: 13800138000 keeps its first three and last
		// four digits, giving 138****8000.
		assertEquals("138****8000", text(main, R.id.tv_nologin));
		click(main, R.id.tv_account);
		assertEquals(AccountActivity.class.getName(), opened(main));
	}

	@Test
	public void anExpiredOrUnknownKeyLogsOutAndAsksForLogin() throws Exception {
		user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		server.store.expireKey(App.getApplication().getAccesskey());
		relaunch();
		MainActivity main = start(MainActivity.class);
		// The toast is re-read on every step of the wait, so the wait ends only once the
		// key-failed message has appeared.
		runUntil(() -> string(R.string.keyfailed).equals(toast()));
		assertEquals(LoginActivity.class.getName(), opened(main));
		// Both the in-memory key and the stored id are cleared, so a later relaunch would not
		// resume the session.
		assertNull(App.getApplication().getAccesskey());
		assertNull(App.getApplication().getSharedPreferences().getString("id", null));

		logIn("13800138000", "abc123");
		// Clearing every key shows that an unknown key is handled like an expired one, this time
		// from the cart screen.
		server.store.keys.clear();
		ShoppingcartActivity cart = start(ShoppingcartActivity.class);
		runUntil(() -> App.getApplication().getAccesskey() == null);
		assertEquals(string(R.string.keyfailed), toast());
		assertEquals(LoginActivity.class.getName(), opened(cart));
	}
}
