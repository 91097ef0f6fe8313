/*
 * Base of every response handler: OkHttpUtils.execute calls parseNetworkResponse and then either
 * onResponse with its result or onError, passing the request's id through so one callback can tell
 * several requests apart.
 */
package com.obsavia.myf2.framework.network.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives one request's outcome. parseNetworkResponse runs on the network thread; every other
 * method is called on the main thread.
 */
public abstract class Callback<T> {

    /**
     * Upload or download progress, from 0 to 1 of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Anything thrown here is delivered to onError instead of onResponse.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
