// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which no registry serves: it logs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Records the app's page and event reports in the log instead of sending them.
 */
public class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channelId) {
        log("init appId=" + appId + " channel=" + channelId);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        log("reportUncaughtExceptions=" + enabled);
    }

    public static void onPageStart(Context context, String pageName) {
        log("pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("pageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        log("event " + eventId + " / " + eventLabel);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> map) {
        log("event " + eventId + " / " + eventLabel + " " + map);
    }

    private static void log(String message) {
        // TalkingData sends its reports whatever LOG_ON says; here a report is only logged, so
        // with LOG_ON false nothing of it is kept.
        if (LOG_ON) {
            Log.i(TAG, message);
        }
    }
}
