/*
 * Shows the user's coupon list as a web page, built by adding the user id and access key to
 * COUPONLISTPAGE. The progress bar in the layout is always hidden. A load error hides the page
 * behind a no-network panel whose button rebuilds the URL and reloads it.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.widget.NoBackGround;

public class CouponsFragment extends Fragment {
	private View view;
	private BridgeWebView wb;
	private NoBackGround noBg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once; later calls reuse it after detaching it from any old parent,
		// since a view with a parent cannot be added again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_coupons, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		initUI();

		return view;
	}

	private void initUI() {
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		ProgressBar myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
		myProgressBar.setVisibility(View.GONE);


		wb = (BridgeWebView) view.findViewById(R.id.wb_shop);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 页面加载错误,显示无网络状态
				showNoWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The user id and access key are read from App each time this URL is built.
		wb.loadUrl(COMMONURLYHUP.COUPONLISTPAGE+"&userId="+App.getApplication().getId()+ "&accessKey=" + App.getApplication().getAccesskey());
	}

	private void showNoWifi(){
		wb.setVisibility(View.GONE);
		noBg.setVisibility(View.VISIBLE);
		noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
		noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
			@Override
			public void OnClick() {
				// The retry rebuilds the URL from the current App values, then shows the web view
				// again without waiting for the load.
				wb.loadUrl(COMMONURLYHUP.COUPONLISTPAGE+"&userId="+App.getApplication().getId()+ "&accessKey=" + App.getApplication().getAccesskey());
				noBg.setVisibility(View.GONE);
				wb.setVisibility(View.VISIBLE);
			}
		});
	}
}
