/*
 * Shows logistics tracking for an order as a web page inside a BridgeWebView. The order arrives in
 * the intent under "orderItem". loadUrl builds the page address from the first goods entry plus
 * the signed-in user's id and access key. Page progress drives a progress bar. A load error swaps
 * the web view for a network-error panel, whose retry button reloads the page and swaps the views
 * back.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.jsbridge.BridgeWebView;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

/**
 * 物流信息Activity
 */
public class ExpressActivity extends BaseActivity
{

    private Title title;
    private BridgeWebView wb;
    private NoBackGround noBg;
    private OrderItem orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the goods-detail layout, which supplies the title, web view, progress bar and
        // error-panel ids used below.
        setContentView(R.layout.activity_gooddetail);

        initUI();
    }

    private void initUI()
    {
        Intent intent = getIntent();
        // getExtras() must be non-null. orderItem is read again on every loadUrl call, retries
        // included.
        orderItem = ((OrderItem) intent.getExtras().getSerializable("orderItem"));

        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.express_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener()
        {
            @Override
            public void OnClick()
            {
                ExpressActivity.this.finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });

        noBg = (NoBackGround) findViewById(R.id.nobg);

        final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);

        wb = (BridgeWebView) findViewById(R.id.wb);

        wb.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error, not only lost connectivity, hides the web view and
                // shows the retry panel.
                showNoWifi();
            }
        });

        wb.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The bar is set to GONE at 100 and made VISIBLE again from GONE on later loads.
                if (newProgress == 100)
                {
                    bar.setVisibility(View.GONE);
                }
                else
                {
                    if (View.GONE == bar.getVisibility())
                    {
                        bar.setVisibility(View.VISIBLE);
                    }
                    // Only values below 100 reach this branch, so the bar is hidden rather than
                    // drawn full when loading completes.
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        loadUrl();
    }

    private void showNoWifi()
    {
        wb.setVisibility(View.GONE);
        noBg.setVisibility(View.VISIBLE);
        // Fills the panel with the no-network image, the network-error message and the load-again
        // label.
        noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true,
                R.string.loadagain);
        noBg.setBtnOnClickListener(new com.draravia.yhup.widget.NoBackGround.OnBtnClickListener()
        {

            @Override
            public void OnClick()
            {
                // The reload starts before the views swap back. A second failure calls showNoWifi
                // again, which rebinds this listener.
                loadUrl();
                noBg.setVisibility(View.GONE);
                wb.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadUrl()
    {
        // Tracking uses only the first goods entry, so the list must be non-empty; an order with
        // several entries is tracked by that entry's logistics number and company.
        OrderGoods orderGoods = orderItem.getList().get(0);
        // Each value is appended after EXPRESS with a leading &. The user id and access key
        // identify the caller, and the remaining values describe the shipment and its recipient.
        wb.loadUrl(COMMONURLYHUP.EXPRESS + "&userId="
                + App.getApplication().getId() + "&accessKey="
                + App.getApplication().getAccesskey() + "&logisticsNo="
                + orderGoods.getLogisticsNO() + "&companyCode="
                + orderGoods.getLogisticsCompany() + "&putMobile="
                + orderGoods.getTelephone() + "&putName="
                + orderGoods.getLinkMan() + "&address="
                + orderGoods.getAddress());
    }

}
