package com.draravia.yhup.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

import java.net.URLEncoder;

/**
 * 搜索结果：按关键字搜索的H5商品列表页
 */
public class SearchResultActivity extends BaseActivity {
	/** 商品列表页，后接编码后的关键字 */
	private static final String SEARCH = COMMONURLYHUP.LIST + "keyword=";

	private Title title;
	private BridgeWebView wb;
	private NoBackGround noBg;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		initUI();
	}

	private void initUI() {
		String searchContent = getIntent().getStringExtra("searchContent");
		try {
			url = SEARCH + URLEncoder.encode(searchContent, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, searchContent, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		noBg = (NoBackGround) findViewById(R.id.nobg);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
		wb = (BridgeWebView) findViewById(R.id.wb);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商品详情、商品列表另开界面，其余在本页打开
				boolean result = false;
				if (url != null && url.contains("detail")) {
					Intent intent = new Intent(activity, GoodDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					result = true;
				} else if (url != null && url.contains("list")) {
					Intent intent = new Intent(activity, BaseWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					result = true;
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showNoWifi();
			}
		});
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wb.loadUrl(url);
	}

	/**
	 * 加载出错：显示无网络，点击重新加载
	 */
	private void showNoWifi() {
		wb.setVisibility(View.GONE);
		noBg.setVisibility(View.VISIBLE);
		noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
		noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
			@Override
			public void OnClick() {
				wb.loadUrl(url);
				noBg.setVisibility(View.GONE);
				wb.setVisibility(View.VISIBLE);
			}
		});
	}
}
