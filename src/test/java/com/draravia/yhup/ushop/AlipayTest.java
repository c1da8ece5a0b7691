package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.BindStepOneActivity;
import com.draravia.yhup.ui.ushop.BindStepThreeActivity;
import com.draravia.yhup.ui.ushop.BindStepTwoActivity;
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
		Activity one = next(income, enterPassword(PASSWORD));
		type(one, R.id.et_account, "xiaoyou@example.com");
		type(one, R.id.et_name, "王小优");
		click(one, R.id.btn_next);
		Activity two = start(BindStepTwoActivity.class, shadowOf(one).getNextStartedActivity());
		assertEquals("138****8000", text(two, R.id.tv_phone));
		click(two, R.id.tv_code);
		runUntil(() -> server.store.lastCode(PHONE, "3") != null);
		type(two, R.id.et_code, server.store.lastCode(PHONE, "3"));
		click(two, R.id.btn_next);
		runUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
		Activity three = start(BindStepThreeActivity.class, shadowOf(two).getNextStartedActivity());
		type(three, R.id.et_password, "135790");
		type(three, R.id.et_passworda, "135790");
		click(three, R.id.btn_sure);
		runUntil(() -> three.isFinishing());
		assertEquals("绑定成功", toast());
		assertTrue(one.isFinishing() && two.isFinishing());
		assertEquals("xiaoyou@example.com", shop.alipayAccount);
		assertEquals("王小优", shop.alipayName);
		assertEquals(Base64Encrypt.getBase64("135790"), shop.payPassword);
	}

	/** Types the account password into the dialog the income screen shows and confirms it; returns the dialog. */
	private Dialog enterPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(password);
		dialog.findViewById(R.id.btn_neg).performClick();
		return dialog;
	}

	/** Waits for the screen the dialog's check opens, and opens it. */
	private Activity next(InComeActivity income, Dialog dialog) {
		runUntil(() -> shadowOf(income).peekNextStartedActivity() != null);
		Intent intent = shadowOf(income).getNextStartedActivity();
		return start(BindStepOneActivity.class, intent);
	}
}
