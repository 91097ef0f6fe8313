/*
 * Builds a POST body in one of three forms and adds upload progress for multipart.
 * buildRequestBody chooses the form from jsonStr, files and params. wrapRequestBody, called right
 * after it by generateRequest, wraps only a multipart body, so that each write posts
 * callback.inProgress to the main thread. buildRequest sets POST.
 */
package com.obsavia.myf2.framework.network.request;

import com.obsavia.myf2.framework.network.builder.PostFormBuilder;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST: the JSON text when one is given, else multipart when files are attached, else a form.
 */
public class PostFormRequest extends OkHttpRequest {
    private List<PostFormBuilder.FileInput> files;
    private MediaType mediaType;
    private String jsonStr;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFormBuilder.FileInput> files, MediaType mediaType, String jsonStr, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
        this.mediaType = mediaType;
        this.jsonStr = jsonStr;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // JSON wins even when files or params are set, and both are then left out. mediaType only
        // matters on this path; it defaults to JSON in UTF-8.
        if (jsonStr != null) {
            MediaType type = mediaType != null ? mediaType : MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(type, jsonStr);
        }
        // With no files the body is form-urlencoded; with no params as well, it is an empty form.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each param becomes a part with no content type of its own.
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                        RequestBody.create(null, entry.getValue()));
            }
        }
        for (PostFormBuilder.FileInput fileInput : files) {
            // A file's content type comes from its filename's extension. The file is read when the
            // body is written.
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileInput.filename)), fileInput.file);
            builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
        }
        return builder.build();
    }

    /**
     * Only multipart uploads report progress, through callback.inProgress on the main thread.
     */
    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {
        // A null callback, or a JSON or form body, is passed through unwrapped.
        if (callback == null || !(requestBody instanceof MultipartBody)) {
            return requestBody;
        }
        return new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 512 of 2048 bytes reports 0.25, and an unknown length (-1)
                        // reports 0. id is this request's id.
                        callback.inProgress(contentLength > 0 ? bytesWritten * 1.0f / contentLength : 0f, contentLength, id);
                    }
                });
            }
        });
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    private String guessMimeType(String path) {
        // Uses the JVM's file name map. A name it has no type for, or one that makes it throw,
        // gets application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = null;
        try {
            contentType = fileNameMap.getContentTypeFor(path);
        } catch (RuntimeException e) {
            // An odd name gets the generic type below.
        }
        return contentType != null ? contentType : "application/octet-stream";
    }
}
