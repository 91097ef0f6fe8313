// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: its debug log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    /**
     * Debug log under the calling class and method.
     */
    public static void d(String content) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String tag = "xUtils";
        if (trace.length > 1) {
            String className = trace[1].getClassName();
            // xUtils 2.x adds the caller's line number as (L:n); this tag has none.
            tag = className.substring(className.lastIndexOf('.') + 1) + "." + trace[1].getMethodName();
        }
        Log.d(tag, content);
    }
}
