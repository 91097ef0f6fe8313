/*
 * Base of every request type. The constructor fills the shared Request.Builder with the url, the
 * tag and the headers straight away. Later, generateRequest asks the subclass for a body, lets it
 * wrap the body for a callback, and has it set the method and build the request. RequestCall calls
 * generateRequest only when its call is built, so the body is made at send time.
 */
package com.obsavia.myf2.framework.network.request;

import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request as the builders describe it; subclasses supply the body and the method.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    /**
     * Created before the constructor body runs, so initBuilder can use it; subclasses add the
     * method to this same builder.
     */
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;

        // Checked before initBuilder, so a null url fails with this message.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        // Runs inside the base constructor, before a subclass's own fields are set, so an override
        // of appendHeaders cannot rely on those fields.
        initBuilder();
    }

    private void initBuilder() {
        builder.url(url).tag(tag);
        appendHeaders();
    }

    protected abstract RequestBody buildRequestBody();

    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {
        return requestBody;
    }

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest(Callback callback) {
        RequestBody requestBody = buildRequestBody();
        RequestBody wrappedRequestBody = wrapRequestBody(requestBody, callback);
        return buildRequest(wrappedRequestBody);
    }

    /**
     * Common headers first, then the login token as a bearer credential when one is stored, then
     * this request's own headers.
     */
    protected void appendHeaders() {
        // set replaces any earlier value of the same name. So a request's own header beats the
        // token, and the token beats a common Authorization header. For example, a common
        // Authorization of "x" with a stored token "abc" sends "Bearer abc".
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : OkHttpUtils.getCommonHeaders().entrySet()) {
            headerBuilder.set(entry.getKey(), entry.getValue());
        }
        String token = AppPreferences.getInstance().getToken();
        if (token != null && !token.isEmpty()) {
            headerBuilder.set("Authorization", "Bearer " + token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // A header given a null value (e.g. a cookie not received yet) is left out.
                if (entry.getValue() != null) {
                    headerBuilder.set(entry.getKey(), entry.getValue());
                }
            }
        }
        builder.headers(headerBuilder.build());
    }

    public int getId() {
        return id;
    }
}
