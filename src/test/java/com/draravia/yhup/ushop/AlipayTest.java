/*
 * Drives the merchant's Alipay binding screens and checks the shop record that the backend
 * updates. A binding starts on the income screen, which asks for the account password in a dialog.
 * Step one takes the Alipay account and name, and step two takes an SMS code. Step three takes the
 * withdrawal password twice; it is stored Base64 encoded, and the tests compare it through the
 * same Base64Encrypt helper. stepOne, stepTwo and stepThree each fill one screen and return the
 * next, so they chain in that order. stepTwo reads the code from the store's latest code for PHONE
 * with purpose "3".
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.BindStepOneActivity;
import com.draravia.yhup.ui.ushop.InComeActivity;
import com.draravia.yhup.utils.Base64Encrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** U13 binding Alipay the first time, U14 changing the bound account, U15 changing the withdrawal password. */
public class AlipayTest extends MerchantTest {

	@Test
	public void bindAlipayTheFirstTime() throws Exception {
		ShopRoutes.Shop shop = merchant();
		InComeActivity income = start(InComeActivity.class);
		runUntil(() -> text(income, R.id.tv_income_all).length() > 0);
		click(income, R.id.tv_income_alipay);
		enterPassword(ShadowDialog.getLatestDialog(), PASSWORD);
		Activity one = next(income);
		Activity two = stepOne(one, "xiaoyou@example.com", "王小优");
		// The phone is masked, keeping its first three and last four digits.
		assertEquals("138****8000", text(two, R.id.tv_phone));
		Activity three = stepTwo(two);
		stepThree(three, "135790");
		assertEquals("绑定成功", toast());
		// Once the binding succeeds, steps one and two have finished as well.
		assertTrue(one.isFinishing() && two.isFinishing());
		assertEquals("xiaoyou@example.com", shop.alipayAccount);
		assertEquals("王小优", shop.alipayName);
		assertEquals(Base64Encrypt.getBase64("135790"), shop.payPassword);
	}

