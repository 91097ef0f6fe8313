/*
 * An OkHttp interceptor that writes each exchange to the Android log when the app is debuggable,
 * and otherwise passes requests straight on. intercept logs the request, proceeds, then logs the
 * response and returns it unchanged. Only bodies whose media type isText accepts are printed.
 */
package com.obsavia.myf2.framework.network.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request (method, url, headers, text body) and its response (code, text body) under
 * the given tag, in debuggable builds. Bodies are read from copies, so the caller still gets them
 * whole.
 */
public class LoggerInterceptor implements Interceptor {
    /**
     * peekBody copies at most this many bytes, so a longer response is logged cut off at 64 KiB
     * while the caller still reads all of it.
     */
    private static final long MAX_LOGGED_BYTES = 64 * 1024;

    private final String tag;
    private final Context context;

    public LoggerInterceptor(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked on every request; a null context counts as not debuggable.
        if (!isDebuggable()) {
            return chain.proceed(request);
        }
        logRequest(request);
        Response response = chain.proceed(request);
        return logResponse(response);
    }

    /**
     * Traffic is logged only in debuggable builds.
     */
    private boolean isDebuggable() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void logRequest(Request request) {
        // Any failure is only logged, so logging never fails the request itself.
        try {
            Log.d(tag, "--> " + request.method() + " " + request.url());
            Log.d(tag, request.headers().toString());
            RequestBody body = request.body();
            if (body != null && isText(body.contentType())) {
                // The whole text body is written into a fresh Buffer and printed, with no size
                // cap.
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Log.d(tag, buffer.readUtf8());
            }
        } catch (IOException | RuntimeException e) {
            Log.d(tag, "request not logged: " + e);
        }
    }

    private Response logResponse(Response response) {
        Log.d(tag, "<-- " + response.code() + " " + response.request().url());
        ResponseBody body = response.body();
        if (body != null && isText(body.contentType())) {
            try {
                Log.d(tag, response.peekBody(MAX_LOGGED_BYTES).string());
            } catch (IOException e) {
                Log.d(tag, "response not logged: " + e);
            }
        }
        return response;
    }

    /**
     * Examples: text/plain and application/problem+json pass, while multipart/form-data and
     * application/octet-stream do not, so file uploads and downloads are never read here. A
     * missing content type counts as not text.
     */
    private boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String subtype = mediaType.subtype();
        return "text".equals(mediaType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("html");
    }
}
