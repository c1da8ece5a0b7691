/*
 * Resets and changes a password through the shared register-or-password screen, reached from the
 * login screen's forget link or from the account menu's password row. Each run asks for a code of
 * type "2", then fills in the phone, the password twice and that code. The stored password is
 * compared with the Base64 form of the new plain text. Refusals must leave the screen open and the
 * old password in place.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.other.RegisterORPasswordActivity;
import com.draravia.yhup.utils.Base64Encrypt;

import org.json.JSONObject;
import org.junit.Test;

/** A3: reset a forgotten password; A4: change it while logged in. */
public class PasswordTest extends AccountJob {

	/**
	 * Fills the whole form and submits it; asking for the code is left to the caller.
	 */
	private void newPassword(RegisterORPasswordActivity screen, String phone, String password, String code) {
		type(screen, R.id.et_phone, phone);
		type(screen, R.id.et_password, password);
		type(screen, R.id.et_passwordagain, password);
		type(screen, R.id.et_code, code);
		click(screen, R.id.btn_ok);
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget);
		RegisterORPasswordActivity reset = next(login);
		// The forget link opens the screen with the forget title; the account menu's row opens it
		// with the change title.
		assertEquals(string(R.string.password_forget), text(reset, R.id.tv_title));
		type(reset, R.id.et_phone, "13800138000");
		click(reset, R.id.tv_code);
		runUntil(() -> string(R.string.getcodeok).equals(toast()));
		newPassword(reset, "13800138000", "new456", server.store.lastCode("13800138000", "2"));
		runUntil(reset::isFinishing);
		assertEquals(Base64Encrypt.getBase64("new456"), user.getString("password"));

		// The new password works for logging in and reaches the same user.
		logIn("13800138000", "new456");
		assertEquals(user.getString("id"), App.getApplication().getId());
	}

	@Test
	public void changeThePasswordFromTheAccountMenu() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		AccountActivity account = start(AccountActivity.class);
		click(account, R.id.tv_password);
		RegisterORPasswordActivity change = next(account);
		assertEquals(string(R.string.password_change), text(change, R.id.tv_title));
		type(change, R.id.et_phone, "13800138000");
		click(change, R.id.tv_code);
		runUntil(() -> string(R.string.getcodeok).equals(toast()));
		newPassword(change, "13800138000", "xyz789", server.store.lastCode("13800138000", "2"));
		runUntil(change::isFinishing);
		assertEquals(Base64Encrypt.getBase64("xyz789"), user.getString("password"));
	}

	@Test
	public void anUnknownNumberOrAWrongCodeChangesNothing() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget);
		RegisterORPasswordActivity reset = next(login);
		type(reset, R.id.et_phone, "13900139000");
		click(reset, R.id.tv_code);
		runUntil(() -> string(R.string.modifybind_notregister).equals(toast()));
		// An unregistered number gets no code at all.
		assertNull(server.store.lastCode("13900139000", "2"));

		type(reset, R.id.et_phone, "13800138000");
		click(reset, R.id.tv_code);
		runUntil(() -> string(R.string.getcodeok).equals(toast()));
		String code = server.store.lastCode("13800138000", "2");
		// Picks a code that must differ from the issued one: if that was 000000 the test sends
		// 000001, otherwise 000000.
		newPassword(reset, "13800138000", "new456", code.equals("000000") ? "000001" : "000000");
		runUntil(() -> string(R.string.register_errorcode).equals(toast()));
		// The issued code paired with an unregistered number is refused with the modify-failed
		// message.
		newPassword(reset, "13900139000", "new456", code);
		runUntil(() -> string(R.string.modifyfaile).equals(toast()));
		assertFalse(reset.isFinishing());
		// After both refusals the screen is still open and the password is still abc123.
		assertEquals(Base64Encrypt.getBase64("abc123"), user.getString("password"));
	}
}
