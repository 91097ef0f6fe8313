/*
 * Carries the WebView and callback id of one bridge call, and turns a result into a script run in
 * that WebView. Both sendResult overloads build the result object and hand it to send. send posts
 * the script to the WebView's thread, so callers need not be on the UI thread.
 */
package com.obsavia.myf2.h5.bridge;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to one call of the H5 page: runs window.NativeCallback(callbackId, result) in the page,
 * with result {"success": true|false, "data": ..., "message": ...}.
 */
public class H5Callback {

    private final WebView webView;
    private final String callbackId;

    public H5Callback(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    /**
     * Writes JSON null for a missing data or message; the message is stored as its toString text.
     */
    public static void sendResult(H5Callback callback, boolean success, JSONObject data, Object message) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("data", data == null ? JSONObject.NULL : data);
            result.put("message", message == null ? JSONObject.NULL : message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(callback, result);
    }

    /**
     * Puts the text into data and writes no message key at all.
     */
    public static void sendResult(H5Callback callback, boolean success, String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(callback, result);
    }

    /**
     * A null callback (a call without a callback id) answers nothing.
     */
    private static void send(final H5Callback callback, JSONObject result) {
        if (callback == null || callback.webView == null || callback.callbackId == null) {
            return;
        }
        // quote turns the id into an escaped JS string literal, and the result's JSON text is
        // itself a valid JS object literal; the leading check skips pages that define no
        // NativeCallback.
        final String script = "window.NativeCallback && window.NativeCallback("
                + JSONObject.quote(callback.callbackId) + "," + result + ");";
        // evaluateJavascript must run on the WebView's thread, hence post.
        callback.webView.post(new Runnable() {
            @Override
            public void run() {
                callback.webView.evaluateJavascript(script, null);
            }
        });
    }
}