	@Test
	public void changeTheBoundAccount() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// Gives the shop an existing binding, so the income screen shows the bound account instead
		// of the bind entry.
		bound(shop, "13711112222", "王小优", "135790");
		InComeActivity income = start(InComeActivity.class);
		runUntil(() -> text(income, R.id.tv_income_phone).length() > 0);
		click(income, R.id.rl_income_hasbind);
		enterPassword(ShadowDialog.getLatestDialog(), PASSWORD);
		Activity account = next(income);
		// The change screen fills its fields from the backend, so the test waits for the name to
		// appear.
		runUntil(() -> text(account, R.id.et_name1).length() > 0);
		assertEquals("王小优", text(account, R.id.et_name1));
		assertEquals("137****2222", text(account, R.id.et_account1));
		click(account, R.id.btn_change);
		// btn_change closes the account screen and opens step one of a new binding.
		assertTrue(account.isFinishing());
		Activity one = next(account);
		stepThree(stepTwo(stepOne(one, "zhangsan@example.com", "张三")), "112233");
		assertEquals("绑定成功", toast());
		assertEquals("zhangsan@example.com", shop.alipayAccount);
		assertEquals("张三", shop.alipayName);
		assertEquals(Base64Encrypt.getBase64("112233"), shop.payPassword);
	}

	@Test
	public void changeTheWithdrawalPassword() throws Exception {
		ShopRoutes.Shop shop = merchant();
		bound(shop, "13711112222", "王小优", "135790");
		InComeActivity income = start(InComeActivity.class);
		runUntil(() -> text(income, R.id.tv_income_phone).length() > 0);
		// Changing the withdrawal password skips the account password and step one; it starts at
		// step two.
		click(income, R.id.tv_income_withdrawalspassword);
		Activity two = next(income);
		assertEquals(string(R.string.bindalipay_changepassword), text(two, R.id.tv_title));
		Activity three = stepTwo(two);
		assertEquals(string(R.string.bindalipay_changepassword), text(three, R.id.tv_title));
		stepThree(three, "864200");
		assertEquals("修改成功", toast());
		// The bound account is kept; only the password changes.
		assertEquals("13711112222", shop.alipayAccount);
		assertEquals(Base64Encrypt.getBase64("864200"), shop.payPassword);
	}

	/** The account password asked before binding: too short, wrong, not a merchant; unbound, withdrawing goes straight to binding. */
	@Test
	public void accountPasswordChecks() throws Exception {
		merchant();
		InComeActivity income = start(InComeActivity.class);
		runUntil(() -> text(income, R.id.tv_income_all).length() > 0);
		click(income, R.id.tv_income_alipay);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请输入账户密码", text(dialog.getWindow().getDecorView(), R.id.txt_title));
		// Five characters are refused in the app: the toast is checked at once, with no reply to
		// wait for.
		enterPassword(dialog, "12345");
		assertEquals("请输入账户密码", toast());
		// A password of the right length that is wrong gets an error from the backend.
		enterPassword(dialog, "secret2");
		runUntil(() -> "密码错误".equals(toast()));
		// With no shops left the account is no longer a merchant, so the right password still
		// fails with code 1004.
		server.shop.shops.clear();
		enterPassword(dialog, PASSWORD);
		runUntil(() -> "验证失败，请重试。1004".equals(toast()));
		assertNull(shadowOf(income).getNextStartedActivity());
		// While the shop is unbound, withdrawing leads straight to binding step one, with no
		// password dialog.
		click(income, R.id.tv_income_withdrawals);
		assertEquals(BindStepOneActivity.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each step's checks; a code no longer the latest, and a refused key, at the last step. */
	@Test
	public void bindingStepChecks() throws Exception {
		ShopRoutes.Shop shop = merchant();
		Activity one = start(BindStepOneActivity.class);
		click(one, R.id.btn_next);
		assertEquals("请输入支付宝账号", toast());
		type(one, R.id.et_account, "xiaoyou@example.com");
		click(one, R.id.btn_next);
		assertEquals("请输入姓名", toast());
		type(one, R.id.et_name, "王小优");
		click(one, R.id.btn_next);
		Activity two = next(one);
		click(two, R.id.btn_next);
		assertEquals(string(R.string.register_code), toast());
		click(two, R.id.tv_code);
		runUntil(() -> string(R.string.getcodeok).equals(toast()));
		// Types a code certain to differ from the last one sent: "111111" if the latest code is
		// "000000", otherwise "000000".
		type(two, R.id.et_code, "000000".equals(server.store.lastCode(PHONE, "3")) ? "111111" : "000000");
		click(two, R.id.btn_next);
		runUntil(() -> string(R.string.register_errorcode).equals(toast()));
		// stepTwo asks for a new code and types it in, so the step passes this time.
		Activity three = stepTwo(two);
		click(three, R.id.btn_sure);
		assertEquals("请输入密码", toast());
		type(three, R.id.et_password, "135790");
		click(three, R.id.btn_sure);
		assertEquals("请再次输入密码", toast());
		type(three, R.id.et_passworda, "135791");
		click(three, R.id.btn_sure);
		assertEquals("两次输入密码不一致", toast());
		type(three, R.id.et_passworda, "135790");
		// Sending another code means the code accepted at step two is no longer the latest, and
		// the last step rejects it.
		server.store.sendCode(PHONE, "3");
		click(three, R.id.btn_sure);
		runUntil(() -> "验证码失效或错误".equals(toast()));
		// Expiring the access key makes the final request fail. The shop's account then stays
		// unset.
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		click(three, R.id.btn_sure);
		runUntil(() -> "绑定失败".equals(toast()));
		assertNull(shop.alipayAccount);
	}

	/** Types the account password into the dialog the income screen shows and confirms it. */
	private void enterPassword(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.et_content)).setText(password);
		// In this dialog btn_neg is the button that submits the password.
		dialog.findViewById(R.id.btn_neg).performClick();
	}

	private Activity stepOne(Activity one, String account, String name) throws Exception {
		type(one, R.id.et_account, account);
		type(one, R.id.et_name, name);
		click(one, R.id.btn_next);
		return next(one);
	}

	/** Asks for the SMS code, types it in as it arrives, and goes on. */
	private Activity stepTwo(Activity two) throws Exception {
		click(two, R.id.tv_code);
		// Waits until the store has recorded a code for PHONE with purpose "3".
		runUntil(() -> server.store.lastCode(PHONE, "3") != null);
		type(two, R.id.et_code, server.store.lastCode(PHONE, "3"));
		click(two, R.id.btn_next);
		return next(two);
	}

	private void stepThree(Activity three, String payPassword) {
		type(three, R.id.et_password, payPassword);
		type(three, R.id.et_passworda, payPassword);
		click(three, R.id.btn_sure);
		// The screen finishing is the sign of success; failures leave it open with a toast.
		runUntil(() -> three.isFinishing());
	}
}
