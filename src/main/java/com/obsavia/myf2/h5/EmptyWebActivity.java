/*
 * Loads the credit-test H5 page in a full-screen WebView and lets that page call into the app.
 * initViews reads the token for the page address and puts the black box into the static
 * Native.dev_fingerprint, which stays set for later bridge calls. initListeners enables JavaScript
 * and registers NativeBridge, and initEvents loads the page. Each bridge call is moved to the UI
 * thread, its params are parsed, it is dispatched by reflection to Native, and the answer goes
 * back through an H5Callback bound to this WebView and the page's callback id.
 */
package com.obsavia.myf2.h5;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.h5.bridge.H5Callback;
import com.obsavia.myf2.homepage.home.bean.Native;
import com.obsavia.myf2.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The credit-test H5 page on a bare screen. The page reaches the app through the JS bridge object
 * "Native": Native.call(method, paramsJson, callbackId) runs the static method of that name on
 * homepage.home.bean.Native (getInfo, showToast, returnApp), which answers through H5Callback.
 * getInfo hands the page the device black box passed in EXTRA_BLACK_BOX.
 */
public class EmptyWebActivity extends BaseActivity {

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_BLACK_BOX = "black_box";

    /**
     * Page of the credit test under the H5 base address of the common configuration.
     */
    private static final String CREDIT_TEST_PAGE = "credit-test.html";

    /**
     * Looked up in initData; initListeners and initEvents use it, so they depend on initData
     * having run first.
     */
    private WebView webView;
    private String token;

    @Override
    public void initData() {
        setContentView(R.layout.activity_empty_web);
        webView = (WebView) findViewById(R.id.wv_empty_web);
    }

    @Override
    public void initViews() {
        setTitleBarHidden(true);
        token = getIntent().getStringExtra(EXTRA_TOKEN);
        Native.dev_fingerprint = getIntent().getStringExtra(EXTRA_BLACK_BOX);
    }

    @Override
    public void initListeners() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads in this same WebView; returning true stops the
                // default handling after the explicit loadUrl.
                view.loadUrl(url);
                return true;
            }
        });
        webView.addJavascriptInterface(new NativeBridge(), "Native");
    }

    @Override
    public void initEvents() {
        // Without a cached common configuration there is no H5 address and the page stays blank.
        if (commonConfig != null && !TextUtils.isEmpty(commonConfig.h5_base_url)) {
            // A null token gives an empty app parameter; for example, base address B and token T
            // load B + credit-test.html?app=T.
            webView.loadUrl(commonConfig.h5_base_url + CREDIT_TEST_PAGE + "?app=" + (token == null ? "" : token));
        }
    }

    @Override
    public void onClickEvent(View v) {

    }

    /**
     * Called by the page on the WebView's JS thread; the work runs on the UI thread.
     */
    private class NativeBridge {

        @JavascriptInterface
        public void call(final String method, final String params, final String callbackId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built before the try so that the catch can still answer the page on the same
                    // callback id.
                    H5Callback callback = new H5Callback(webView, callbackId);
                    try {
                        // Null or empty params give an empty object, so the Native method never
                        // receives null.
                        JSONObject message = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
                        // getMethod finds only a public method with exactly this signature, and
                        // invoke with a null target needs that method to be static.
                        Method target = Native.class.getMethod(method, WebView.class, JSONObject.class, H5Callback.class);
                        target.invoke(null, webView, message, callback);
                    } catch (Exception e) {
                        // Every failure lands here and answers with success false and the text
                        // below as data: an unknown name, unparsable params, or an exception from
                        // the method itself.
                        LogUtils.logMessage("H5 bridge call failed: " + method + " " + e);
                        H5Callback.sendResult(callback, false, "no such method: " + method);
                    }
                }
            });
        }
    }
}
