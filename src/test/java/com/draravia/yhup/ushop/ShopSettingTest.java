/*
 * Drives the U-shop settings and the personal info screens for a merchant made by merchant(). Each
 * row of the personal screen opens an edit screen. edit records the intent it started in request,
 * and back waits for that screen to finish and delivers its result to the personal screen under
 * that same intent. Each edit therefore needs edit first and back second. The tests check what the
 * personal screen shows after each result, the toasts for refused input, and the owner's user
 * record on the backend.
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.PersonalSettingActivity;
import com.draravia.yhup.ui.ushop.PromoteActivity;
import com.draravia.yhup.ui.ushop.SettingActivity;
import com.draravia.yhup.ui.ushop.SexActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.json.JSONObject;
import org.junit.Test;

/** U17 the shop settings, U18 personal info: real name, sex, ID card. */
public class ShopSettingTest extends MerchantTest {

	@Test
	public void settingsOpenPersonalInfoAndPromotion() throws Exception {
		merchant();
		UShopActivity home = start(UShopActivity.class);
		click(home, R.id.iv_setting);
		Activity setting = next(home);
		assertEquals(SettingActivity.class, setting.getClass());
		click(setting, R.id.tv_setting_account);
		// Only the intent's target class is checked; the started screen is not created.
		assertEquals(PersonalSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		click(setting, R.id.tv_setting_promote);
		assertEquals(PromoteActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editPersonalInfo() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject owner = server.store.userById(shop.userId);
		// The owner's record is changed on the backend before the screen loads, so the screen
		// shows these values.
		owner.put("userName", "王小优").put("userTelephone", "010-12345678");
		Activity personal = start(PersonalSettingActivity.class);
		runUntil(() -> text(personal, R.id.tv_name).length() > 0);
		// The record has no sex set yet, which the screen shows as 未知.
		assertEquals("未知", text(personal, R.id.tv_sex));
		assertEquals("010-12345678", text(personal, R.id.tv_phone));

		Activity name = edit(personal, R.id.rl_name);
		assertEquals("王小优", text(name, R.id.et_name));
		type(name, R.id.et_name, "王大优");
		click(name, R.id.btn_sure);
		back(personal, name);
		assertEquals("王大优", text(personal, R.id.tv_name));

		Activity sex = edit(personal, R.id.rl_sex);
		click(sex, R.id.tv_woman);
		click(sex, R.id.btn_sure);
		back(personal, sex);
		assertEquals("女", text(personal, R.id.tv_sex));

		Activity card = edit(personal, R.id.rl_cardnum);
		type(card, R.id.et_card, "11010519491231002X");
		click(card, R.id.btn_sure);
		back(personal, card);
		assertEquals("11010519491231002X", text(personal, R.id.tv_cardnum));
		assertEquals("王大优", owner.getString("userName"));
		// 女 is stored on the backend as "2".
		assertEquals("2", owner.getString("sex"));
		assertEquals("11010519491231002X", owner.getString("idCard"));
	}

	/** The ID card's checks and an empty name send nothing; a change or a profile the backend refuses is told. */
	@Test
	public void personalInfoChecks() throws Exception {
		ShopRoutes.Shop shop = merchant();
		JSONObject owner = server.store.userById(shop.userId);
		Activity personal = start(PersonalSettingActivity.class);
		runUntil(() -> text(personal, R.id.tv_sex).length() > 0);
		Activity card = edit(personal, R.id.rl_cardnum);
		// Sixteen digits, which matches neither allowed length.
		type(card, R.id.et_card, "1101051949123100");
		click(card, R.id.btn_sure);
		assertEquals("身份证号码长度应该为15位或18位", toast());
		// These are the first seventeen digits of the number accepted in editPersonalInfo, but the
		// last character is 1 instead of X, so the number is rejected as invalid.
		type(card, R.id.et_card, "110105194912310021");
		click(card, R.id.btn_sure);
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		// Digits eleven and twelve give month 13, so the month check refuses it.
		type(card, R.id.et_card, "110105194913310020");
		click(card, R.id.btn_sure);
		assertEquals("身份证月份无效", toast());
		settle();
		assertFalse(card.isFinishing());
		// None of the refused numbers reached the backend, whose idCard stays empty.
		assertEquals("", owner.getString("idCard"));

		Activity name = edit(personal, R.id.rl_name);
		// Saving an empty name leaves the screen open, and the backend userName stays empty.
		click(name, R.id.btn_sure);
		settle();
		assertFalse(name.isFinishing());
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		type(name, R.id.et_name, "王大优");
		click(name, R.id.btn_sure);
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertFalse(name.isFinishing());
		assertEquals("", owner.getString("userName"));
		start(PersonalSettingActivity.class);
		// With the key expired, the personal screen's own load fails too.
		runUntil(() -> string(R.string.uuserdata_failed).equals(toast()));
	}

	/** The sex screen opened without the current sex marks neither option and still saves the one picked. */
	@Test
	public void sexWithoutCurrent() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// Started with no extras, so no current sex is handed in.
		Activity sex = start(SexActivity.class);
		click(sex, R.id.tv_woman);
		click(sex, R.id.btn_sure);
		runUntil(() -> sex.isFinishing());
		assertEquals("2", server.store.userById(shop.userId).getString("sex"));
	}

	/**
	 * Shared by edit and back: the intent of the last opened edit screen, which the result must be
	 * delivered under.
	 */
	private Intent request;

	private Activity edit(Activity personal, int row) throws Exception {
		click(personal, row);
		// Peeked before next(personal) takes the screen, so the intent stays available for the
		// result.
		request = shadowOf(personal).peekNextStartedActivity();
		return next(personal);
	}

	/** Waits until the edit screen closes with its result, and hands that result back. */
	private void back(Activity personal, Activity edit) {
		runUntil(() -> edit.isFinishing());
		// Delivers the edit screen's result code and intent to the personal screen, as the system
		// would on the edit screen's return.
		shadowOf(personal).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}
}
