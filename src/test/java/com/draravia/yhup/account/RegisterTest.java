/*
 * Registers new numbers through the register-or-password screen opened with registerOrPassword set
 * to 1. askCode clears old toasts, asks for a code and waits for the expected message; fill types
 * the rest of the form and submits it. The tests follow a registration to the account menu or to
 * the screen named by from. They also check the order of the form's own checks, and that the
 * backend's refusals create no user.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.other.RegisterORPasswordActivity;
import com.draravia.yhup.utils.Base64Encrypt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A2: register with an SMS code. */
public class RegisterTest extends AccountJob {

	private RegisterORPasswordActivity registerScreen() {
		return start(RegisterORPasswordActivity.class,
				new Intent(App.getApplication(), RegisterORPasswordActivity.class).putExtra("registerOrPassword", 1));
	}

	/** Asks for a code and waits for the answer. */
	private void askCode(RegisterORPasswordActivity screen, String phone, int answer) {
		type(screen, R.id.et_phone, phone);
		ShadowToast.reset();
		click(screen, R.id.tv_code);
		runUntil(() -> string(answer).equals(toast()));
	}

	private void fill(RegisterORPasswordActivity screen, String password, String again, String code) {
		type(screen, R.id.et_password, password);
		type(screen, R.id.et_passwordagain, again);
		type(screen, R.id.et_code, code);
		click(screen, R.id.btn_ok);
	}

	@Test
	public void registerFromLoginThenLandOnTheAccountMenu() throws Exception {
		LoginActivity login = start(LoginActivity.class,
				new Intent(App.getApplication(), LoginActivity.class).putExtra("from", "account"));
		click(login, R.id.tv_register);
		RegisterORPasswordActivity register = next(login);
		assertEquals(string(R.string.register_title), text(register, R.id.tv_title));
		askCode(register, "13700137000", R.string.getcodeok);
		// Once a code is sent, the button's label becomes the get-again text followed by an
		// opening bracket.
		runUntil(() -> text(register, R.id.tv_code).startsWith(string(R.string.getcodeagain) + "("));
		fill(register, "pass1234", "pass1234", server.store.lastCode("13700137000", "1"));
		runUntil(register::isFinishing);

		JSONObject user = server.store.userByAccount("13700137000");
		assertEquals(Base64Encrypt.getBase64("pass1234"), user.getString("password"));
		assertEquals(user.getString("id"), App.getApplication().getId());
		// The from value given to the login screen carries through: the login screen finishes and
		// the account menu is started.
		assertTrue(login.isFinishing());
		assertEquals(AccountActivity.class.getName(), opened(register));
	}

	@Test
	public void eachOpenerGetsItsScreenAfterRegistering() throws Exception {
		String[][] targets = { { "server", ServerActivity.class.getName() }, { "deal", DealActivity.class.getName() },
				{ "myorder", MyOrderActivity.class.getName() }, { "gooddetail", null } };
		for (int i = 0; i < targets.length; i++) {
			// Each pass registers a different number, 13700137000 to 13700137003, so no pass meets
			// an earlier registration.
			String phone = "1370013700" + i;
			RegisterORPasswordActivity register = start(RegisterORPasswordActivity.class,
					new Intent(App.getApplication(), RegisterORPasswordActivity.class).putExtra("registerOrPassword", 1)
							.putExtra("from", targets[i][0]));
			askCode(register, phone, R.string.getcodeok);
			fill(register, "pass1234", "pass1234", server.store.lastCode(phone, "1"));
			runUntil(register::isFinishing);
			assertEquals(targets[i][0], targets[i][1], opened(register));
		}
	}

	@Test
	public void theFormIsCheckedInOrder() throws Exception {
		RegisterORPasswordActivity register = registerScreen();
		// Ten digits are refused both when asking for a code and when submitting, before the
		// password is looked at.
		type(register, R.id.et_phone, "1370013700");
		click(register, R.id.tv_code);
		assertEquals(string(R.string.login_inputaccount), toast());
		fill(register, "", "", "");
		assertEquals(string(R.string.login_inputaccount), toast());
		type(register, R.id.et_phone, "13700137000");
		fill(register, "pass1", "", "");
		assertEquals(string(R.string.login_inputpassword), toast());
		fill(register, "pass1234", "pass1", "");
		assertEquals(string(R.string.register_passwordagain), toast());
		fill(register, "pass1234", "pass1235", "");
		assertEquals(string(R.string.noequal), toast());
		// A password of eight digits and nothing else passes the length and match checks but is
		// refused with the group message.
		fill(register, "12345678", "12345678", "");
		assertEquals(string(R.string.group), toast());
		fill(register, "pass1234", "pass1234", "");
		assertEquals(string(R.string.register_code), toast());
		// None of these attempts created a user.
		assertNull(server.store.userByAccount("13700137000"));
	}

	@Test
	public void theBackendsRefusalsAreShown() throws Exception {
		user("13800138000", "abc123");
		RegisterORPasswordActivity register = registerScreen();
		askCode(register, "13800138000", R.string.modifybind_hasregister);
		// A number that already has a user gets no code.
		assertNull(server.store.lastCode("13800138000", "1"));

		askCode(register, "13700137000", R.string.getcodeok);
		String code = server.store.lastCode("13700137000", "1");
		fill(register, "pass1234", "pass1234", code.equals("000000") ? "000001" : "000000");
		runUntil(() -> string(R.string.register_errorcode).equals(toast()));
		assertNull(server.store.userByAccount("13700137000"));

		// A second request for the same number from a new screen is refused with codeover; the
		// first screen and its code stay in use.
		askCode(registerScreen(), "13700137000", R.string.codeover);

		// The number is registered behind the screen's back, so the valid code now meets a taken
		// number.
		server.store.newUser("13700137000", "x");
		fill(register, "pass1234", "pass1234", code);
		runUntil(() -> string(R.string.register_hasregister).equals(toast()));
		assertFalse(register.isFinishing());
	}
}
