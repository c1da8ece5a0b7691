/*
 * Boots the app the way a launcher does and checks its first screen. The package's launch intent
 * must name MainActivity. After the activity is built and settled, its shop WebView must have
 * loaded a URL under COMMONURLYHUP.HOME. The window's visible text and the text of that page are
 * then gathered, printed and searched for the name of the first goods item in the backend store.
 */
package com.draravia.yhup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.common.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The start: the launcher opens on the shop tab with the home page from the backend, and prints what it shows. */
public class StartTest extends JobTest {

	@Test
	public void launcherOpensOnTheShopHome() throws Exception {
		Intent launch = App.getApplication().getPackageManager().getLaunchIntentForPackage("com.draravia.yhup");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		settle();
		WebView home = (WebView) main.findViewById(R.id.wb_shop);
		String url = shadowOf(home).getLastLoadedUrl();
		assertTrue(url, url.startsWith(COMMONURLYHUP.HOME));
		StringBuilder screen = new StringBuilder();
		describe(main.getWindow().getDecorView(), screen);
		// The page's own text is fetched with pageText for the loaded URL, since what a WebView
		// renders is not part of the view tree that describe walks.
		screen.append("page ").append(url).append(":\n").append(pageText(url).trim());
		System.out.println("=== the screen ===\n" + screen);
		assertTrue(screen.toString(), screen.toString().contains(server.store.goods().getJSONObject(0).getString("name")));
	}

	/**
	 * Appends the text of each non-empty TextView under the view, depth first and in child order;
	 * a view that is not shown cuts off its whole subtree.
	 */
	private static void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
