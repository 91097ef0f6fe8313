/*
 * Hands the raw body text to onResponse, which picks out the top-level JSON "state" field for
 * subclasses.
 */
package com.obsavia.myf2.framework.network.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavia.myf2.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Delivers the body as a string. onResponse reads its JSON "state" into {@link #state}; a body
 * without a readable state leaves it non-zero, so it is not taken for success.
 */
public class StringCallback extends Callback<String> {
    /**
     * Subclasses see the parsed value only if their own onResponse calls super first.
     */
    protected int state = -1;

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.logTagged("StringCallback", "request failed: " + e);
    }

    @Override
    public void onResponse(String response, int id) {
        // Reset so that a value from an earlier response never carries over. For {"state":0} it
        // becomes 0. For {"state":"ok"}, getAsInt throws, the catch logs it and it stays -1. A
        // body that is not a JSON object also leaves -1.
        state = -1;
        try {
            JsonElement json = JsonParser.parseString(response);
            if (json.isJsonObject()) {
                JsonElement value = ((JsonObject) json).get("state");
                if (value != null && value.isJsonPrimitive()) {
                    state = value.getAsInt();
                }
            }
        } catch (RuntimeException e) {
            LogUtils.logTagged("StringCallback", "no state in response: " + e);
        }
    }
}
