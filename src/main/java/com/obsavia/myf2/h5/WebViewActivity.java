/*
 * Shows one H5 page in a WebView under a title bar, building the address in initEvents from the
 * extras read in initViews. A relative path gets a base from dataCenter, or the fixed fallback
 * when there is none. Agreement pages also get query parameters through appendParam and an
 * Authorization header. The page is loaded once; links and the back key then stay inside the
 * WebView until it has no history left.
 */
package com.obsavia.myf2.h5;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an H5 page under the "title" extra. The "url" extra is a full address, or a path of the
 * API ("/rest/showProtocol"), which is resolved against the API base as the network layer does.
 * With the intent type "agreement" the page is an agreement the backend renders: the login token
 * goes along as the Authorization header, and the "loanApplySerialNo" and "bankCardNo" extras as
 * query parameters.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Used only when dataCenter returns no base URL.
     */
    private static final String DEFAULT_API_BASE = "https://app.example/api";

    private WebView webView;
    private String url;
    private String title;

    @Override
    public void initData() {
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.wv_webview);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        setupTitleBar(title, false);
    }

    @Override
    public void initListeners() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Links open in this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void initEvents() {
        // A missing url leaves the page blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fullUrl = url;
        // Any url containing "http" anywhere counts as complete; otherwise the path is appended to
        // the base with no separator added, e.g. base B and "/rest/showProtocol" give
        // B/rest/showProtocol.
        if (!url.contains("http")) {
            String baseUrl = dataCenter.getBaseUrl();
            fullUrl = (TextUtils.isEmpty(baseUrl) ? DEFAULT_API_BASE : baseUrl) + url;
        }
        Map<String, String> headers = new HashMap<>();
        if ("agreement".equals(getIntent().getType())) {
            StringBuilder query = new StringBuilder();
            appendParam(query, "loanApplySerialNo", getIntent().getStringExtra("loanApplySerialNo"));
            appendParam(query, "bankCardNo", getIntent().getStringExtra("bankCardNo"));
            if (query.length() > 0) {
                // Joins with & when the address already has a query; e.g. B/rest/showProtocol with
                // loanApplySerialNo A1 and an empty card number becomes
                // B/rest/showProtocol?loanApplySerialNo=A1.
                fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
            }
            if (dataCenter.hasToken()) {
                // Without a token the agreement loads with no header at all.
                headers.put("Authorization", "Bearer " + dataCenter.getToken());
            }
        }
        // The headers apply to this load only; pages reached through links in
        // shouldOverrideUrlLoading are loaded without them.
        webView.loadUrl(fullUrl, headers);
    }

    /**
     * Skips null or empty values and percent-encodes only the value; the name is appended exactly
     * as given.
     */
    private static void appendParam(StringBuilder query, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(name).append('=').append(Uri.encode(value));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the WebView first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickEvent(View v) {

    }
}
