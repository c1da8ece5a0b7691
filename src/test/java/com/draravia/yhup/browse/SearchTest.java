/*
 * Checks that a search by typed keyword, by hot word or by the keyboard's search key opens the
 * result screen for that keyword, and that an empty keyword starts nothing. The results helper
 * follows each search into its result screen, checks the list URL that screen loads, and checks
 * that a detail link there opens the goods detail screen.
 */
package com.draravia.yhup.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.SearchActivity;
import com.draravia.yhup.ui.shopping.SearchResultActivity;

import org.junit.Test;

import java.net.URLEncoder;

/** G3 search by keyword or hot word and see the results. */
public class SearchTest extends JobTest {

	/** Opens the result screen the search screen started: the keyword's list page, whose goods open their detail. */
	private void results(SearchActivity search, String keyword) throws Exception {
		// Takes the started intent off the queue, so each search in a test checks only its own
		// result screen.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(keyword, next.getStringExtra("searchContent"));
		SearchResultActivity result = start(SearchResultActivity.class, next);
		WebView web = (WebView) result.findViewById(R.id.wb);
		String url = shadowOf(web).getLastLoadedUrl();
		// The keyword is URL-encoded as UTF-8, and source=android is appended. For example, 包
		// becomes keyword=%E5%8C%85.
		assertEquals(COMMONURLYHUP.LIST + "keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&source=android", url);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(url, "detail")));
		assertEquals(GoodDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchByKeywordAndHotWord() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.et_search, "包");
		click(search, R.id.tv_search);
		results(search, "包");

		ViewGroup hot = (ViewGroup) search.findViewById(R.id.ll_hot);
		// Six hot words are children of the row, and the fifth of them, at index 4, is 运动.
		assertEquals(6, hot.getChildCount());
		TextView sport = (TextView) hot.getChildAt(4);
		assertEquals("运动", sport.getText().toString());
		sport.performClick();
		results(search, "运动");

		// the keyboard's search key searches too
		type(search, R.id.et_search, "杯");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		results(search, "杯");
	}

	@Test
	public void emptyKeywordDoesNothing() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		click(search, R.id.tv_search);
		// An empty keyword starts no result screen, and the back button finishes the search
		// screen.
		assertNull(shadowOf(search).getNextStartedActivity());
		click(search, R.id.iv_back);
		assertTrue(search.isFinishing());
	}
}
