// Stand-in for the Bugly crash-reporting SDK (com.tencent.bugly.crashreport.CrashReport), which no registry serves: it logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions instead of uploading them, then hands them on to the previous handler.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";
    private static boolean initialized;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "init appId=" + appId + " debug=" + isDebug);
        if (initialized) {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Bugly records and uploads the crash; here it is only written to the log.
                Log.e(TAG, "crash in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
