/*
 * Sends a GET for the user info path through OkHttpUtils and passes the result to the caller's
 * JsonCallback.
 */
package com.obsavia.myf2.application;

import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;

public class UserInfoApi {
    public static void fetchUserInfo(JsonCallback simpleCallback) {
        OkHttpUtils.get().url("/rest/user/info").build().execute(simpleCallback);
    }
}
