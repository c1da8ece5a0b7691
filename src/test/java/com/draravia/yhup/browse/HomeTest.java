/*
 * Checks where links in the home, category and New tab pages lead. It hands URLs to each WebView's
 * client as a tap would and sees which screen, if any, is started. Every follow also asserts that
 * the client's return value agrees with whether a screen was started, so a link that is taken but
 * opens nothing, or the reverse, fails at once. The tab helper switches fragments in the main
 * screen and returns the WebView of the fragment of the wanted class. A load error switches the
 * home page to a retry panel that reloads the home address.
 */
package com.draravia.yhup.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.fragment.ClassifyFragment;
import com.draravia.yhup.fragment.NewFragment;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.shopping.BaseWebActivity;
import com.draravia.yhup.ui.shopping.GetCouponActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.SearchActivity;

import org.junit.Test;

/** G1 the home page and its links, G2 the categories and the New tab. */
public class HomeTest extends JobTest {

	/** Follows a link of the page shown in the WebView as a tap on it would; the screen it opens, or null if it loads in place. */
	private Intent follow(Activity screen, WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		boolean taken = client.shouldOverrideUrlLoading(web, url);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The URL is the assertion message, so a failure names the link whose return value and
		// started screen disagree.
		assertEquals(url, taken, next != null);
		return next;
	}

	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void homeLinksOpenTheirScreens() throws Exception {
		MainActivity main = start(MainActivity.class);
		settle();
		WebView home = (WebView) main.findViewById(R.id.wb_shop);
		String shown = shadowOf(home).getLastLoadedUrl();
		assertEquals(COMMONURLYHUP.HOME, shown);
		// Drains any screen started while the main screen came up, so each follow sees only the
		// one its own link starts.
		shadowOf(main).getNextStartedActivity();

		String detail = link(shown, "detail");
		Intent next = follow(main, home, detail);
		assertEquals(GoodDetailActivity.class.getName(), opened(next));
		// The detail screen gets the whole link as its url extra, not just a product id.
		assertEquals(detail, next.getStringExtra("url"));

		String list = link(shown, "list.html\\?category=2");
		next = follow(main, home, list);
		assertEquals(BaseWebActivity.class.getName(), opened(next));
		assertEquals(list, next.getStringExtra("url"));

		next = follow(main, home, link(shown, "receiveCoupon"));
		assertEquals(GetCouponActivity.class.getName(), opened(next));
		assertEquals(ServerActivity.class.getName(), opened(follow(main, home, link(shown, "contactCustomer"))));
		// any other page of the site opens in a web page screen; a non-http address loads in place
		next = follow(main, home, COMMONURLYHUP.COMMON_PIC + "goods/1.png");
		assertEquals(BaseWebActivity.class.getName(), opened(next));
		// about:blank is not taken over, so follow returns null and no screen is started.
		assertNull(follow(main, home, "about:blank"));

		click(main, R.id.tv_title);
		assertEquals(SearchActivity.class.getName(), opened(shadowOf(main).getNextStartedActivity()));
		click(main, R.id.tv_search);
		assertEquals(SearchActivity.class.getName(), opened(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void homeLoadErrorShowsRetry() {
		MainActivity main = start(MainActivity.class);
		WebView home = (WebView) main.findViewById(R.id.wb_shop);
		// The error is raised on the client directly. It hides the WebView and shows the retry
		// panel with the network error text.
		shadowOf(home).getWebViewClient().onReceivedError(home, WebViewClient.ERROR_CONNECT, "refused", COMMONURLYHUP.HOME);
		View noBg = main.findViewById(R.id.nobg);
		assertEquals(View.GONE, home.getVisibility());
		assertEquals(View.VISIBLE, noBg.getVisibility());
		assertEquals(string(R.string.networkerror), text(noBg, R.id.tv_tips));
		home.loadUrl("about:blank"); // the error page
		click(main, R.id.btn_loadagain);
		// Retrying reloads COMMONURLYHUP.HOME rather than the last loaded address, about:blank,
		// and puts the WebView back in place of the panel.
		assertEquals(COMMONURLYHUP.HOME, shadowOf(home).getLastLoadedUrl());
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.GONE, noBg.getVisibility());
	}

	private WebView tab(MainActivity main, int id, Class<? extends Fragment> kind) {
		click(main, id);
		settle();
		// Fragments are matched by exact class, so a subclass does not count. When none matches,
		// an AssertionError names the class.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f.getClass() == kind) {
				return (WebView) f.getView().findViewById(R.id.wb);
			}
		}
		throw new AssertionError(kind + " not shown");
	}

	@Test
	public void categoriesAndNewGoods() throws Exception {
		MainActivity main = start(MainActivity.class);
		WebView classify = tab(main, R.id.ll_classify, ClassifyFragment.class);
		String shown = shadowOf(classify).getLastLoadedUrl();
		assertEquals(COMMONURLYHUP.CLASSIFY, shown);
		// Drains any screen started so far, so follow below checks only what its link opens.
		shadowOf(main).getNextStartedActivity();
		String list = link(shown, "list.html\\?category=3");
		Intent next = follow(main, classify, list);
		assertEquals(BaseWebActivity.class.getName(), opened(next));
		assertEquals(list, next.getStringExtra("url"));
		next = follow(main, classify, link(shown, "detail.html\\?id=4"));
		assertEquals(GoodDetailActivity.class.getName(), opened(next));
		// The home address is not taken over from the category page and loads in place there.
		assertNull(follow(main, classify, COMMONURLYHUP.HOME));

		// the New tab: the list of the latest goods
		WebView fresh = tab(main, R.id.ll_new, NewFragment.class);
		shown = shadowOf(fresh).getLastLoadedUrl();
		// The New tab loads the list page with type=new. The exact match shows that no source
		// parameter is appended here.
		assertEquals(COMMONURLYHUP.LIST + "type=new", shown);
		String detail = link(shown, "detail");
		next = follow(main, fresh, detail);
		assertEquals(GoodDetailActivity.class.getName(), opened(next));
		assertEquals(detail, next.getStringExtra("url"));
	}
}
