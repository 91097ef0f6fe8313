/*
 * Collects a file, form params and two extra string fields, then passes them with the inherited
 * url, tag, headers and id to PostFileRequest. Its private mediaType field hides the parent's, and
 * both mediaType(String) and setMediaType write this private field, so build sees that value and
 * the parent's logging step is skipped.
 */
package com.obsavia.myf2.framework.network.builder;

import com.obsavia.myf2.framework.network.request.PostFileRequest;
import com.obsavia.myf2.framework.network.request.RequestCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> implements HasParamsable {
    private File file;

    private MediaType mediaType;

    private String mLoanApplySerialNo;
    private String type;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    public PostFileBuilder loanApplySerialNo(String no) {
        this.mLoanApplySerialNo = no;
        return this;
    }

    public PostFileBuilder type(String type) {
        this.type = type;
        return this;
    }


    public PostFileBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFileRequest(url, mLoanApplySerialNo, type, tag, params, headers, file, mediaType, id).build();
    }

    @Override
    public PostFileBuilder mediaType(String mediaType) {
        this.mediaType = MediaType.parse(mediaType);
        return this;
    }

    @Override
    public PostFileBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFileBuilder addParams(String key, String val) {
        // Builds an insertion-ordered map on first use, so params keep the order they were added;
        // params(map) replaces the whole map.
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }
        this.params.put(key, val);
        return this;
    }
}
