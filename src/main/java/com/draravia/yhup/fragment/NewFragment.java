package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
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
import com.draravia.yhup.ui.shopping.BaseWebActivity;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

/**
 * 新品：新上架商品的H5列表页
 */
public class NewFragment extends Fragment {
	/** 新品列表页 */
	private static final String NEWGOODS = COMMONURLYHUP.LIST + "type=new";

	private View view;
	private Title title;
	private BridgeWebView wb;
	private NoBackGround noBg;

	public NewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_new, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		title = (Title) view.findViewById(R.id.title);
		title.setTitle(0, R.string.new_title, 0, false);
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		initWeb();
		return view;
	}

	private void initWeb() {
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.myProgressBar);
		wb = (BridgeWebView) view.findViewById(R.id.wb);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商品详情、商品列表另开界面，其余在本页打开
				boolean result = false;
				if (url != null && url.contains("detail")) {
					Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					result = true;
				} else if (url != null && url.contains("list")) {
					Intent intent = new Intent(getActivity(), BaseWebActivity.class);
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
		wb.loadUrl(NEWGOODS);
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
				wb.loadUrl(NEWGOODS);
				noBg.setVisibility(View.GONE);
				wb.setVisibility(View.VISIBLE);
			}
		});
	}
}
