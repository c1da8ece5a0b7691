/*
 * Shows a titled web page in a bridge web view and sends links out of it to native screens. A link
 * whose URL contains "detail" opens GoodDetailActivity, one containing "list" opens
 * BaseWebActivity, and every other link loads in place. While the page loads, a progress bar
 * tracks it. A load error hides the web view behind a no-network panel whose button reloads the
 * same URL. The inflated view is kept across onCreateView calls, but initUI and initWeb run on
 * each call, so the page is reloaded every time.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.ui.shopping.BaseWebActivity;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

public class ClassifyFragment extends Fragment {
	private View view;
	private Title title;
	private BridgeWebView wb;
	private NoBackGround noBg;
	/** 页面地址与标题：新品页另给 */
	protected String url = COMMONURLYHUP.CLASSIFY;
	protected int titleId = R.string.classify_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once per fragment instance; later calls reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_classify, container, false);
		}
		// A reused view may still be attached to its old container, and a view with a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		initUI();

		initWeb();

		return view;
	}

	private void initUI() {

		title = (Title) view.findViewById(R.id.title);
		// Only titleId is shown here; the two zero arguments and false are passed for the other
		// slots of Title.setTitle.
		title.setTitle(0, titleId, 0, false);

		noBg = (NoBackGround) view.findViewById(R.id.nobg);
	}

	private void initWeb(){
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.myProgressBar);
		wb = (BridgeWebView) view.findViewById(R.id.wb);
		wb.loadUrl(url);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// "detail" is tested first, so a URL holding both words, such as
				// ".../list?x=detail", opens GoodDetailActivity.
				if(url != null && url.contains("detail")){
					Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					result = true;
				}else if(url != null && url.contains("list")){
					Intent intent = new Intent(getActivity(), BaseWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					result = true;
				}
				// Returning true stops the web view from loading the URL itself; false lets it
				// navigate in place.
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 页面加载错误,显示无网络状态
				showNoWifi();
			}
		});

		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden with GONE. The else branch re-shows it when it is GONE.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void showNoWifi(){
		wb.setVisibility(View.GONE);
		noBg.setVisibility(View.VISIBLE);
		// The retry button is enabled here and labelled with R.string.loadagain.
		noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
		noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
			@Override
			public void OnClick() {
				// The retry reloads the same url field and swaps the panel back for the web view
				// at once, before the new load finishes.
				wb.loadUrl(url);
				noBg.setVisibility(View.GONE);
				wb.setVisibility(View.VISIBLE);
			}
		});
	}
}
