/*
 * Displays the page named by the url extra in a WebView, with the title extra in the title bar. A
 * missing or empty title becomes an empty string. Setting a plain WebViewClient makes link clicks
 * load inside this WebView instead of being handed to another app.
 */
package com.pellelix.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellelix.mall.R;
import com.pellelix.mall.base.BaseActivity;

/**
 * Shows the page at the "url" extra, titled with the "title" extra (agreements, banner links).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        setTitleWithBack(TextUtils.isEmpty(title) ? "" : title);
        WebView webView = (WebView) findViewById(R.id.wv_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
