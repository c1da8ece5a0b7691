package com.draravia.yhup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.application.App;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.server.StandInServer;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.Base64Encrypt;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Base of the job tests: a fresh stand-in backend for each test, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Screens are not destroyed between tests: their subscriptions would outlive the test on the process-wide bus.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the app run (replies arrive on background threads) until the condition holds, at most 10 s. */
	protected void runUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("the app did not get there in 10 s");
	}

	/** Lets pending replies arrive for a short while. */
	protected void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Scrolls the list down to its last row as a finger does, which asks for the next page. */
	protected void scrollToEnd(ListView list) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** Lets the app run until the list's page has come or failed: its load-more footer no longer says it is loading. */
	protected void pageAnswered(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.cube_views_load_more_default_footer_text_view);
		runUntil(() -> footer.getVisibility() == View.GONE);
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		return controller.setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(App.getApplication(), screen));
	}

	/** Opens the screen the given screen started (once it has), as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The text of the app's latest toast (ToastHelper shows its own view). */
	protected String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String string(int id) {
		return App.getApplication().getString(id);
	}

	/** The HTML of a page the backend serves. */
	protected String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The text a page shows: its HTML without scripts and tags. */
	protected String pageText(String url) throws Exception {
		return page(url).replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
	}

	/** The first link of a page whose address contains the text, made absolute as the WebView makes it. */
	protected String link(String url, String contains) throws Exception {
		Matcher m = Pattern.compile("href=\"([^\"]*" + contains + "[^\"]*)\"").matcher(page(url));
		if (!m.find()) {
			throw new AssertionError("no link with " + contains + " on " + url);
		}
		return new URL(new URL(url), m.group(1).replace("&amp;", "&")).toString();
	}

	/** A user known to the backend (as if registered earlier). */
	protected JSONObject user(String phone, String password) throws Exception {
		JSONObject user = server.store.newUser(phone, Base64Encrypt.getBase64(password));
		return user;
	}

	/** The user (who has spent enough) opens a U-shop and becomes a merchant, as the join route does. */
	protected ShopRoutes.Shop openShop(JSONObject user, String name) throws Exception {
		ShopRoutes.Shop shop = new ShopRoutes.Shop();
		shop.id = server.store.newId();
		shop.busiId = "B" + server.store.newId();
		shop.userId = user.getString("id");
		shop.busiName = name;
		server.shop.shops.add(shop);
		user.put("userType", "2");
		return shop;
	}

	/** Logs in through the login screen, as a user does. */
	protected void logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		runUntil(() -> App.getApplication().getAccesskey() != null);
	}
}
