/*
 * Uploads an InputStream as the raw POST body. The query fields are built the same way as in
 * PostFileRequest, through its withUploadFields. buildRequestBody returns a body that copies the
 * stream to the sink only when OkHttp writes the request.
 */
package com.obsavia.myf2.framework.network.request;

import com.obsavia.myf2.framework.network.builder.GetBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * POSTs a stream as the whole body, read once when the request is sent (the caller closes it).
 * Like PostFileRequest, the serial number, the type and the params go into the url's query.
 */
public class PostStreamRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private InputStream inputStream;
    private MediaType mediaType;

    public PostStreamRequest(String url, String loanApplySerialNo, String type, Object tag, Map<String, String> params,
                             Map<String, String> headers, InputStream inputStream, MediaType mediaType, int id) {
        // params is also passed to the base class, but this class never reads it.
        super(GetBuilder.appendParams(url, PostFileRequest.withUploadFields(params, loanApplySerialNo, type)), tag, params, headers, id);
        this.inputStream = inputStream;
        this.mediaType = mediaType == null ? MEDIA_TYPE_STREAM : mediaType;
        if (this.inputStream == null) {
            throw new IllegalArgumentException("the inputStream can not be null !");
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        // There is no contentLength override, so the length is RequestBody's default of -1 and
        // OkHttp sends the body chunked.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // writeAll copies until the stream ends. The stream is not closed here, and a
                // second write would see only what is left of it.
                Source source = Okio.source(inputStream);
                sink.writeAll(source);
            }
        };
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
