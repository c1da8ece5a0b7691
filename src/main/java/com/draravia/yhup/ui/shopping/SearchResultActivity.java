/*
 * Opens the web list page for a search keyword by rewriting the intent's url extra from
 * searchContent before the base web screen is created.
 */
package com.draravia.yhup.ui.shopping;

import android.os.Bundle;

import com.draravia.yhup.common.COMMONURLYHUP;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索结果：按关键字搜索的H5商品列表页
 */
public class SearchResultActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The url extra is replaced before super.onCreate runs; UTF-8 encoding turns a space into
		// + and each Chinese character into three %XX bytes.
		try {
			getIntent().putExtra("url", COMMONURLYHUP.LIST + "keyword="
					+ URLEncoder.encode(getIntent().getStringExtra("searchContent"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}
}
