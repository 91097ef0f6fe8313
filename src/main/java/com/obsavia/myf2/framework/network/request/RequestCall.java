/*
 * Holds an OkHttpRequest and the Call made from it. buildCall turns the request into an OkHttp
 * Call on the shared client, passing the callback to the request so that a multipart body can
 * report progress. execute does that and then hands itself to OkHttpUtils.execute, which enqueues
 * getCall().
 */
package com.obsavia.myf2.framework.network.request;

import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request ready to run: execute(callback) sends it and delivers the result on the main
 * thread.
 */
public class RequestCall {
    private OkHttpRequest okHttpRequest;
    /**
     * Null until buildCall runs; each execute replaces it with a new call.
     */
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public Call buildCall(Callback callback) {
        Request request = okHttpRequest.generateRequest(callback);
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    public void execute(Callback callback) {
        buildCall(callback);
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
