/*
 * Static handlers called from a web page through the H5 bridge; each takes the WebView, the
 * message object and a callback. showToast shows the message JSON as a short toast, then reads the
 * application label and returns it as {"result": label}. returnApp casts the WebView's context to
 * BaseActivity and triggers back navigation without replying. getInfo logs and returns the shared
 * static dev_fingerprint, which is null until assigned.
 */
package com.obsavia.myf2.homepage.home.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.h5.bridge.H5Callback;
import com.obsavia.myf2.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Native {

    public static String dev_fingerprint;

    // Shows the message and answers with the application's label
    public static void showToast(WebView webView, JSONObject message, H5Callback callback) {
        Toast.makeText(webView.getContext(), message.toString(), Toast.LENGTH_SHORT).show();
        // Starts empty, so a failed label lookup still sends a result, with an empty label.
        String name="";
        try {
            PackageManager pm = webView.getContext().getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(webView.getContext().getApplicationContext().getPackageName(), 0);
            name = pm.getApplicationLabel(appinfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("result", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        H5Callback.sendResult(callback, true, result, null);
    }

    public static void returnApp(WebView webView, JSONObject message, H5Callback callback) {
        // The WebView must have a BaseActivity as its context; any other context throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) webView.getContext();
        activity.onBackPressed();
    }

    public static void getInfo(WebView webView, JSONObject message, H5Callback callback) {
        // Concatenating with "" lets a null fingerprint be logged as the text "null".
        LogUtils.logMessage(dev_fingerprint+"");
        // Sends the bare string rather than a JSONObject, unlike showToast.
        H5Callback.sendResult(callback,true,dev_fingerprint);
    }
}
