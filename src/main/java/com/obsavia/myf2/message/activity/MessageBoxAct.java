/*
 * Shows a web page passed in by Intent under the fixed title 消息中心. initData inflates the layout
 * and runs xUtils injection, which fills the @ViewInject fields. initViews reads the url and title
 * extras, then initListeners configures the header and the WebView and loads url when it is
 * non-empty. Links clicked in the page open inside the same WebView.
 */
package com.obsavia.myf2.message.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageBoxAct extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title_content) private TextView titleView;
    @ViewInject(R.id.iv_back) private ImageView backButton;

    @ViewInject(R.id.wv_details_webview)
    private WebView webView;

    @ViewInject(R.id.iv_user) private ImageView userIcon;

    /**
     * Comes from the url extra; it may be null, in which case nothing is loaded.
     */
    private String url;
    private String title;

    @Override
    public void initData() {
        setContentView(R.layout.activity_msgbox);
        // Runs right after setContentView so the injected views exist before initListeners uses
        // them.
        ViewUtils.inject(this);

    }

    @Override
    public void initViews() {

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent; the isEmpty check in initListeners
        // covers that.
        url=intent.getStringExtra("url");
        title=intent.getStringExtra("title");

        // String concatenation turns a null url into the text "null" in the log.
        Log.e("receiveurl",""+url);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initListeners() {
        titleView.setText("消息中心");
        userIcon.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Wide viewport with overview mode fits the page to screen width; SINGLE_COLUMN layout and
        // built-in zoom with hidden controls allow pinch zoom without on-screen buttons.
        WebSettings webSettings = webView.getSettings();
        // //设置WebView支持双击变焦和缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        //SINGLE_COLUMN(Normal)适合全是文字的网页,可以不使用双击缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // TextUtils.isEmpty treats null and "" alike, so a missing extra leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }




    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View view) {

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
