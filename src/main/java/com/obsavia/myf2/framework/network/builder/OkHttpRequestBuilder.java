/*
 * Holds the request settings shared by the builder subtypes and returns the builder from each
 * setter, so calls chain and subclasses get their own type back through T. Subclasses supply
 * build, which turns the collected url, tag, params, headers and id into a RequestCall. url()
 * resolves relative paths and shows its network dialog only if a context was set earlier, so
 * alertDialog must come before url for that check to run.
 */
package com.obsavia.myf2.framework.network.builder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.network.request.RequestCall;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    public Map<String, String> params;
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;

    protected int id;

    protected MediaType mediaType;

    protected String jsonStr;
    protected Context context;

    public T id(int id) {
        this.id = id;
        // Unchecked cast, correct while each subclass names itself as T, as PostFileBuilder and
        // PostStreamBuilder do.
        return (T) this;
    }

    public T alertDialog(Context context) {
        this.context = context;
        return (T) this;
    }

    public T mediaType(String mediaType) {
        this.mediaType = MediaType.parse(mediaType);
        LogUtils.logWithLevel("********RequestBuilder**", Log.ERROR, this.mediaType + "");
        return (T) this;
    }

    public T jsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
        return (T) this;
    }

    public T url(String url) {
        // Relative paths are resolved against the baseUrl setting, else the default API base.
        if (url.startsWith("http")) {
            this.url = url;
        } else {
            String baseUrl = AppPreferences.getInstance().getBaseUrl();
            this.url = (TextUtils.isEmpty(baseUrl) ? "https://app.example/api" : baseUrl) + url;
        }

        // Warn the user when a context was given and the network is unavailable.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessage("网络链接失败，请重试");
            dialog.setOkText("确定");
            dialog.setOkTextColor(context.getResources().getColor(R.color.getcode));
            dialog.show();
        }
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    /**
     * Creates an insertion-ordered map on first use; after headers(map), new entries go into the
     * caller's map.
     */
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
