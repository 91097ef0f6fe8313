/*
 * Turns a response body into an object of the class given at construction: the whole body is read
 * as one string, logged, and then handed to GsonUtils.fromJson.
 */
package com.obsavia.myf2.framework.network.callback;

import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses the body into the given bean class with Gson. onResponse and onError do nothing here;
 * subclasses override them and may call super.
 */
public class JsonCallback<T> extends Callback<T> {
    private Class<T> clazz;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // string() reads the body fully, so the body can be read only once. Anything thrown while
        // reading or parsing reaches onError through OkHttpUtils.execute.
        String body = response.body().string();
        LogUtils.logTagged("JsonCallback", body);
        return GsonUtils.fromJson(body, clazz);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.logTagged("JsonCallback", "request failed: " + e);
    }

    @Override
    public void onResponse(T response, int id) {
    }
}
