/*
 * Uploads one file as the raw POST body. Before the base constructor runs, withUploadFields merges
 * params with loanApplySerialNo and type, and GetBuilder.appendParams puts the result on the url.
 * buildRequestBody then wraps the file itself.
 */
package com.obsavia.myf2.framework.network.request;

import com.obsavia.myf2.framework.network.builder.GetBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs a file as the whole body. The body holds nothing else, so the serial number, the type
 * and the params go into the url's query.
 */
public class PostFileRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public PostFileRequest(String url, String loanApplySerialNo, String type, Object tag, Map<String, String> params,
                           Map<String, String> headers, File file, MediaType mediaType, int id) {
        // params is still passed to the base class, but nothing here reads it.
        super(GetBuilder.appendParams(url, withUploadFields(params, loanApplySerialNo, type)), tag, params, headers, id);
        this.file = file;
        this.mediaType = mediaType == null ? MEDIA_TYPE_STREAM : mediaType;
        // Checked after the base constructor, so the url and headers are already built when this
        // throws.
        if (this.file == null) {
            throw new IllegalArgumentException("the file can not be null !");
        }
    }

    /**
     * Copies params into a new LinkedHashMap, keeping their order, then adds the two fields, which
     * replace params of the same name in place. For example, {a=1, type=x} with serial "S1" and
     * type "img" gives {a=1, type=img, loanApplySerialNo=S1}. A null field is left out.
     */
    static Map<String, String> withUploadFields(Map<String, String> params, String loanApplySerialNo, String type) {
        Map<String, String> all = new LinkedHashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (loanApplySerialNo != null) {
            all.put("loanApplySerialNo", loanApplySerialNo);
        }
        if (type != null) {
            all.put("type", type);
        }
        return all;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // The file is read when the request is written, not here.
        return RequestBody.create(mediaType, file);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
