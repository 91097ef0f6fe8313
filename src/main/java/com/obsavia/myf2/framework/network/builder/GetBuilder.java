/*
 * Builds GET requests: the params are encoded into the URL's query before the GetRequest is
 * created.
 */
package com.obsavia.myf2.framework.network.builder;

import com.obsavia.myf2.framework.network.request.GetRequest;
import com.obsavia.myf2.framework.network.request.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        // The params are also passed on unchanged alongside the finished URL.
        return new GetRequest(appendParams(url, params), tag, params, headers, id).build();
    }

    /**
     * Adds the params as an encoded query, after '&' when the url already has a query.
     */
    public static String appendParams(String url, Map<String, String> params) {
        // Null or empty params return the URL as is.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // A URL that already ends in "?" or "&" gets no extra separator; for example, "/a?" with
        // k=v gives "/a?k=v", and "/a?x=1" gives "/a?x=1&k=v".
        if (url.endsWith("?") || url.endsWith("&")) {
            separator = 0;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (separator != 0) {
                sb.append(separator);
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null key or value becomes empty, and a space becomes "+". UTF-8 is always
            // supported, so the catch only wraps the checked exception.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // Replaces any map set before, including entries added by addParams.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            // A LinkedHashMap keeps the query in the order the entries were added.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
