/*
 * Walks a logged-in user through re-binding a phone and an e-mail, using the bind screen, the
 * two-tab re-bind screen and the new-phone screen. Codes are requested with the form's code button
 * and read back from the backend store by phone and type: "4" checks the old number and "2" the
 * new one. The tests check that the user record and preferences change only on success, and that
 * bad codes, short numbers and taken numbers are refused.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.fragment.ModifyBindEmailFragment;
import com.draravia.yhup.fragment.ModifyBindPhoneFragment;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.BindPhoneActivity;
import com.draravia.yhup.ui.my.ModifyBindActivity;
import com.draravia.yhup.ui.my.ModifyBindPhoneActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A8: change the bound phone; A9: change the bound e-mail. */
public class BindTest extends AccountJob {

	/** The view of one tab of the re-bind screen. */
	private View tab(ModifyBindActivity screen, Class<? extends Fragment> fragment) {
		// Searches the fragments the screen's manager holds and returns the view of the first one
		// of the given class; a missing tab fails the test.
		for (Fragment f : screen.getFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + fragment.getSimpleName());
	}

	private void code(View form, String phone, String type) {
		// Clearing the shadowed toasts keeps an earlier getcodeok toast from meeting the wait
		// below before this request has been answered.
		ShadowToast.reset();
		form.findViewById(R.id.tv_code).performClick();
		runUntil(() -> string(R.string.getcodeok).equals(toast()));
		((EditText) form.findViewById(R.id.et_code)).setText(server.store.lastCode(phone, type));
		form.findViewById(R.id.tv_next).performClick();
	}

	private ActivityController<BindPhoneActivity> bindScreen() throws Exception {
		AccountActivity account = start(AccountActivity.class);
		click(account, R.id.tv_bind);
		return nextController(account);
	}

	@Test
	public void changeTheBoundPhone() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		// Built by hand so the controller is still at hand for the pause and resume at the end.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.ll_my);
		runUntil(() -> main.get().findViewById(R.id.tv_nologin) != null);
		ActivityController<BindPhoneActivity> shown = bindScreen();
		BindPhoneActivity bind = shown.get();
		// The number is masked to its first three and last four digits: 13800138000 shows as
		// 138****8000.
		assertEquals(string(R.string.bind_phone) + "138****8000", text(bind, R.id.tv_phone));
		click(bind, R.id.tv_unbind);
		ActivityController<ModifyBindActivity> modify = nextController(bind);
		View phoneTab = tab(modify.get(), ModifyBindPhoneFragment.class);
		assertEquals("138****8000", text(phoneTab, R.id.et_phone));
		code(phoneTab, "13800138000", "4");
		runUntil(modify.get()::isFinishing);
		ModifyBindPhoneActivity newPhone = next(modify.get());
		modify.destroy();

		type(newPhone, R.id.et_phone, "13600136000");
		code(newPhone.getWindow().getDecorView(), "13600136000", "2");
		runUntil(newPhone::isFinishing);
		assertEquals("13600136000", user.getString("account"));
		assertEquals("13600136000", App.getApplication().getSharedPreferences().getString("phone", null));
		// Pausing and resuming the bind screen and the main screen makes them show the number
		// again; both now mask 13600136000 as 136****6000.
		shown.pause().resume();
		assertEquals(string(R.string.bind_phone) + "136****6000", text(bind, R.id.tv_phone));
		main.pause().resume();
		assertEquals("136****6000", text(main.get(), R.id.tv_nologin));
		// The new number must now work for logging in with the unchanged password.
		logIn("13600136000", "abc123");
	}

	@Test
	public void wrongCodesAndATakenNumberAreRefused() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		user("13900139000", "abc123");
		logIn("13800138000", "abc123");
		BindPhoneActivity bind = bindScreen().get();
		click(bind, R.id.tv_unbind);
		ActivityController<ModifyBindActivity> modify = nextController(bind);
		View phoneTab = tab(modify.get(), ModifyBindPhoneFragment.class);
		phoneTab.findViewById(R.id.tv_next).performClick();
		// With no code typed, the refusal is already shown when the click returns, so no wait is
		// needed.
		assertEquals(string(R.string.register_code), toast());
		((EditText) phoneTab.findViewById(R.id.et_code)).setText("12345");
		phoneTab.findViewById(R.id.tv_next).performClick();
		runUntil(() -> string(R.string.register_errorcode).equals(toast()));
		assertFalse(modify.get().isFinishing());
		code(phoneTab, "13800138000", "4");
		runUntil(modify.get()::isFinishing);
		ModifyBindPhoneActivity newPhone = next(modify.get());
		modify.destroy();

		// A ten-digit number is refused when asking for a code, with the same message the login
		// form uses.
		type(newPhone, R.id.et_phone, "1390013900");
		click(newPhone, R.id.tv_code);
		assertEquals(string(R.string.login_inputaccount), toast());
		type(newPhone, R.id.et_phone, "13900139000");
		click(newPhone, R.id.tv_next);
		assertEquals(string(R.string.register_code), toast());
		code(newPhone.getWindow().getDecorView(), "13900139000", "2");
		// A number that already belongs to another user is refused, and neither the record nor the
		// app's stored phone changes.
		runUntil(() -> string(R.string.modifybind_hasregisters).equals(toast()));
		assertFalse(newPhone.isFinishing());
		assertEquals("13800138000", user.getString("account"));
		assertEquals("13800138000", App.getApplication().getPhone());
	}

	@Test
	public void thePhoneTabBuiltAgainStillMovesOn() throws Exception {
		user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		ModifyBindActivity modify = start(ModifyBindActivity.class);
		Fragment phone = null;
		for (Fragment f : modify.getFragmentManager().getFragments()) {
			if (f instanceof ModifyBindPhoneFragment) {
				phone = f;
			}
		}
		// Detaching and then attaching with commitNow rebuilds the phone tab's view, so the code
		// is entered on a fresh view.
		modify.getFragmentManager().beginTransaction().detach(phone).commitNow();
		modify.getFragmentManager().beginTransaction().attach(phone).commitNow();
		code(phone.getView(), "13800138000", "4");
		runUntil(modify::isFinishing);
		assertEquals(ModifyBindPhoneActivity.class.getName(), opened(modify));
		// A second opened returning null shows that the rebuilt tab started the new-phone screen
		// only once.
		assertNull(opened(modify));
	}

	@Test
	public void changeTheBoundEmail() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		BindPhoneActivity bind = bindScreen().get();
		click(bind, R.id.tv_unbind);
		ModifyBindActivity modify = next(bind);
		click(modify, R.id.rbtn_email);
		assertEquals(1, ((ViewPager) modify.findViewById(R.id.vp_content)).getCurrentItem());
		View emailTab = tab(modify, ModifyBindEmailFragment.class);
		((EditText) emailTab.findViewById(R.id.et_email)).setText("ming@");
		emailTab.findViewById(R.id.tv_next).performClick();
		assertEquals(string(R.string.accountcenter_inputemail), toast());
		// An address with nothing after the at sign is refused, and the stored e-mail stays empty.
		assertEquals("", user.getString("email"));

		((EditText) emailTab.findViewById(R.id.et_email)).setText("ming@example.com");
		emailTab.findViewById(R.id.tv_next).performClick();
		runUntil(modify::isFinishing);
		assertEquals("ming@example.com", user.getString("email"));
		assertEquals("ming@example.com", App.getApplication().getSharedPreferences().getString("email", null));
		// Unlike the phone tab, the e-mail tab finishes without starting another screen.
		assertNull(opened(modify));
	}
}
