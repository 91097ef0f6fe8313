/*
 * Reports whether the device has an active network marked available, by asking ConnectivityManager
 * for its active NetworkInfo. With no active network the answer is false.
 */
package com.obsavia.myf2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (null != info) {
            return info.isAvailable();
        } else {
            return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo();
    }

}
