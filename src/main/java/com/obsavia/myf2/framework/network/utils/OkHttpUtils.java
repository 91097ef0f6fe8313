/*
 * Holds the process-wide OkHttpClient and a main-thread Handler behind a lazily created singleton.
 * RequestCall builds its Call on this client and passes it to execute, which enqueues it. On
 * OkHttp's callback thread, execute checks for cancellation and status, runs parseNetworkResponse,
 * and posts onResponse or onError through the Handler. Static helpers hold the headers every
 * request adds, start GET and POST builders, and cancel calls by tag.
 */
package com.obsavia.myf2.framework.network.utils;

import android.os.Handler;
import android.os.Looper;

import com.obsavia.myf2.framework.network.builder.GetBuilder;
import com.obsavia.myf2.framework.network.builder.PostFormBuilder;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.request.RequestCall;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * Entry point of the network layer: one shared OkHttpClient, request builders, and delivery of
 * every callback on the main thread.
 */
public class OkHttpUtils {
    /**
     * volatile so that the double-checked creation in initClient publishes a fully built instance
     * to other threads.
     */
    private static volatile OkHttpUtils mInstance;
    /**
     * Read by every OkHttpRequest when its headers are built, so a change affects only requests
     * created afterwards.
     */
    private static Map<String, String> commonHeaders = new LinkedHashMap<>();

    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    /**
     * A null client means a default OkHttpClient. newBuilder keeps the given client's dispatcher
     * and connection pool and adds the extra interceptor.
     */
    public OkHttpUtils(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        } else {
            mOkHttpClient = okHttpClient;
        }
        // OkHttp 3.14 puts a connection back in the pool when a request body fails while being
        // written (an upload whose file is missing), with that request half sent; the next request
        // on it would get this one's answer. The connection is marked to take no more requests.
        mOkHttpClient = mOkHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    ((RealConnection) chain.connection()).noNewExchanges();
                    // Rethrown so the call still fails and reaches onFailure.
                    throw e;
                }
            }
        }).build();
        // Bound to the main looper, so every onResponse, onError and inProgress runs there.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // getInstance passes null, which creates an instance only when none exists. A non-null
        // client always replaces the instance, while references fetched earlier keep the old one.
        if (mInstance == null || okHttpClient != null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null || okHttpClient != null) {
                    // A later init (a new Application) installs its own client.
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    /**
     * Headers sent on every request (a request's own header of the same name wins).
     */
    public static void setCommonHeadrs(Map<String, String> headers) {
        // The map is copied, so later changes to the caller's map have no effect. Passing null
        // clears all common headers.
        commonHeaders = headers == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(headers);
    }

    public static Map<String, String> getCommonHeaders() {
        // Returns the live map; the next setCommonHeadrs call replaces it rather than editing it.
        return commonHeaders;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void execute(final RequestCall requestCall, final Callback finalCallback) {
        // getCall() must be non-null here, so buildCall must already have run; RequestCall.execute
        // does this.
        final int id = requestCall.getOkHttpRequest().getId();

        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call canceled after its response has already come back still ends in
                    // onError, never in onResponse.
                    if (call.isCanceled()) {
                        sendFailResultCallback(call, new IOException("Canceled!"), finalCallback, id);
                        return;
                    }
                    // Only a 2xx response is parsed; any other goes to onError.
                    if (!response.isSuccessful()) {
                        sendFailResultCallback(call, new IOException("request failed , reponse's code is : " + response.code()), finalCallback, id);
                        return;
                    }
                    // Whatever parseNetworkResponse throws is caught below and sent to onError.
                    Object o = finalCallback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(o, finalCallback, id);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback, id);
                } finally {
                    // Runs on every path, including the early returns and failed parses, so no
                    // path leaves the body open.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    public void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
            }
        });
    }

    /**
     * Cancels every queued or running request sent with this tag.
     */
    public static void cancelTag(Object tag) {
        // tag must be non-null, because tag.equals is called on it. Both queued and running calls
        // are scanned. A canceled call reaches onError, either through onFailure or through the
        // isCanceled check in execute.
        OkHttpClient client = getInstance().getOkHttpClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
