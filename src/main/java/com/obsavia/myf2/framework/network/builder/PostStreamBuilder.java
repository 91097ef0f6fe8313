/*
 * Collects an input stream, form params and two extra string fields, then passes them with the
 * inherited url, tag, headers and id to PostStreamRequest. Its private mediaType field hides the
 * parent's, and both mediaType(String) and setMediaType write this private field, so build sees
 * that value and the parent's logging step is skipped.
 */
package com.obsavia.myf2.framework.network.builder;

import com.obsavia.myf2.framework.network.request.PostStreamRequest;
import com.obsavia.myf2.framework.network.request.RequestCall;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

public class PostStreamBuilder extends OkHttpRequestBuilder<PostStreamBuilder> implements HasParamsable {
    private InputStream inputStream;

    private MediaType mediaType;

    private String mLoanApplySerialNo;
    private String type;

    public PostStreamBuilder inputStream(InputStream inputStream) {
        // The stream is only held here; reading it is left to the request that build creates.
        this.inputStream = inputStream;
        return this;
    }

    public PostStreamBuilder loanApplySerialNo(String no) {
        this.mLoanApplySerialNo = no;
        return this;
    }

    public PostStreamBuilder type(String type) {
        this.type = type;
        return this;
    }


    public PostStreamBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostStreamRequest(url, mLoanApplySerialNo, type, tag, params, headers, inputStream, mediaType, id).build();
    }

    @Override
    public PostStreamBuilder mediaType(String mediaType) {
        this.mediaType = MediaType.parse(mediaType);
        return this;
    }

    @Override
    public PostStreamBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostStreamBuilder addParams(String key, String val) {
        // Builds an insertion-ordered map on first use; params(map) replaces the whole map.
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }
        this.params.put(key, val);
        return this;
    }
}
