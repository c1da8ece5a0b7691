package com.draravia.yhup.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.server.ShopRoutes;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The account jobs' steps: follow the screen a screen opens. */
abstract class AccountJob extends JobTest {

	/** Screens of earlier tests stay on the process-wide bus; each test starts with a fresh one. */
	@Before
	public void freshBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Makes the user the owner of a U-shop with that id (a 消费商, userType "2"). */
	protected void merchant(JSONObject user, String shopId) throws Exception {
		ShopRoutes.Shop shop = new ShopRoutes.Shop();
		shop.id = shopId;
		shop.busiId = "b" + shopId;
		shop.userId = user.getString("id");
		server.shop.shops.add(shop);
		user.put("userType", "2");
	}

	protected String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The class of the screen the given screen opened next (null when it opened none); takes it off the list. */
	protected String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Starts the screen the given screen opened, as the system would. */
	protected <T extends Activity> T next(Activity from) throws Exception {
		return this.<T>nextController(from).get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
