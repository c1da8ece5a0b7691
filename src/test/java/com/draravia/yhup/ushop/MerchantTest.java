package com.draravia.yhup.ushop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.Base64Encrypt;

import org.json.JSONObject;

/** Base of the U-shop jobs: a merchant logged in to the U-shop as the app does it, and buyers whose orders bring it income. */
public abstract class MerchantTest extends JobTest {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "secret1";

	/**
	 * A mall user who spent enough and opened a U-shop (as the join route does), then logged in from the U-shop tab:
	 * the login screen with from "ushop" logs in to the mall and then to the U-shop (WSUSERS with the mall key).
	 */
	protected ShopRoutes.Shop merchant() throws Exception {
		JSONObject user = user(PHONE, PASSWORD);
		server.shop.addSale(user.getString("id"), "2", 1);
		ShopRoutes.Shop shop = openShop(user, "小优的店");
		LoginActivity login = start(LoginActivity.class, new Intent(App.getApplication(), LoginActivity.class).putExtra("from", "ushop"));
		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		runUntil(() -> App.getApplication().getuShopaccesskey() != null);
		shadowOf(login).clearNextStartedActivities();
		return shop;
	}

	/** The shop's Alipay account as a binding leaves it. */
	protected void bound(ShopRoutes.Shop shop, String account, String name, String payPassword) {
		shop.alipayAccount = account;
		shop.alipayName = name;
		shop.alipayCompay = "";
		shop.payPassword = Base64Encrypt.getBase64(payPassword);
	}

	/** A buyer who is a member of the shop and has paid for number pieces of the goods. */
	protected JSONObject buyer(ShopRoutes.Shop shop, String phone, String goodsId, int number) throws Exception {
		JSONObject user = user(phone, "buyer12");
		server.shop.addMember(shop.id, user.getString("id"));
		server.shop.addSale(user.getString("id"), goodsId, number);
		return user;
	}
}
