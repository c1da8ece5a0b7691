package com.draravia.yhup.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.SearchActivity;
import com.draravia.yhup.ui.shopping.SearchResultActivity;

import org.junit.Test;

/** G3 search by keyword or hot word and see the results. */
public class SearchTest extends JobTest {

	/** Opens the result screen the search screen started; the page it shows. */
	private String results(SearchActivity search, String keyword) throws Exception {
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(keyword, next.getStringExtra("searchContent"));
		SearchResultActivity result = start(SearchResultActivity.class, next);
		WebView web = (WebView) result.findViewById(R.id.wb);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, page(url).contains("搜索：" + keyword));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(url, "detail")));
		assertEquals(GoodDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		return page(url);
	}

	@Test
	public void searchByKeywordAndHotWord() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.et_search, "包");
		click(search, R.id.tv_search);
		String html = results(search, "包");
		assertTrue(html.contains("双肩背包") && html.contains("帆布单肩包"));
		assertFalse(html.contains("纯棉圆领T恤"));

		ViewGroup hot = (ViewGroup) search.findViewById(R.id.ll_hot);
		assertEquals(6, hot.getChildCount());
		TextView sport = (TextView) hot.getChildAt(4);
		assertEquals("运动", sport.getText().toString());
		sport.performClick();
		html = results(search, "运动");
		assertTrue(html.contains("轻便跑步鞋"));
		assertFalse(html.contains("双肩背包"));

		// the keyboard's search key searches too
		type(search, R.id.et_search, "杯");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(results(search, "杯").contains("陶瓷马克杯"));
	}

	@Test
	public void emptyKeywordDoesNothingAndNoMatchSaysSo() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		click(search, R.id.tv_search);
		assertNull(shadowOf(search).getNextStartedActivity());

		type(search, R.id.et_search, "袜子");
		click(search, R.id.tv_search);
		Intent next = shadowOf(search).getNextStartedActivity();
		SearchResultActivity result = start(SearchResultActivity.class, next);
		String html = page(shadowOf((WebView) result.findViewById(R.id.wb)).getLastLoadedUrl());
		assertTrue(html.contains("没有找到相关商品"));

		click(search, R.id.iv_back);
		assertTrue(search.isFinishing());
	}
}
