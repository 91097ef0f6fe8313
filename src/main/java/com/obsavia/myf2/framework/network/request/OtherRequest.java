/*
 * Sends the url, tag and headers with whatever method it was given. The body is the caller's
 * RequestBody or, if there is none, one made from content.
 */
package com.obsavia.myf2.framework.network.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with any other method (HeadBuilder sends HEAD): the given body, or the content text
 * sent as plain text.
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private RequestBody requestBody;
    private String method;
    private String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // A body built from content is stored in requestBody, so a later build reuses it. A given
        // body always wins over content.
        if (requestBody == null && content != null) {
            requestBody = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        }
        return requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // OkHttp checks the method against the body: a body with HEAD, or no body with POST,
        // throws IllegalArgumentException.
        return builder.method(method, requestBody).build();
    }
}
